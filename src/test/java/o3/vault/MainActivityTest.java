package o3.vault;

import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithDrawerAndToggle() {
        Host.db();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        assertEquals(6, drawer.getAdapter().getCount());
        assertNotNull((DrawerLayout) activity.findViewById(R.id.drawer_layout));
        ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.tglShakeService);
        assertEquals(android.view.View.VISIBLE, toggle.getVisibility());
    }
}

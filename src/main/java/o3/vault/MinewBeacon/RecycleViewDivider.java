/*
 * Adds no behaviour of its own and passes context and orientation straight to
 * DividerItemDecoration.
 */
package o3.vault.MinewBeacon;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * Divider lines between the beacon rows.
 */
public class RecycleViewDivider extends DividerItemDecoration {
    public RecycleViewDivider(Context context, int orientation) {
        super(context, orientation);
    }
}

/*
 * Builds a dialog whose title comes from the argument set in newInstance and whose checked row is
 * the stored network index. Tapping a row saves that index and closes the dialog.
 */
package o3.vault.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import o3.vault.R;
import o3.vault.util.SettingUtil;

/**
 * Single choice of the network options. The chosen index is stored in the network setting.
 */
public class MultiOptionFragment extends DialogFragment {

    /**
     * The title travels in the arguments bundle, so it survives the system re-creating the
     * fragment.
     */
    public static MultiOptionFragment newInstance (String title){
        MultiOptionFragment frag = new MultiOptionFragment();
        Bundle args = new Bundle();
        args.putString("title",title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SettingUtil preferences = new SettingUtil(getActivity().getApplicationContext());
        final String key = getString(R.string.share_pref_network);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString("title"))
                .setSingleChoiceItems(R.array.network_option, preferences.getInt(key), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.putInt(key, which);
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }
}

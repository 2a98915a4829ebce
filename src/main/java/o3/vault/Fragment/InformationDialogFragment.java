/*
 * Shows a message dialog with a single OK button. The title and exit flag go through the
 * fragment's argument Bundle, which the framework restores when it re-creates the dialog. When
 * exit is true, OK reports "OK" to the hosting activity, which must implement
 * InfomationDialogFragmentListener. When exit is false, OK only closes the dialog.
 */
package o3.vault.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class InformationDialogFragment extends DialogFragment {
    /**
     * Define callback method
     */
    public interface InfomationDialogFragmentListener {
        public void onReturnInformationDialogStatus( String status);
    }

    /**
     * exit is unboxed by putBoolean, so passing null throws a NullPointerException here.
     */
    public static InformationDialogFragment newInstance (String title, Boolean exit){
        InformationDialogFragment frag = new InformationDialogFragment();
        Bundle args = new Bundle();
        args.putString("title",title);
        args.putBoolean("exit",exit);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(getArguments().getString("title"))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(getArguments().getBoolean("exit")) {
                            // The host activity is cast to the listener, so an activity that does
                            // not implement it fails with ClassCastException on OK.
                            InfomationDialogFragmentListener activity = (InfomationDialogFragmentListener) getActivity();
                            activity.onReturnInformationDialogStatus("OK");
                        }

                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}

/*
 * Confirmation dialog whose positive button depends on the action argument. "Rescan", "Reset",
 * "DeleteKey" and "Rescan2" are passed by name to the host activity through
 * UserActionDialogListener. "AllowStorageAccess" asks for write access to external storage instead
 * and reports nothing to the activity. Any other action, null included, reports "Ok". Cancel ends
 * the process with status 1 for "Rescan"; for every other action it only dismisses.
 */
package o3.vault.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

public class UserActionDialogFragment extends DialogFragment {
    /**
     * Passed to requestPermissions, so the permission result delivered back to this fragment can
     * be matched by this code.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 111;

    /**
     * Define callback method
     */
    public interface UserActionDialogListener {
        public void onReturnUserActionDialogStatus(String action);
    }

    /**
     * Stored as arguments so the title, action and button label survive re-creation of the dialog.
     */
    public static UserActionDialogFragment newInstance (String title, String action, String actionButtonName){
        UserActionDialogFragment frag = new UserActionDialogFragment();
        Bundle args = new Bundle();
        args.putString("title",title);
        args.putString("action",action);
        args.putString("actionButtonName",actionButtonName);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getArguments().getString("title"))
                .setPositiveButton(getArguments().getString("actionButtonName"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The constant is on the left of each equals, so a null action skips every
                        // test and reaches the final else instead of throwing.
                        if ("Rescan".equals(getArguments().getString("action"))) {
                            // do rescan
                            UserActionDialogListener activity = (UserActionDialogListener) getActivity();
                            activity.onReturnUserActionDialogStatus("Rescan");
                        } else if ("Reset".equals(getArguments().getString("action"))) {
                            // reset function
                            UserActionDialogListener activity = (UserActionDialogListener) getActivity();
                            activity.onReturnUserActionDialogStatus("Reset");
                        } else if ("AllowStorageAccess".equals(getArguments().getString("action"))) {
                            // ask for storage permission
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // The result goes to this fragment's permission callback, not to
                                // the activity listener.
                                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_CODE_ASK_PERMISSIONS);
                            }
                        } else if ("DeleteKey".equals(getArguments().getString("action"))) {
                            //delete
                            UserActionDialogListener activity = (UserActionDialogListener) getActivity();
                            activity.onReturnUserActionDialogStatus("DeleteKey");
                        }  else if ("Rescan2".equals(getArguments().getString("action"))) {
                            //rescan for additional device
                            UserActionDialogListener activity = (UserActionDialogListener) getActivity();
                            activity.onReturnUserActionDialogStatus("Rescan2");
                        } else {

                            // Actions not matched above fall back to reporting "Ok".
                            UserActionDialogListener activity = (UserActionDialogListener) getActivity();
                            activity.onReturnUserActionDialogStatus("Ok");
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // For "Rescan", cancelling ends the process with exit status 1 instead of
                        // closing the dialog.
                        if ("Rescan".equals(getArguments().getString("action"))) {
                            System.exit(1);
                        } else {

                            dialog.dismiss();
                        }
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}

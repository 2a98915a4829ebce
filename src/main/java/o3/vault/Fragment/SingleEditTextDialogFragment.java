/*
 * Asks for one line of text in a dialog. The message and the positive button label come from the
 * arguments. The action argument decides what the buttons do. For "FirstTime" and "AdditionalDev",
 * the positive button passes the action and the typed text to the host activity through
 * SingleEditTextDialogListener. Any other action makes the positive button only close the dialog.
 * For "FirstTime", Cancel ends the whole process with status 0 instead of just closing.
 */
package o3.vault.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import o3.vault.R;
import o3.vault.database.model.User;

public class SingleEditTextDialogFragment extends DialogFragment{
    private final int REQUEST_CODE_ASK_PERMISSIONS = 111;
    public User user;

    /**
     * Define callback method
     */
    public interface SingleEditTextDialogListener {
        public void onReturnSingleEditTextDialogStatus(String action, String status);
    }

    /**
     * All three values go into the argument Bundle, so they survive re-creation of the fragment.
     * action must not be null, because both button handlers call equals on it.
     */
    public static SingleEditTextDialogFragment newInstance (String title, String action, String actionButtonName){
        SingleEditTextDialogFragment frag = new SingleEditTextDialogFragment();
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
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No root is given, because setView below hands the view to the AlertDialog, which places
        // it.
        View parent = inflater.inflate(R.layout.fragment_single_edit_text, null);

        // Declared final so the anonymous click listener can read the typed text when the button
        // is pressed.
        final EditText input = parent.findViewById(R.id.txtFaceName);
        // Create the AlertDialog object and return it
        builder.setMessage(getArguments().getString("title"))
                .setView(parent)
                .setPositiveButton(getArguments().getString("actionButtonName"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Both branches send the same call; any action other than these two leaves
                        // the typed text unreported.
                        if (getArguments().getString("action").equals("FirstTime")) {
                            // The host activity must implement SingleEditTextDialogListener, or
                            // this cast throws ClassCastException.
                            SingleEditTextDialogListener activity = (SingleEditTextDialogListener) getActivity();
                            activity.onReturnSingleEditTextDialogStatus(getArguments().getString("action"), input.getText().toString());
                        } else if (getArguments().getString("action").equals("AdditionalDev")) {
                            SingleEditTextDialogListener activity = (SingleEditTextDialogListener) getActivity();
                            activity.onReturnSingleEditTextDialogStatus(getArguments().getString("action"), input.getText().toString());
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // For the first-time action, cancelling stops the app rather than letting
                        // it continue without a name; for other actions Cancel only closes the
                        // dialog.
                        if (getArguments().getString("action").equals("FirstTime")) {
                            System.exit(0);
                        }
                    }
                });

        return builder.create();
    }
}

/*
 * Edits one integer setting with a seek bar in a dialog. The action argument is the SettingUtil
 * key, such as "sensitivity" or "bleRange". The stored value sets the starting bar position and
 * label. Every later change is written to the store at once and shown in the label, so there is no
 * confirm button, and closing the dialog keeps the last value written.
 */
package o3.vault.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import o3.vault.R;
import o3.vault.util.SettingUtil;

public class SingleSeekbarDialogFragment extends DialogFragment {

    /**
     * Created in onCreateDialog from the application context and then used by the seek bar
     * listener.
     */
    private SettingUtil preferences;

    public static SingleSeekbarDialogFragment newInstance (String title, String action){
        SingleSeekbarDialogFragment frag = new SingleSeekbarDialogFragment();
        Bundle args = new Bundle();
        args.putString("title",title);
        args.putString("action",action);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        preferences = new SettingUtil(getActivity().getApplicationContext());
        View parent = inflater.inflate(R.layout.fragment_single_seekbar, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(getArguments().getString("title"))
                .setView(parent);
        final TextView txtValue = parent.findViewById(R.id.single_dialog_seekbar_value);
        SeekBar seekBar = parent.findViewById(R.id.single_dialog_seekbar);
        // The same key is read here and written in onProgressChanged, so the dialog always edits a
        // single setting.
        int value = preferences.getInt(getArguments().getString("action"));
        seekBar.setProgress(value);
        txtValue.setText(Integer.toString(value));
        // The listener is attached after setProgress, so the initial value is not written back to
        // the store.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A 0 position is stored and shown as 1, so the setting never drops below 1. For
                // example, dragging to 0 saves 1 and the label reads 1, while the thumb stays at
                // 0.
                if (progress == 0)
                    progress = 1;

                preferences.putInt(getArguments().getString("action"), progress);
                txtValue.setText(String.valueOf(progress));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}

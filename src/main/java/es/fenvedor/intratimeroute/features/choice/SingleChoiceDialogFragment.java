/*
 * Shows an AlertDialog with a single-choice list from a caller-supplied ArrayAdapter and reports
 * either the chosen index or a cancel to ChoiceDialogListener. Tapping a row only records
 * selectedIndex, and the listener hears nothing until a button is pressed. Adapter, listener,
 * title and initial selection are held only in fields set by newInstance, not in fragment
 * arguments, which is why onCreate checks for a missing listener.
 */
package es.fenvedor.intratimeroute.features.choice;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.Button;

import es.fenvedor.intratimeroute.R;

public class SingleChoiceDialogFragment extends DialogFragment {

    private ArrayAdapter adapter;
    private ChoiceDialogListener listener;
    private int selectedIndex;
    private String title;

    public interface ChoiceDialogListener {

        void onConfirm(int selected);

        void onCancel();
    }

    /**
     * selected is the row checked when the dialog opens; -1 checks none. If the user then accepts
     * without tapping a row, onConfirm receives -1.
     */
    public static SingleChoiceDialogFragment newInstance(ChoiceDialogListener listener, ArrayAdapter adapter, int selected, String title) {

        SingleChoiceDialogFragment fragment = new SingleChoiceDialogFragment();
        fragment.setAdapter(adapter);
        fragment.setTitle(title);
        fragment.setListener(listener);
        fragment.setSelectedIndex(selected);

        return fragment;
    }

    private void setAdapter(ArrayAdapter adapter) {
        this.adapter = adapter;
    }

    public void setListener(ChoiceDialogListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the fragment has neither listener nor adapter, so it closes
        // and the host opens a new one.
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title).setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping a row does not close the dialog; it only remembers the index for
                        // the positive button.
                        selectedIndex = which;
                    }
                })
                .setPositiveButton(R.string.accept_button_label, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // AlertDialog dismisses itself after this button callback returns.
                        listener.onConfirm(selectedIndex);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Only this button reaches onCancel; closing with back or by touching
                        // outside sets no cancel callback, so the listener hears nothing.
                        listener.onCancel();
                    }
                });

        final AlertDialog dialog = builder.create();
        // The buttons exist only once the dialog is shown, so their colour is set in the show
        // listener; getButton before that returns null.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface d) {

                Button accept = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                accept.setTextColor(getResources().getColor(R.color.colorAccent));
                Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancel.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        });
        return dialog;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}

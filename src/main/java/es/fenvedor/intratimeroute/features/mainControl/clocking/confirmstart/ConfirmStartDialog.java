/*
 * Asks the user to confirm the start and reports a yes to the target fragment through
 * onStartConfirmed; cancel only closes the dialog. The opener must set a target fragment
 * implementing ConfirmStartListener, since the listener is taken from it when the dialog attaches.
 */
package es.fenvedor.intratimeroute.features.mainControl.clocking.confirmstart;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import es.fenvedor.intratimeroute.R;

public class ConfirmStartDialog extends DialogFragment {

    ConfirmStartListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try
        {
            // A null target casts without error and leaves the listener null, so yes then does
            // nothing; a target of another type fails here.
            listener = (ConfirmStartListener)getTargetFragment();
        }
        catch(ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement StartDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setMessage(R.string.confirm_start)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Guards the case where no target fragment was set.
                        if (listener != null) {
                            listener.onStartConfirmed();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // User cancelled the dialog
                    }
                });

        return builder.create();
    }

    public interface ConfirmStartListener {
        void onStartConfirmed();
    }
}

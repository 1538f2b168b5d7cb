/*
 * Shows a dialog with one comment field and hands the typed text back to the fragment that opened
 * it. The listener is taken from the target fragment when the dialog attaches, so the opener must
 * call setTargetFragment before showing it. The positive button reads the field and calls
 * onCommentSubmitted, while cancel only closes the dialog.
 */
package es.fenvedor.intratimeroute.features.mainControl.clocking.checkout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.view.View;

import es.fenvedor.intratimeroute.R;

public class CheckoutCommentDialog extends DialogFragment {

    private TextInputEditText commentInput;
    CommentListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try
        {
            // A cast of null succeeds, so with no target fragment set the listener stays null and
            // the yes button does nothing; a target of another type fails here as a
            // ClassCastException carrying the context's text.
            listener = (CommentListener)getTargetFragment();
        }
        catch(ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement StartDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflate the layout holding the comment field
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_checkout, null);
        // Kept as a field so the button handler, which runs after the dialog is built, can read
        // the text.
        commentInput = (TextInputEditText) view.findViewById(R.id.commentEditText);

        builder
                .setView(view)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            Editable editable = commentInput.getText();
                            // An absent Editable is sent as an empty string, so the listener gets
                            // a non-null comment.
                            String comment = editable != null ? editable.toString() : "";
                            listener.onCommentSubmitted(comment);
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

    public interface CommentListener {
        void onCommentSubmitted(String comment);
    }
}

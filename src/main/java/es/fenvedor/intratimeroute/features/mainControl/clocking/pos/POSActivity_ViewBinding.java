/*
 * Binds POSActivity's views from a source view and routes clicks on the select button, done button
 * and image to the activity's onClick. The constructor fills the activity's fields and keeps the
 * three clickable views; unbind clears both and may run only once.
 */
package es.fenvedor.intratimeroute.features.mainControl.clocking.pos;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.fenvedor.intratimeroute.R;

public class POSActivity_ViewBinding implements Unbinder {
    private POSActivity target;

    /**
     * Kept so unbind can remove the click listeners after the activity's fields are cleared.
     */
    private View btnDoneView;
    private View btnSelectView;
    private View ivImageView;

    public POSActivity_ViewBinding(final POSActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the given description if the id is missing from the layout.
        view = Utils.findRequiredView(source, R.id.btnSelect, "field 'mBtnSelect' and method 'onClick'");
        target.mBtnSelect = Utils.castView(view, R.id.btnSelect, "field 'mBtnSelect'", Button.class);
        btnSelectView = view;
        // The debouncing listener drops repeated clicks arriving in quick succession, so a double
        // tap on a button calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnDone, "field 'mBtnDone' and method 'onClick'");
        target.mBtnDone = Utils.castView(view, R.id.btnDone, "field 'mBtnDone'", Button.class);
        btnDoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivImage, "field 'mIvImage' and method 'onClick'");
        target.mIvImage = Utils.castView(view, R.id.ivImage, "field 'mIvImage'", ImageView.class);
        ivImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // These two views have no click handler, so only the field is set.
        target.mEtComment = Utils.findRequiredViewAsType(source, R.id.etComment, "field 'mEtComment'", EditText.class);
        target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'mRootLayout'", CoordinatorLayout.class);
    }

    @Override
    public void unbind() {
        POSActivity target = this.target;
        // A second unbind fails here, since the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnSelect = null;
        target.mBtnDone = null;
        target.mIvImage = null;
        target.mEtComment = null;
        target.mRootLayout = null;

        // Removing the listeners drops their references to the activity.
        btnSelectView.setOnClickListener(null);
        btnSelectView = null;
        btnDoneView.setOnClickListener(null);
        btnDoneView = null;
        ivImageView.setOnClickListener(null);
        ivImageView = null;
    }
}

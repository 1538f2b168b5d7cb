/*
 * Binds the views of the expense layout to ExpenseActivity's fields, wires their clicks, and
 * undoes both on unbind. The constructor looks up each view by id in the source view and fails
 * with the given description when a required view is absent or of the wrong type. The date,
 * concept, project and picture views each get a debouncing click listener that forwards to
 * onViewClicked. Those four views are also kept here so unbind can detach their listeners. unbind
 * clears every bound field on the activity and may run only once.
 */
package es.fenvedor.intratimeroute.features.expense.create;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.fenvedor.intratimeroute.R;

public class ExpenseActivity_ViewBinding implements Unbinder {

    /**
     * Activity being bound. unbind sets it to null, which is how a second unbind is detected.
     */
    private ExpenseActivity target;

    /**
     * Views that carry click listeners. They are held so unbind can remove those listeners after
     * the activity's fields are cleared.
     */
    private View dateView;
    private View conceptView;
    private View projectView;
    private View picView;

    public ExpenseActivity_ViewBinding(final ExpenseActivity target, View source) {
        this.target = target;

        // Toolbar
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);

        // Date
        View dateET = Utils.findRequiredView(source, R.id.dateET, "field 'dateET' and method 'onViewClicked'");
        // The view is looked up once and then cast, since it serves both a field and the click
        // method.
        target.dateET = Utils.castView(dateET, R.id.dateET, "field 'dateET'", TextInputEditText.class);
        dateView = dateET;
        // Taps that come before the previous click has been processed are dropped, so a fast
        // double tap does not run onViewClicked twice.
        dateET.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Date Layout
        target.dateIL = Utils.findRequiredViewAsType(source, R.id.dateIL, "field 'dateIL'", TextInputLayout.class);

        // Amount
        target.amountET = Utils.findRequiredViewAsType(source, R.id.amountET, "field 'amountET'", TextInputEditText.class);
        // Amount Layout
        target.amountIL = Utils.findRequiredViewAsType(source, R.id.amountIL, "field 'amountIL'", TextInputLayout.class);

        // Concept
        View conceptET = Utils.findRequiredView(source, R.id.conceptET, "field 'conceptET' and method 'onViewClicked'");
        target.conceptET = Utils.castView(conceptET, R.id.conceptET, "field 'conceptET'", TextInputEditText.class);
        conceptView = conceptET;
        conceptET.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Concept Layout
        target.conceptIL = Utils.findRequiredViewAsType(source, R.id.conceptIL, "field 'conceptIL'", TextInputLayout.class);

        // Project
        View projectET = Utils.findRequiredView(source, R.id.projectET, "field 'projectET' and method 'onViewClicked'");
        target.projectET = Utils.castView(projectET, R.id.projectET, "field 'projectET'", TextInputEditText.class);
        projectView = projectET;
        projectET.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Project Layout
        target.projectIL = Utils.findRequiredViewAsType(source, R.id.projectIL, "field 'projectIL'", TextInputLayout.class);

        // Comment
        target.commentET = Utils.findRequiredViewAsType(source, R.id.commentET, "field 'commentET'", TextInputEditText.class);
        // Comment Layout
        target.commentIL = Utils.findRequiredViewAsType(source, R.id.commentIL, "field 'commentIL'", TextInputLayout.class);

        // View
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", CoordinatorLayout.class);

        // Pic Button
        View picBtn = Utils.findRequiredView(source, R.id.picBtn, "field 'picBtn' and method 'onViewClicked'");
        target.picBtn = Utils.castView(picBtn, R.id.picBtn, "field 'picBtn'", ImageButton.class);
        picView = picBtn;
        picBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        ExpenseActivity target = this.target;
        // A second call throws, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Toolbar
        target.toolbar = null;

        // Date
        target.dateET = null;
        // Date Layout
        target.dateIL = null;

        // Amount
        target.amountET = null;
        // Amount Layout
        target.amountIL = null;

        // Concept
        target.conceptET = null;
        // Concept Layout
        target.conceptIL = null;

        // Project
        target.projectET = null;
        // Project Layout
        target.projectIL = null;

        // Comment
        target.commentET = null;
        // Comment Layout
        target.commentIL = null;

        // View
        target.rootView = null;

        target.picBtn = null;


        // Date View
        dateView.setOnClickListener(null);
        dateView = null;

        // Concept View
        conceptView.setOnClickListener(null);
        conceptView = null;

        // Project View
        projectView.setOnClickListener(null);
        projectView = null;

        // Pic Button
        picView.setOnClickListener(null);
        picView = null;
    }
}

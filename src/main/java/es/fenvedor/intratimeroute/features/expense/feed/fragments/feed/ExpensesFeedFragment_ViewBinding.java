/*
 * Wires a fragment to its inflated view: looks up the two date fields, the list and the empty view
 * by id and stores them in the fragment's fields. Taps on either date field go to the fragment's
 * onViewClicked through debouncing listeners, which collapse rapid repeat taps. unbind reverses
 * this: it clears the fragment's view fields and removes both click listeners, and it may be
 * called only once.
 */
package es.fenvedor.intratimeroute.features.expense.feed.fragments.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.fenvedor.intratimeroute.R;

public class ExpensesFeedFragment_ViewBinding implements Unbinder {
    private ExpensesFeedFragment target;

    /**
     * Kept only so unbind can remove the click listeners.
     */
    private View startDateView;
    private View endDateView;

    public ExpensesFeedFragment_ViewBinding(final ExpensesFeedFragment target, View source) {
        this.target = target;

        View view;
        // A missing view makes the lookup throw; the text names the field and method that needed
        // it.
        view = Utils.findRequiredView(source, R.id.editTextStartDate, "field 'editTextStartDate' and method 'onViewClicked'");
        target.editTextStartDate = Utils.castView(view, R.id.editTextStartDate, "field 'editTextStartDate'", EditText.class);
        startDateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.editTextEndDate, "field 'editTextEndDate' and method 'onViewClicked'");
        target.editTextEndDate = Utils.castView(view, R.id.editTextEndDate, "field 'editTextEndDate'", EditText.class);
        endDateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // The list and empty view get fields only, no listeners.
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", TextView.class);
    }

    @Override
    public void unbind() {
        ExpensesFeedFragment target = this.target;
        // A second unbind throws instead of clearing fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editTextStartDate = null;
        target.editTextEndDate = null;
        target.list = null;
        target.emptyView = null;

        startDateView.setOnClickListener(null);
        startDateView = null;
        endDateView.setOnClickListener(null);
        endDateView = null;
    }
}

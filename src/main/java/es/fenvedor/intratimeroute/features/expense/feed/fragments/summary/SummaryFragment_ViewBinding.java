/*
 * Connects SummaryFragment's annotated fields to the views in its inflated layout. It also routes
 * clicks on both date fields to onViewClicked through a debouncing listener. Each required view is
 * looked up by id, cast to its field type and assigned. The two clickable views are kept so unbind
 * can detach their listeners. SummaryFragment creates this binding in onCreateView and calls
 * unbind in onDestroyView.
 */
package es.fenvedor.intratimeroute.features.expense.feed.fragments.summary;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import es.fenvedor.intratimeroute.R;

public class SummaryFragment_ViewBinding implements Unbinder {
  private SummaryFragment target;

  private View startDateView;
  private View endDateView;

  /**
   * Each view must exist in the layout. The lookup reports the missing field or method by the
   * description passed in.
   */
  public SummaryFragment_ViewBinding(final SummaryFragment target, View source) {
    this.target = target;

    View view;
    view = butterknife.internal.Utils.findRequiredView(source, R.id.editTextStartDate, "field 'editTextStartDate' and method 'onViewClicked'");
    target.editTextStartDate = butterknife.internal.Utils.castView(view, R.id.editTextStartDate, "field 'editTextStartDate'", EditText.class);
    startDateView = view;
    // Debouncing stops a rapid second tap from opening another date picker right after the first.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.editTextEndDate, "field 'editTextEndDate' and method 'onViewClicked'");
    target.editTextEndDate = butterknife.internal.Utils.castView(view, R.id.editTextEndDate, "field 'editTextEndDate'", EditText.class);
    endDateView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.list = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.emptyView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", TextView.class);
  }

  /**
   * A second call throws, because target is cleared on the first one.
   */
  @Override
  public void unbind() {
    SummaryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextStartDate = null;
    target.editTextEndDate = null;
    target.list = null;
    target.emptyView = null;

    // Detaching the listeners breaks their reference to the fragment, so the released views no
    // longer reach it.
    startDateView.setOnClickListener(null);
    startDateView = null;
    endDateView.setOnClickListener(null);
    endDateView = null;
  }
}

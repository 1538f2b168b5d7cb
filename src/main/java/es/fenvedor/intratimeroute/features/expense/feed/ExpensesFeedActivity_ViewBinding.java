/*
 * ButterKnife binding for the feed activity's single rootView field, used as the Snackbar anchor;
 * unbind clears it and throws if called twice.
 */
package es.fenvedor.intratimeroute.features.expense.feed;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.fenvedor.intratimeroute.R;

public class ExpensesFeedActivity_ViewBinding implements Unbinder {
  private ExpensesFeedActivity target;

  public ExpensesFeedActivity_ViewBinding(ExpensesFeedActivity target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    ExpensesFeedActivity t = this.target;
    // target is nulled after the first call, so a repeat unbind fails here.
    if (t == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    t.rootView = null;
  }
}

/*
 * ButterKnife binding that fills the detail activity's six view fields from the inflated layout
 * and clears them again on unbind. The constructor resolves each id with findRequiredViewAsType,
 * which throws an exception naming the field when the view is absent or of another type.
 */
package es.fenvedor.intratimeroute.features.expense.detail;

import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.fenvedor.intratimeroute.R;

public class ExpenseDetailActivity_ViewBinding implements Unbinder {
  private ExpenseDetailActivity target;

  public ExpenseDetailActivity_ViewBinding(ExpenseDetailActivity target, View source) {
    this.target = target;

    target.dateET = Utils.findRequiredViewAsType(source, R.id.dateET, "field 'dateET'", TextInputEditText.class);
    target.amountET = Utils.findRequiredViewAsType(source, R.id.amountET, "field 'amountET'", TextInputEditText.class);
    target.conceptET = Utils.findRequiredViewAsType(source, R.id.conceptET, "field 'conceptET'", TextInputEditText.class);
    target.projectET = Utils.findRequiredViewAsType(source, R.id.projectET, "field 'projectET'", TextInputEditText.class);
    target.commentET = Utils.findRequiredViewAsType(source, R.id.commentET, "field 'commentET'", TextInputEditText.class);
    target.picBtn = Utils.findRequiredViewAsType(source, R.id.picBtn, "field 'picBtn'", ImageView.class);
  }

  @Override
  public void unbind() {
    ExpenseDetailActivity t = this.target;
    // A second unbind call fails here because target is cleared on the first; nulling the fields
    // drops the references to the views.
    if (t == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    t.dateET = null;
    t.amountET = null;
    t.conceptET = null;
    t.projectET = null;
    t.commentET = null;
    t.picBtn = null;
  }
}

/*
 * Connects ClockingFragment's bound fields and its onClick handler to the inflated layout. The
 * constructor looks up each view by id, stores it in the fragment's fields and routes clicks from
 * the four buttons to onClick. unbind reverses all of this and may be called only once.
 */
package es.fenvedor.intratimeroute.features.mainControl.clocking;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.fenvedor.intratimeroute.R;

public class ClockingFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; set to null by unbind, which marks the bindings as cleared.
   */
  private ClockingFragment target;

  /**
   * The button views are kept so that unbind can detach their click listeners.
   */
  private View btnStartView;

  private View btnPoSView;

  private View btnExpenseView;

  private View btnEndView;

  public ClockingFragment_ViewBinding(final ClockingFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the field, when an id is missing from the layout, so a
    // broken layout fails at bind time.
    target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'mRootLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnStart, "field 'mBtnStart' and method 'onClick'");
    target.mBtnStart = Utils.castView(view, R.id.btnStart, "field 'mBtnStart'", Button.class);
    btnStartView = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so a double tap does not open two
    // dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPoS, "field 'mBtnPoS' and method 'onClick'");
    target.mBtnPoS = Utils.castView(view, R.id.btnPoS, "field 'mBtnPoS'", Button.class);
    btnPoSView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnExpense, "field 'mBtnExpense' and method 'onClick'");
    target.mBtnExpense = Utils.castView(view, R.id.btnExpense, "field 'mBtnExpense'", Button.class);
    btnExpenseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEnd, "field 'mBtnEnd' and method 'onClick'");
    target.mBtnEnd = Utils.castView(view, R.id.btnEnd, "field 'mBtnEnd'", Button.class);
    btnEndView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    ClockingFragment target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLayout = null;
    target.mBtnStart = null;
    target.mBtnPoS = null;
    target.mBtnExpense = null;
    target.mBtnEnd = null;

    // Removing the listeners stops the views from holding references back to the fragment.
    btnStartView.setOnClickListener(null);
    btnStartView = null;
    btnPoSView.setOnClickListener(null);
    btnPoSView = null;
    btnExpenseView.setOnClickListener(null);
    btnExpenseView = null;
    btnEndView.setOnClickListener(null);
    btnEndView = null;
  }
}

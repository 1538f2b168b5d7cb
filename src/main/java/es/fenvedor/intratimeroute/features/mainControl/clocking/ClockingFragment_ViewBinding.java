package es.fenvedor.intratimeroute.features.mainControl.clocking;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import es.fenvedor.intratimeroute.R;

/**
 * Binds the root layout and the four buttons, and routes every button's click to
 * ClockingFragment.onClick.
 */
public class ClockingFragment_ViewBinding implements Unbinder {
  private ClockingFragment target;

  private View btnStartView;

  private View btnPoSView;

  private View btnExpenseView;

  private View btnEndView;

  public ClockingFragment_ViewBinding(final ClockingFragment target, View source) {
    this.target = target;

    View view;
    target.mRootLayout = b_2.a(source, R.id.rootLayout, "field 'mRootLayout'", LinearLayout.class);
    // The start, PoS, expense and end views are looked up as required views, then cast to Button.
    view = b_2.a(source, R.id.btnStart, "field 'mBtnStart' and method 'onClick'");
    target.mBtnStart = b_2.b(view, R.id.btnStart, "field 'mBtnStart'", Button.class);
    btnStartView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = b_2.a(source, R.id.btnPoS, "field 'mBtnPoS' and method 'onClick'");
    target.mBtnPoS = b_2.b(view, R.id.btnPoS, "field 'mBtnPoS'", Button.class);
    btnPoSView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = b_2.a(source, R.id.btnExpense, "field 'mBtnExpense' and method 'onClick'");
    target.mBtnExpense = b_2.b(view, R.id.btnExpense, "field 'mBtnExpense'", Button.class);
    btnExpenseView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = b_2.a(source, R.id.btnEnd, "field 'mBtnEnd' and method 'onClick'");
    target.mBtnEnd = b_2.b(view, R.id.btnEnd, "field 'mBtnEnd'", Button.class);
    btnEndView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void a() {
    ClockingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLayout = null;
    target.mBtnStart = null;
    target.mBtnPoS = null;
    target.mBtnExpense = null;
    target.mBtnEnd = null;

    // Click listeners are removed so the views stop holding a reference to the fragment.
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

/*
 * Connects HistoryFragment to its layout. The constructor finds the list and the two date fields,
 * stores them in the fragment's fields, and routes clicks on both fields and on the search button
 * to the fragment's onClick. unbind undoes all of this and may only be called once.
 */
package es.fenvedor.intratimeroute.features.mainControl.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.fenvedor.intratimeroute.R;

public class HistoryFragment_ViewBinding implements Unbinder {
  private HistoryFragment target;

  private View etStartView;

  private View etEndView;

  private View btnSearchView;

  public HistoryFragment_ViewBinding(final HistoryFragment target, View source) {
    this.target = target;

    View view;
    target.mDatalist = Utils.findRequiredViewAsType(source, R.id.datalist, "field 'mDatalist'", RecyclerView.class);
    // A required lookup fails with the given description when the id is missing from the layout,
    // so the error names the field or method that needed it.
    view = Utils.findRequiredView(source, R.id.etStart, "field 'mEtStart' and method 'onClick'");
    target.mEtStart = Utils.castView(view, R.id.etStart, "field 'mEtStart'", EditText.class);
    etStartView = view;
    // Debouncing listeners ignore rapid repeated taps, so a quick double tap is handled as a
    // single click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.etEnd, "field 'mEtEnd' and method 'onClick'");
    target.mEtEnd = Utils.castView(view, R.id.etEnd, "field 'mEtEnd'", EditText.class);
    etEndView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSearch, "method 'onClick'");
    btnSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    HistoryFragment target = this.target;
    // Clearing target first makes a second unbind fail at once instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDatalist = null;
    target.mEtStart = null;
    target.mEtEnd = null;

    etStartView.setOnClickListener(null);
    etStartView = null;
    etEndView.setOnClickListener(null);
    etEndView = null;
    btnSearchView.setOnClickListener(null);
    btnSearchView = null;
  }
}

package es.fenvedor.intratimeroute.features.expense.feed.fragments.summary;

import com.hannesdorfmann.mosby3.mvp.MvpView;

/**
 * View contract without methods; SummaryFragment implements it for its presenter.
 */
interface SummaryView extends MvpView {
}

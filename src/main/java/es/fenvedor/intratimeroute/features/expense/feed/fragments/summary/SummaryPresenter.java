package es.fenvedor.intratimeroute.features.expense.feed.fragments.summary;

/**
 * Presenter without logic; the fragment creates it through newPresenter.
 */
class SummaryPresenter extends com.hannesdorfmann.mosby3.mvp.MvpBasePresenter<SummaryView> {
}

package es.fenvedor.intratimeroute.features.expense.feed.fragments.summary;

/**
 * Holds no logic of its own.
 */
class SummaryPresenter extends com.b.a.a.b_2<SummaryView> {
}

package es.fenvedor.intratimeroute.features.expense.feed.fragments.summary;

import com.b.a.a.e_2;

/**
 * Marker view type for the presenter.
 */
interface SummaryView extends e_2 {
}

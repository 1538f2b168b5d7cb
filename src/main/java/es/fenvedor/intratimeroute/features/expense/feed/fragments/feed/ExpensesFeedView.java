package es.fenvedor.intratimeroute.features.expense.feed.fragments.feed;

import com.b.a.a.e_2;

/**
 * View contract adding nothing to its parent.
 */
interface ExpensesFeedView extends e_2 {
}

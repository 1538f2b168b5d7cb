/*
 * View contract for the feed fragment; declares no methods.
 */
package es.fenvedor.intratimeroute.features.expense.feed.fragments.feed;

import com.hannesdorfmann.mosby3.mvp.MvpView;

interface ExpensesFeedView extends MvpView {
}

/*
 * Presenter with no behaviour beyond the base class.
 */
package es.fenvedor.intratimeroute.features.expense.feed.fragments.feed;

public class ExpensesFeedPresenter extends com.hannesdorfmann.mosby3.mvp.MvpBasePresenter<ExpensesFeedView> {
}

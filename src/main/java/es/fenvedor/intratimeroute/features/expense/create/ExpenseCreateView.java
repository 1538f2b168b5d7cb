/*
 * Callbacks the create-expense presenter uses to report save results and missing input.
 */
package es.fenvedor.intratimeroute.features.expense.create;

import com.hannesdorfmann.mosby3.mvp.MvpView;

interface ExpenseCreateView extends MvpView {

    void showSavedMessage();

    void closeView();

    void showMissingTypeError();
}

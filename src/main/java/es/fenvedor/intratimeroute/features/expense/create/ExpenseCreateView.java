package es.fenvedor.intratimeroute.features.expense.create;

import com.b.a.a.e_2;

/**
 * Callbacks the create presenter uses once a save ends or fails validation.
 */
interface ExpenseCreateView extends e_2 {

    void showSavedMessage();

    void closeView();

    void showMissingTypeError();
}

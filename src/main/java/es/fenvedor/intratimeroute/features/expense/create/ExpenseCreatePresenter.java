/*
 * Turns the create-expense form input into a stored expense record and reports the outcome to the
 * attached view. saveExpense first checks that a concept id was chosen. saveExpenseInRealm then
 * looks up the matching concept and project and writes a new ExpenseRecord2 in an asynchronous
 * Realm transaction. Once the transaction commits, the view is told to show a saved message and
 * close.
 */
package es.fenvedor.intratimeroute.features.expense.create;

import android.location.Location;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import es.fenvedor.intratimeroute.model.ExpenseRecord;
import es.fenvedor.intratimeroute.model.ExpenseRecord2;
import es.fenvedor.intratimeroute.model.Project;

import io.realm.Realm;

import java.util.Calendar;
import java.util.Locale;

/**
 * This class handles communication between ui and data access layer.
 */
class ExpenseCreatePresenter extends MvpBasePresenter<ExpenseCreateView> {

    /**
     * Handles saving the current {@link es.fenvedor.intratimeroute.model.ExpenseRecord2} in Realm DB
     */
    private void saveExpenseInRealm(final Calendar calendar, final String originCity, final Integer conceptId, final Integer projectId, final String comments, final String picPath, final Location location, final Locale locale, final Realm realm) {
        // The write runs off the calling thread and the success callback arrives later, by which
        // time the view may have been detached.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                final Project projectToLink = realm.where(Project.class).equalTo("id", projectId).findFirst();
                // Only a missing concept skips the insert; a missing project is passed through as
                // null. When the concept lookup finds nothing, the transaction still commits with
                // no write, so the success callback below still fires.
                final ExpenseRecord mExpenseRecord = realm.where(ExpenseRecord.class).equalTo("id", conceptId).findFirst();

                if (mExpenseRecord != null) {
                    ExpenseRecord2 newExpense = new ExpenseRecord2(calendar.getTime(), originCity, mExpenseRecord, projectToLink, comments, picPath, location);

                    realm.copyToRealm(newExpense);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                if (ExpenseCreatePresenter.this.getView() != null && ExpenseCreatePresenter.this.isViewAttached()) {
                    ExpenseCreatePresenter.this.getView().showSavedMessage();
                    ExpenseCreatePresenter.this.getView().closeView();
                }
            }
        });
    }

    /**
     * Stores the expense locally, or reports a missing type to the view when no concept was chosen.
     */
    void saveExpense(Calendar calendar, String originCity, Integer conceptId, Integer projectId, String comments, String picPath, Location location, Locale locale) {
        // A null concept id stops here with an error on the view, and nothing is written.
        if (conceptId == null) {
            if (getView() != null && isViewAttached()) {
                getView().showMissingTypeError();
            }
        } else {

            try {
                // An exception thrown while starting the save is only printed, and the view gets
                // no callback.
                saveExpenseInRealm(calendar, originCity, conceptId, projectId, comments, picPath, location, locale, Realm.getDefaultInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

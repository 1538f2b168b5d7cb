package es.fenvedor.intratimeroute.features.expense.create;

import android.location.Location;

import com.b.a.a.b_2;

import es.fenvedor.intratimeroute.model.ExpenseRecord;
import es.fenvedor.intratimeroute.model.ExpenseRecord2;
import es.fenvedor.intratimeroute.model.Project;

import io.realm.ab;

import java.util.Calendar;
import java.util.Locale;

/**
 * This class handles communication between ui and data access layer.
 */
class ExpenseCreatePresenter extends b_2<ExpenseCreateView> {

    /**
     * Handles saving the current {@link es.fenvedor.intratimeroute.model.ExpenseRecord2} in Realm DB
     */
    private void saveExpenseInRealm(final Calendar calendar, final String originCity, final Integer conceptId, final Integer projectId, final String comments, final String picPath, final Location location, final Locale locale, final ab realm) {
        // The write runs in a Realm transaction; the second callback runs only after that
        // transaction has committed.
        realm.a(new ab.a_2() {
            @Override
            public void a(ab realm) {

                // A missing project gives null, and the expense is then stored with no linked
                // project.
                final Project projectToLink = realm.a(Project.class).a("id", projectId).d();
                final ExpenseRecord mExpenseRecord = realm.a(ExpenseRecord.class).a("id", conceptId).d();

                // With no concept record for conceptId nothing is written, but the success
                // callback still shows the saved message and closes the view.
                if (mExpenseRecord != null) {
                    ExpenseRecord2 newExpense = new ExpenseRecord2(calendar.getTime(), originCity, mExpenseRecord, projectToLink, comments, picPath, location);

                    realm.a(newExpense);
                }
            }
        }, new ab.a_2.b_2() {
            @Override
            public void a() {
                // The view may have been detached while the transaction ran, so it is checked
                // before use.
                if (ExpenseCreatePresenter.this.a() != null && ExpenseCreatePresenter.this.b()) {
                    ExpenseCreatePresenter.this.a().showSavedMessage();
                    ExpenseCreatePresenter.this.a().closeView();
                }
            }
        });
    }

    /**
     * Stores the expense locally, or reports a missing type to the view when no concept was chosen.
     */
    void saveExpense(Calendar calendar, String originCity, Integer conceptId, Integer projectId, String comments, String picPath, Location location, Locale locale) {
        // The concept is mandatory; without it nothing is saved and the view shows a type error.
        if (conceptId == null) {
            if (a() != null && b()) {
                a().showMissingTypeError();
            }
        } else {

            try {
                // The Realm instance from ab.n() is passed in here and is not closed in this
                // class.
                saveExpenseInRealm(calendar, originCity, conceptId, projectId, comments, picPath, location, locale, ab.n());
            } catch (Exception e) {
                // Failures are only logged; the view gets no error message and stays open.
                e.printStackTrace();
            }
        }
    }

}

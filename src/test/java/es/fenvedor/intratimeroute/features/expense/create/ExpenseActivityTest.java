/*
 * Drives the expense-creation screen end to end under Robolectric, with a Realm default instance
 * as the store. Each test first seeds a user, three expense concepts and, optionally, two
 * projects. It then builds the activity and works the date picker, the concept and project
 * dialogs, the photo chooser and the save menu. Assertions read back what the screen wrote to
 * Realm, the jobs pending in JobScheduler and the activities it started. Every helper drains the
 * main looper after acting, so fragment transactions, dialogs and posted work settle before the
 * next lookup or assertion.
 */
package es.fenvedor.intratimeroute.features.expense.create;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.features.login.LoginActivity;
import es.fenvedor.intratimeroute.model.ExpenseRecord;
import es.fenvedor.intratimeroute.model.ExpenseRecord2;
import es.fenvedor.intratimeroute.model.Project;
import es.fenvedor.intratimeroute.model.User;
import es.fenvedor.intratimeroute.service.SyncExpenseRecordsJob;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExpenseActivityTest {

    /**
     * One default Realm, opened when the test instance is built, is shared by the seed helper and
     * by every query an assertion makes.
     */
    private final Realm realm = Realm.getDefaultInstance();

    /** FileProvider keeps its roots in a static cache; a new process (test) has new folders. */
    @Before
    public void newProcess() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Happy path: fill every field, attach a camera photo, save, then check the stored record, the
     * queued sync job and that the screen finishes.
     */
    @Test
    public void newExpenseIsStoredAndSyncedAndTheScreenCloses() throws Exception {
        // A session token and both projects are seeded, so the project dialog has two rows.
        seed("9b7d3e10-bruno-session", true);
        // Permissions are granted before the activity is built, so any permission check the screen
        // makes during setup or on the picture button passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its menu and views are ready to click.
        ExpenseActivity activity = Robolectric.buildActivity(ExpenseActivity.class).setup().get();
        shadowOf(activity).setIsTaskRoot(false); // opened from the expenses feed

        // Calendar.add rolls over month and year boundaries, so on the first of a month this gives
        // the last day of the previous month.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The date picker lives in the platform fragment manager, not the support one, so its
        // pending transaction has to run before the tag lookup can find it.
        click(activity.dateET);
        activity.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // Selecting the day only sets the picker's state; the OK button below is what hands the
        // date to the screen.
        picker.onDayOfMonthSelected(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(R.id.mdtp_ok).performClick();

        activity.amountET.setText("12.50");

        // The concept picker is a support DialogFragment; the dialog helper waits for it to be
        // added and shown before its views are read.
        click(activity.conceptET);
        Dialog concepts = dialog(activity, "UserExpensesDialogFragment");
        RecyclerView list = concepts.findViewById(R.id.list);
        ((SearchView) concepts.findViewById(R.id.searchView)).setQuery("COMB", false);
        // The search result is not ready synchronously. The loop sleeps 10 ms and drains the
        // looper, up to 500 times (about five seconds), until exactly one row is left out of three
        // concepts. If it times out it just falls through, and the assertion below fails.
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() != 1; i++) {
            Thread.sleep(10);
            idle();
        }
        // One more drain lets the RecyclerView lay out the filtered row, so a view holder exists
        // at position 0.
        idle();
        click(list.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("Combustible", activity.conceptET.getText().toString());

        // The second row (position 1) holds project 201, as the assertion shows.
        click(activity.projectET);
        list = dialog(activity, "UserProjectsDialogFragment").findViewById(R.id.list);
        click(list.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("Tienda Ruzafa", activity.projectET.getText().toString());

        activity.commentET.setText("Ticket 42");

        // The photo: the second choice opens the gallery; the camera writes the file the picker asked for.
        click(activity.picBtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Choice 1 of the picture dialog launches a GET_CONTENT intent for a result. No result is
        // ever delivered for it, so it leaves the photo unset.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        click(activity.picBtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Choice 0 launches an image-capture intent whose EXTRA_OUTPUT URI names the file the
        // camera app should write.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test acts as the camera app. It strips the "/reports/" prefix from the URI path to
        // get a path relative to getExternalFilesDir(null) and writes these four bytes there. For
        // example, "/reports/a.jpg" becomes a.jpg under that directory.
        byte[] photo = {1, 2, 3, 4};
        try (FileOutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir(null),
                output.getPath().substring("/reports/".length())))) {
            out.write(photo);
        }
        // The result Intent is empty, so the screen has to take the picture from the file it asked
        // for, which the byte comparison below confirms.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());

        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
        // The seed helper stores no ExpenseRecord2, so the first one found is taken to be the
        // record just saved.
        ExpenseRecord2 saved = realm.where(ExpenseRecord2.class).findFirst();
        assertEquals("12.50", saved.getAmount());
        assertEquals("Combustible", saved.getExpenseName());
        assertEquals("Tienda Ruzafa", saved.getProjectName());
        assertEquals("Ticket 42", saved.getComments());
        // The stored picture path must point at a file holding exactly the four bytes written
        // above.
        assertArrayEquals(photo, Files.readAllBytes(new File(saved.getPicPath()).toPath()));
        Calendar date = Calendar.getInstance();
        date.setTime(saved.getDate());
        // Only the day of year is compared, so the time of day the screen stores does not matter.
        assertEquals(yesterday.get(Calendar.DAY_OF_YEAR), date.get(Calendar.DAY_OF_YEAR));
        // The record is saved locally as not yet synced; sending it is left to the job checked
        // next.
        assertFalse(saved.isSync());
        boolean syncNow = false;
        // The test passes only if a one-off (non-periodic) job for SyncExpenseRecordsJob is
        // pending; a periodic job for that service alone would not count.
        for (JobInfo job : ((JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            syncNow |= !job.isPeriodic() && job.getService().getClassName().equals(SyncExpenseRecordsJob.class.getName());
        }
        assertTrue(syncNow);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutASessionLocalDataIsClearedAndLoginOpens() {
        // A user exists but has no token, and projects are seeded so their removal can be seen.
        seed(null, true);
        // finish() in onCreate: the activity is never started.
        ExpenseActivity activity = Robolectric.buildActivity(ExpenseActivity.class).create().get();
        // Both the user and the projects are gone, so the screen wipes local data rather than only
        // refusing to open.
        assertNull(realm.where(User.class).findFirst());
        assertNull(realm.where(Project.class).findFirst());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noProjectsAndNoConceptAreReported() {
        // No projects are seeded, although the concepts still are.
        seed("9b7d3e10-bruno-session", false);
        ExpenseActivity activity = Robolectric.buildActivity(ExpenseActivity.class).setup().get();
        // With no projects the tap shows a snackbar instead of a dialog; the assertion reads the
        // snackbar's text view from the activity.
        click(activity.projectET);
        assertEquals(activity.getString(R.string.no_project_message),
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        // An amount is entered but no concept, so saving must fail on the concept field alone.
        activity.amountET.setText("12.50");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
        assertEquals(activity.getString(R.string.expense_concept_error), activity.conceptIL.getError().toString());
        // On that validation error nothing is stored and the screen stays open.
        assertNull(realm.where(ExpenseRecord2.class).findFirst());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aConceptSearchAfterTheSessionIsWipedFindsNothing() {
        seed("9b7d3e10-bruno-session", true);
        ExpenseActivity activity = Robolectric.buildActivity(ExpenseActivity.class).setup().get();
        // A sync answered 401 while the screen was open.
        realm.executeTransaction(r -> r.deleteAll());
        click(activity.conceptET);
        Dialog concepts = dialog(activity, "UserExpensesDialogFragment");
        ((SearchView) concepts.findViewById(R.id.searchView)).setQuery("COMB", false);
        idle();
        // A search over the wiped data leaves the list with no adapter at all, not an empty one.
        assertNull(((RecyclerView) concepts.findViewById(R.id.list)).getAdapter());
    }

    /**
     * Stores user "2" with the given token, which may be null. It also stores three concepts whose
     * ids are their name lengths (Dietas 6, Combustible 11, Aparcamiento 12), and projects 201 and
     * 202 only when projects is true.
     */
    private void seed(String token, final boolean projects) {
        final User user = new User();
        user.id = "2";
        user.token = token;
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // copyToRealm stores a managed copy, so changes made later to the local user
                // object would not reach Realm.
                realm.copyToRealm(user);
                for (String name : Arrays.asList("Dietas", "Combustible", "Aparcamiento")) {
                    ExpenseRecord concept = new ExpenseRecord();
                    concept.id = name.length();
                    concept.realmSet$name(name);
                    realm.copyToRealm(concept);
                }
                // Because projects is part of the loop condition, false skips both projects.
                for (int id = 201; projects && id <= 202; id++) {
                    Project project = new Project();
                    project.setId(id);
                    project.setName(id == 201 ? "Tienda Ruzafa" : "Quiosco Malvarrosa");
                    realm.copyToRealm(project);
                }
            }
        });
    }

    /**
     * The first drain lets the fragment transaction commit so the tag lookup succeeds; the second
     * lets the dialog show and lay out its list before the caller reads it.
     */
    private static Dialog dialog(ExpenseActivity activity, String tag) {
        idle();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        idle();
        return dialog;
    }

    /**
     * Clicks, then drains the main looper so anything the click posted has run.
     */
    private static void click(android.view.View view) {
        view.performClick();
        idle();
    }

    /**
     * Runs every task queued on the main looper; the tests never advance time past delayed tasks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

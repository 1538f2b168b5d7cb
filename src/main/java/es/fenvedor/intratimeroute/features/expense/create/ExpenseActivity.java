/*
 * Screen for entering one expense: date, amount, concept, project, comment and an optional photo,
 * which it hands to the presenter to save. onCreate opens a Realm and loads the stored user and
 * projects, and it sends the user to login when there is no user or token. The date, concept and
 * project dialogs call back here to fill the fields and the projectId and expenseId ids, and the
 * image pickers return a thumbnail path. A user who is not working saves at once; a working user
 * must first pass the location checks and the confirmation dialog. The presenter answers through
 * the view methods at the end.
 */
package es.fenvedor.intratimeroute.features.expense.create;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.features.expenses.UserExpensesDialogFragment;
import es.fenvedor.intratimeroute.features.expense.feed.ExpensesFeedActivity;
import es.fenvedor.intratimeroute.features.login.LoginActivity;
import es.fenvedor.intratimeroute.features.mainControl.clocking.confirmlocation.LocationConfirmDialog;
import es.fenvedor.intratimeroute.features.projects.UserProjectsDialogFragment;
import es.fenvedor.intratimeroute.model.ExpenseRecord;
import es.fenvedor.intratimeroute.model.Project;
import es.fenvedor.intratimeroute.model.User;
import es.fenvedor.intratimeroute.service.SyncExpenseRecordsJob;
import es.fenvedor.intratimeroute.util.DatabaseUtils;
import es.fenvedor.intratimeroute.util.FormatUtils;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the presenter's view and as the callback target of the date dialog, both list dialogs
 * and the image pickers, so each of these calls back into this one instance.
 */
public class ExpenseActivity extends com.hannesdorfmann.mosby3.mvp.MvpActivity<ExpenseCreateView, ExpenseCreatePresenter> implements DatePickerDialog.OnDateSetListener, UserExpensesDialogFragment.UserExpensesDialogListener, UserProjectsDialogFragment.UserProjectsDialogListener, ExpenseCreateView, com.kbeanie.multipicker.api.callbacks.ImagePickerCallback {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.dateET)
    TextInputEditText dateET;
    @BindView(R.id.dateIL)
    TextInputLayout dateIL;

    @BindView(R.id.amountET)
    TextInputEditText amountET;
    @BindView(R.id.amountIL)
    TextInputLayout amountIL;

    @BindView(R.id.conceptET)
    TextInputEditText conceptET;
    @BindView(R.id.conceptIL)
    TextInputLayout conceptIL;

    @BindView(R.id.projectET)
    TextInputEditText projectET;
    @BindView(R.id.projectIL)
    TextInputLayout projectIL;

    @BindView(R.id.commentET)
    TextInputEditText commentET;
    @BindView(R.id.commentIL)
    TextInputLayout commentIL;

    @BindView(R.id.rootView)
    CoordinatorLayout rootView;

    @BindView(R.id.picBtn)
    ImageButton picBtn;

    /**
     * Selected expense date. It starts as the current moment in onCreate, and onDateSet replaces
     * it, keeping the time of day at which the date was picked.
     */
    private Calendar calendar;
    private Locale locale;
    /**
     * Ids chosen in the project and concept dialogs. They stay null until a choice is made and are
     * saved across recreation only when set.
     */
    private Integer projectId;
    private Integer expenseId;
    private Realm realm;
    private User user;
    private RealmResults<Project> projects;
    private FirebaseAnalytics analytics;

    private com.kbeanie.multipicker.api.CameraImagePicker cameraPicker;
    private com.kbeanie.multipicker.api.ImagePicker galleryPicker;
    /**
     * Output path returned by the camera picker. It is kept and saved in instance state because a
     * recreated activity needs it to rebuild the picker when the camera result arrives.
     */
    private String cameraPickerPath;
    /**
     * Thumbnail of the last chosen image, passed to the presenter as the expense picture.
     */
    private String thumbPath;
    /**
     * Position filled by updateLocation or by the confirmation dialog; null when neither produced
     * a fix.
     */
    private Location location;


    private void initCameraPicker() {
        cameraPicker = new com.kbeanie.multipicker.api.CameraImagePicker(ExpenseActivity.this);
        cameraPicker.setImagePickerCallback(ExpenseActivity.this);
        // pickImage returns the path the photo will be written to, and that path must be stored
        // before the camera app returns.
        cameraPickerPath = cameraPicker.pickImage();
    }

    private void initGalleryPicker() {
        galleryPicker = new com.kbeanie.multipicker.api.ImagePicker(ExpenseActivity.this);
        galleryPicker.setImagePickerCallback(ExpenseActivity.this);
        galleryPicker.shouldGenerateMetadata(false);
        galleryPicker.pickImage();
    }

    private boolean hasLocationServices() {
        boolean isGpsProviderAvailable = SmartLocation.with(this).location().state().isGpsAvailable();
        boolean isEnabled = SmartLocation.with(this).location().state().isNetworkAvailable();
        // Both the GPS and the network provider must be available; with either one off this
        // returns false.
        return (isEnabled && isGpsProviderAvailable);
    }
    private void handleMissingLogin() {
        // Runs when no user or token is stored. The local database is cleared before the login
        // screen opens.
        DatabaseUtils.clearDatabase(this, realm);
        Toast.makeText(this, R.string.need_user_login_error, Toast.LENGTH_LONG).show();
        goToLogin();
    }

    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the task, so going back from login
        // cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }



    private void confirmLocation() {
        LocationConfirmDialog dialog = LocationConfirmDialog.newInstance();
        dialog.setListener(new LocationConfirmDialog.LocationListener() {
            @Override
            public void onLocationConfirmed(Location location) {
                // A null location from the dialog keeps any earlier fix instead of wiping it, and
                // the expense is saved in both cases.
                if (location != null) {
                    ExpenseActivity.this.location = location;
                }
                saveExpense();
            }
        });
        dialog.show(getSupportFragmentManager(), "LocationConfirmDialogFragment");
    }

    /**
     * Amount and comment text are read at call time. The concept is sent only as expenseId, never
     * as the concept field's text.
     */
    private void saveExpense() {
        ((ExpenseCreatePresenter) presenter).saveExpense(calendar, amountET.getText().toString(), expenseId, projectId, commentET.getText().toString(), thumbPath, location, locale);
    }

    private boolean hasFineLocationPermission() {
        return android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean shouldRequestLocation() {
        boolean isWorking = FormatUtils.isWorking(this.user);
        boolean hasLocationServices = this.hasLocationServices();
        boolean hasFineLocationPermission = this.hasFineLocationPermission();
        // True only for a working user who lacks location services or the fine-location
        // permission. For example, a working user with services on but the permission denied gets
        // true, so saving stops at the location dialog.
        return (isWorking && (!hasLocationServices || !hasFineLocationPermission));
    }

    private void onUserLoaded(User user) {
    }

    /**
     * Stores the calendar and shows it formatted with the current locale. locale must already be
     * set, and onCreate sets it before its first call here.
     */
    private void setDate(Calendar calendar) {
        // Set Date
        String formattedDate = FormatUtils.formatLongDate(calendar, locale);

        // Assign new values
        this.calendar = calendar;

        dateET.setText(formattedDate);
    }

    private void showDatePicker() {
        // The picker opens on today whatever date is currently selected, and today is the latest
        // day allowed, so future dates cannot be chosen.
        Calendar now = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setMaxDate(now);
        datePickerDialog.dismissOnPause(true);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.mdtp_accent_color_overwrite));
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    private void showProjectPicker() {
        // projects is a live Realm result, so the count reflects the database now, not at
        // onCreate.
        if (projects.size() > 0) {
            UserProjectsDialogFragment.newInstance().show(getSupportFragmentManager(), "UserProjectsDialogFragment");
        } else {
            Snackbar.make(rootView, R.string.no_project_message, Snackbar.LENGTH_LONG).show();
        }
    }

    private void showConceptPicker() {
        UserExpensesDialogFragment.newInstance().show(getSupportFragmentManager(), "UserExpensesDialogFragment");
    }

    @Override
    public ExpenseCreatePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Starting from now and setting only year, month and day keeps the current time of day.
        // monthOfYear is zero-based, like Calendar, so it is passed unchanged.
        Calendar newDate = Calendar.getInstance();
        newDate.set(year, monthOfYear, dayOfMonth);
        setDate(newDate);
    }

    @Override
    public void onProjectChosen(Integer id) {
        // The id is kept even when no matching project is found; in that case the field text stays
        // as it was.
        this.projectId = id;
        Project selectedProject = realm.where(Project.class).equalTo("id", id).findFirst();
        if (selectedProject != null) {
            projectET.setText(selectedProject.getName());
        }
    }

    @Override
    public void onError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onImagesChosen(List<com.kbeanie.multipicker.api.entity.ChosenImage> list) {
        // Only the first chosen image is used. thumbPath is overwritten even when the thumbnail
        // path is empty, but the button image changes only for a non-empty path.
        if (!list.isEmpty()) {
            thumbPath = list.get(0).getThumbnailPath();
            if (!TextUtils.isEmpty(thumbPath)) {
                Picasso.with(this).load(new File(thumbPath)).into(picBtn);
            }
        }
    }

    @Override
    public void onConceptPicked(Integer id) {
        this.expenseId = id;
        // As with projects, expenseId is set before the lookup, so a missing record leaves the old
        // concept text showing.
        ExpenseRecord selectedExpense = realm.where(ExpenseRecord.class).equalTo("id", id).findFirst();
        if (selectedExpense != null) {
            conceptET.setText(selectedExpense.getName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed by request code to the picker that started them. A picker is null
        // here when the activity was recreated while the other app was open, so it is rebuilt and
        // wired to this callback before submit.
        if (resultCode == Activity.RESULT_OK) {
            // Image picked from the gallery
            if (requestCode == 3111) {
                if (galleryPicker == null) {
                    galleryPicker = new com.kbeanie.multipicker.api.ImagePicker(this);
                    galleryPicker.setImagePickerCallback(this);
                }
                galleryPicker.submit(data);
            // Photo taken with the camera
            } else if (requestCode == 4222) {
                if (cameraPicker == null) {
                    cameraPicker = new com.kbeanie.multipicker.api.CameraImagePicker(this);
                    cameraPicker.setImagePickerCallback(this);
                    // A new camera picker must be given the saved output path, since a fresh
                    // instance no longer knows where the photo was written.
                    cameraPicker.reinitialize(cameraPickerPath);
                }
                cameraPicker.submit(data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense);

        ButterKnife.bind(this);
        this.analytics = FirebaseAnalytics.getInstance(this);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // This Realm backs user, projects and every lookup in the dialog callbacks, and it stays
        // open until onDestroy.
        realm = Realm.getDefaultInstance();
        user = realm.where(User.class).findFirst();
        projects = realm.where(Project.class).findAll();

        // A missing user and an empty token both count as logged out.
        if (user == null || TextUtils.isEmpty(user.getToken())) {
            this.handleMissingLogin();
        } else {
            this.onUserLoaded(user);
            // Set Locale
            locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getResources().getConfiguration().getLocales().get(0) : getResources().getConfiguration().locale;
            setDate(Calendar.getInstance());
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_expenses_new, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the Realm invalidates user and projects, so nothing may read them after this.
        if (realm != null) {
            realm.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.action_save) {
            // Clears a concept error left by the previous attempt. The presenter sets it again
            // through showMissingTypeError if the concept is still missing.
            conceptIL.setError(null);
            // A working user needs a position with the expense: they are either told to enable
            // location or shown the confirmation dialog, which saves from its callback. Other
            // users save at once with whatever location is already held.
            if (FormatUtils.isWorking(this.user)) {
                //Need location
                if (this.shouldRequestLocation()) {
                    showLocationServicesDialog();
                } else {
                    this.confirmLocation();
                }

            } else {
                this.saveExpense();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission outcomes are passed to ExpensePermissions together with this activity.
        ExpensePermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Each key is present only when onSaveInstanceState had a value for it, so a missing key
        // leaves the field at its default.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("cameraPickerPath")) {
                cameraPickerPath = savedInstanceState.getString("cameraPickerPath");
            }
            if (savedInstanceState.containsKey("thumbPath")) {
                thumbPath = savedInstanceState.getString("thumbPath");
                Picasso.with(this).load(new File(thumbPath)).into(picBtn);
            }
            if (savedInstanceState.containsKey("projectId")) {
                projectId = savedInstanceState.getInt("projectId");
            }
            if (savedInstanceState.containsKey("expenseId")) {
                expenseId = savedInstanceState.getInt("expenseId");
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Empty strings and null ids are skipped, which matches the containsKey checks on restore.
        if (!TextUtils.isEmpty(cameraPickerPath)) {
            outState.putString("cameraPickerPath", cameraPickerPath);
        }
        if (!TextUtils.isEmpty(thumbPath)) {
            outState.putString("thumbPath", thumbPath);
        }
        if (projectId != null) {
            outState.putInt("projectId", projectId);
        }
        if (expenseId != null) {
            outState.putInt("expenseId", expenseId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Location permission is requested each time the screen becomes visible.
        ExpensePermissions.requestLocationPermission(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any pending location request, including the one-fix request from updateLocation.
        SmartLocation.with(this).location().stop();
    }

    @OnClick({R.id.dateET, R.id.conceptET, R.id.projectET, R.id.picBtn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.dateET:
                showDatePicker();
                break;
            case R.id.conceptET:
                showConceptPicker();
                break;
            case R.id.projectET:
                showProjectPicker();
                break;
            case R.id.picBtn:
                // The photo button asks for camera permissions first instead of opening the source
                // dialog directly.
                ExpensePermissions.requestCameraPermissions(this);
                break;
        }
    }


    public void showImageSourceDialog() {
        final CharSequence[] items = new CharSequence[]{getString(R.string.take_photo), getString(R.string.choose_from_gallery)};

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_image));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The choice is matched by comparing the tapped label with the two string
                // resources.
                if (items[item].equals(getString(R.string.take_photo))) {
                    initCameraPicker();
                } else if (items[item].equals(getString(R.string.choose_from_gallery))) {
                    initGalleryPicker();
                }
            }
        });
        builder.show();
    }

    public void updateLocation() {
        if (this.hasLocationServices()) {
            SmartLocation.with(this).location().oneFix().start(new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(Location loc) {
                    if (loc != null) {
                        // A new fix replaces the stored one only when none exists or the new fix
                        // is at least 500 metres away. For example, a fix 120 metres from the
                        // current one is ignored, and one 650 metres away replaces it.
                        if (location == null || loc.distanceTo(location) >= 500) {
                            ExpenseActivity.this.location = loc;
                        }
                    }
                }
            });
        }
    }

    public ExpenseCreatePresenter newPresenter() {
        return new ExpenseCreatePresenter();
    }

    public void showLocationServicesDialog() {
        // The dialog is built on the UI thread, so callers on other threads can use this method.
        // The OK button has no listener and only dismisses.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = ExpenseActivity.this;
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ExpenseActivity.this);
                builder.setTitle(context.getString(R.string.need_location_services_dialog_title));
                builder.setMessage(context.getString(R.string.need_location_services));
                builder.setPositiveButton(context.getString(R.string.need_location_services_dialog_ok_button), null);
                builder.setCancelable(true);
                builder.create().show();
            }
        });

    }

    @Override
    public void showMissingTypeError() {
        conceptIL.setError(getString(R.string.expense_concept_error));
    }

    @Override
    public void closeView() {
        Toast.makeText(this, R.string.new_expense_created, Toast.LENGTH_LONG).show();
        // When this screen is the only activity in its task, the feed is started before finishing
        // so the task ends up on the feed instead of closing. CLEAR_TOP reuses a feed that is
        // already in the stack.
        if (isTaskRoot()) {
            Intent launchNextActivity = new Intent(this, ExpensesFeedActivity.class);
            launchNextActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchNextActivity);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void showSavedMessage() {
        // Schedules the background sync of expense records.
        SyncExpenseRecordsJob.scheduleJob(this);
    }
}

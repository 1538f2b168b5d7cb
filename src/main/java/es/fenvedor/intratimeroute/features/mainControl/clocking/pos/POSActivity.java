/*
 * Screen for recording a clocking with an optional project, photo and comment, backed by
 * PosPresenter. onCreate opens a Realm and reads the first User, onStart loads projects and asks
 * for fine location, and a granted permission leads to a one-shot fix in refreshLocation. Pressing
 * done either saves straight away or, when the user settings count as working, first explains
 * missing location services or shows LocationConfirmDialog, whose fix replaces the stored one. The
 * presenter writes the record and calls back scheduleSync and returnToMain; the Realm is closed in
 * onDestroy.
 */
package es.fenvedor.intratimeroute.features.mainControl.clocking.pos;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.features.choice.SingleChoiceDialogFragment;
import es.fenvedor.intratimeroute.features.mainControl.MainActivity;
import es.fenvedor.intratimeroute.features.mainControl.clocking.confirmlocation.LocationConfirmDialog;
import es.fenvedor.intratimeroute.model.Project;
import es.fenvedor.intratimeroute.model.User;
import es.fenvedor.intratimeroute.service.SyncActionsJob;
import es.fenvedor.intratimeroute.util.FormatUtils;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.List;

public class POSActivity extends com.hannesdorfmann.mosby3.mvp.MvpActivity<PosView, PosPresenter>
        implements com.kbeanie.multipicker.api.callbacks.ImagePickerCallback, SingleChoiceDialogFragment.ChoiceDialogListener, PosView {

    @BindView(R.id.btnSelect) Button mBtnSelect;
    @BindView(R.id.btnDone) Button mBtnDone;
    @BindView(R.id.ivImage) ImageView mIvImage;
    @BindView(R.id.etComment) EditText mEtComment;
    @BindView(R.id.rootLayout) CoordinatorLayout mRootLayout;

    /**
     * Built only when there are projects; it backs the choice dialog opened from the select
     * button.
     */
    private ArrayAdapter<Project> projectAdapter;
    /**
     * Live results from the Realm opened in onCreate, so they are usable only while that Realm is
     * open.
     */
    private RealmResults<Project> projects;
    private Realm realm;
    private Project selectedProject;
    /**
     * Only the id goes to the presenter, which looks the project up again inside its own
     * transaction.
     */
    private Integer selectedProjectId;
    /**
     * Path returned by the camera picker; saved and restored across recreation so the camera
     * result can still be processed.
     */
    private String photoPath;
    private com.kbeanie.multipicker.api.CameraImagePicker cameraPicker;
    private com.kbeanie.multipicker.api.ImagePicker galleryPicker;
    /**
     * Thumbnail path of the chosen image, passed on when the clocking is saved.
     */
    private String imagePath;
    /**
     * Latest fix from refreshLocation or from LocationConfirmDialog; stays null if neither
     * produced one.
     */
    private Location location;
    private User settings;
    /**
     * Starts at 0 with no project chosen, so onConfirm also checks selectedProject to accept a
     * first pick of index 0.
     */
    private int selectedIndex = 0;

    @Override
    public PosPresenter createPresenter() {
        return new PosPresenter();
    }

    public void showPhotoSourceDialog() {
        final CharSequence[] items = {getString(R.string.take_photo), getString(R.string.choose_from_gallery)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_image));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped entry is identified by comparing its label with the same strings, so
                // the item array and these checks must use the same resources.
                if (items[which].equals(getString(R.string.take_photo))) {
                    takePhoto();
                } else if (items[which].equals(getString(R.string.choose_from_gallery))) {
                    pickFromGallery();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onConfirm(int which) {
        // Re-picking the current index once a project is held changes nothing; picking 2 after 0
        // loads projects.get(2) and shows its text on the button.
        if (selectedIndex != which || selectedProject == null) {
            selectedIndex = which;
            selectedProject = projects.get(selectedIndex);
            selectedProjectId = selectedProject.getId();
            mBtnSelect.setText(selectedProject.toString());
        }
    }

    @Override
    public void onCancel() {
    }

    private void takePhoto() {
        cameraPicker = new com.kbeanie.multipicker.api.CameraImagePicker(this);
        cameraPicker.setImagePickerCallback(this);
        // The returned path is needed later to rebuild the picker if the activity is recreated
        // while the camera is open.
        photoPath = cameraPicker.pickImage();
    }

    private void pickFromGallery() {
        galleryPicker = new com.kbeanie.multipicker.api.ImagePicker(this);
        galleryPicker.setImagePickerCallback(this);
        // Skips metadata generation for gallery picks.
        galleryPicker.shouldGenerateMetadata(false);
        galleryPicker.pickImage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        realm = Realm.getDefaultInstance();

        setContentView(R.layout.activity_pos);

        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Read once here; its working state decides on each done press whether location is
        // involved.
        settings = realm.where(User.class).findFirst();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (realm != null) {
            realm.close();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PosPermissions maps the request codes to refreshLocation or the photo source dialog.
        PosPermissions.onPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null
                && savedInstanceState.containsKey("picker_path")) {
            // Restored before super so the camera result handler can rebuild the picker from this
            // path.
            photoPath = savedInstanceState.getString("picker_path");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        bundle.putString("picker_path", photoPath);
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reloaded on each start; with no projects the select button is hidden and projectAdapter
        // stays null, so onClick opens no dialog.
        projects = presenter.loadProjects(realm);
        if (projects.size() > 0) {
            projectAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, projects);
        } else {
            mBtnSelect.setVisibility(View.GONE);
        }

        // Each start checks the permission again; if granted, a fresh fix is requested.
        PosPermissions.requestLocationPermission(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops a one-shot request from refreshLocation that has not finished yet.
        SmartLocation.with(this).location().stop();
    }

    @OnClick({R.id.btnSelect, R.id.btnDone, R.id.ivImage})
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.btnSelect) {
            if (projects != null && projectAdapter != null) {
                SingleChoiceDialogFragment dialogFragment = SingleChoiceDialogFragment.newInstance(this, projectAdapter, selectedIndex,
                        getString(R.string.post_title_dialog));
                dialogFragment.show(getSupportFragmentManager(), "ProjectsDialogFragment");
            }
        } else if (viewId == R.id.btnDone) {
            // Only when working is location checked; otherwise the clocking is saved with whatever
            // location is already held.
            if (FormatUtils.isWorking(settings)) {
                // Missing services or fine permission show an explanation and nothing is saved on
                // this press.
                if (shouldRequestLocation()) showLocationServicesDialog();
                else showLocationConfirmDialog();
            } else {
                submitClocking();
            }
        } else if (viewId == R.id.ivImage) {
            PosPermissions.requestPhotoPermissions(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Gallery picker result
            if (requestCode == 3111) {
                // The field is null when the activity was recreated while the picker was open, so
                // a new picker is made to process the result.
                if (galleryPicker == null) {
                    galleryPicker = new com.kbeanie.multipicker.api.ImagePicker(this);
                    galleryPicker.setImagePickerCallback(this);
                }
                galleryPicker.submit(data);
            // Camera picker result
            } else if (requestCode == 4222) {
                if (cameraPicker == null) {
                    cameraPicker = new com.kbeanie.multipicker.api.CameraImagePicker(this);
                    cameraPicker.setImagePickerCallback(this);
                    // reinitialize uses the path restored from the saved state so the captured
                    // photo can be found.
                    cameraPicker.reinitialize(photoPath);
                }
                cameraPicker.submit(data);
            }
        }
    }

    @Override
    public void onImagesChosen(List<com.kbeanie.multipicker.api.entity.ChosenImage> list) {
        if (!list.isEmpty()) {
            // Only the first image is used, and its thumbnail path rather than the full image.
            imagePath = list.get(0).getThumbnailPath();
            if (!TextUtils.isEmpty(imagePath)) {
                Picasso.with(this)
                        .load(new File(imagePath))
                        .into(mIvImage);
            }
        }
    }

    @Override
    public void onError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    public void refreshLocation() {
        // Either provider is enough here, unlike isLocationEnabled which needs both.
        boolean gpsEnabled = SmartLocation.with(this).location().state().isGpsAvailable();
        boolean networkEnabled = SmartLocation.with(this).location().state().isNetworkAvailable();

        if (gpsEnabled || networkEnabled) {
            SmartLocation.with(this).location().oneFix()
                    .start(new OnLocationUpdatedListener() {
                        @Override
                        public void onLocationUpdated(Location loc) {
                            if (loc != null) {

                                if (location != null) {
                                    float distance = loc.distanceTo(location);
                                    // Location less than 500m away is ignored
                                    if (distance < 500) {
                                        return;
                                    }
                                }
                                location = loc;
                            }
                        }
                    });
        }
    }

    private void showLocationServicesDialog() {
        // Wrapped in runOnUiThread so the dialog is built on the main thread whatever thread calls
        // this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(POSActivity.this);
                builder.setTitle(getString(R.string.need_location_services_dialog_title));
                builder.setMessage(getString(R.string.need_location_services));
                // The button only closes the dialog; the user must turn on services or grant the
                // permission and press done again.
                builder.setPositiveButton(getString(R.string.need_location_services_dialog_ok_button), null);
                builder.setCancelable(true);
                builder.create().show();
            }
        });
    }

    private void showLocationConfirmDialog() {
        LocationConfirmDialog fragment = LocationConfirmDialog.newInstance();
        fragment.setListener(new LocationConfirmDialog.LocationListener() {
            @Override
            public void onLocationConfirmed(Location location) {
                // A null confirmation keeps the fix from refreshLocation; saving goes ahead either
                // way.
                if (location != null) {
                    POSActivity.this.location = location;
                }
                submitClocking();
            }
        });
        fragment.show(getSupportFragmentManager(), "LocationConfirmDialogFragment");
    }

    private void submitClocking() {
        // With no field or text, the comment is sent as null rather than empty.
        String comment = (mEtComment != null && mEtComment.getText() != null ? mEtComment.getText().toString() : null);
        // The image path and the typed text are passed, in that order, as the presenter's fourth
        // and fifth arguments.
        presenter.saveClocking(realm, location, selectedProjectId, imagePath, comment);
    }

    private boolean isLocationEnabled() {
        boolean gpsEnabled = SmartLocation.with(this).location().state().isGpsAvailable();
        boolean networkEnabled = SmartLocation.with(this).location().state().isNetworkAvailable();
        // Both GPS and network must be available; with either off this reports false.
        return gpsEnabled && networkEnabled;
    }

    private boolean hasFineLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean shouldRequestLocation() {
        boolean isWorking = FormatUtils.isWorking(settings);
        boolean locationEnabled = isLocationEnabled();
        boolean hasPermission = hasFineLocationPermission();
        // For example, working with GPS on, network off and permission granted gives true, so the
        // services dialog is shown; when not working the result is false.
        return isWorking && (!locationEnabled || !hasPermission);
    }

    @Override
    public void returnToMain() {
        // When this is the only activity in the task, finishing alone would leave no screen, so
        // MainActivity is started first; CLEAR_TOP reuses an instance already on the stack.
        if (isTaskRoot()) {
            Intent upIntent = new Intent(this, MainActivity.class);
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(upIntent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void scheduleSync() {
        SyncActionsJob.scheduleSyncNow(this);
    }

    @Override
    public Activity getActivity() {
        // Lets the presenter check that a host activity exists before scheduling the sync.
        return this;
    }
}

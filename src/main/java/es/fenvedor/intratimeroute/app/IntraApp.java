/*
 * Sets up the process-wide application object: multidex support is installed when the base context
 * is attached, then onCreate initialises Realm with a default configuration and schedules six sync
 * jobs. createRealmConfig is public and static, so other code can build the same configuration.
 * Schema version 4 and SchemaMigration must be changed together whenever a Realm model class
 * changes.
 */
package es.fenvedor.intratimeroute.app;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import es.fenvedor.intratimeroute.model.migration.SchemaMigration;
import es.fenvedor.intratimeroute.service.SyncActionsJob;
import es.fenvedor.intratimeroute.service.SyncExpenseRecordsJob;
import es.fenvedor.intratimeroute.service.SyncExpensesJob;
import es.fenvedor.intratimeroute.service.SyncLastActionJob;
import es.fenvedor.intratimeroute.service.SyncProjectsJob;
import es.fenvedor.intratimeroute.service.SyncUserProfileJob;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class IntraApp extends MultiDexApplication {

    public static RealmConfiguration createRealmConfig() {
        return new RealmConfiguration.Builder()
                .schemaVersion(4L)
                .migration(new SchemaMigration())
                .build();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Inicializa Realm
        Realm.init(this);
        // Realm.init has to run before setDefaultConfiguration. After this,
        // Realm.getDefaultInstance opens the database with schema version 4 and the migration
        // above.
        Realm.setDefaultConfiguration(createRealmConfig());

        // The jobs are scheduled on every process start, after Realm is ready, in the order
        // listed.
        SyncActionsJob.scheduleSync(this);
        SyncUserProfileJob.scheduleSync(this);
        SyncExpensesJob.scheduleSync(this);
        SyncProjectsJob.scheduleSync(this);
        SyncLastActionJob.scheduleSync(this);
        SyncExpenseRecordsJob.scheduleSync(this);
    }

}

/* Stand-in for Realm Java 4.3 (io.realm), not the real library: the typed entry point over the
 * in-memory store of a configuration. executeTransactionAsync runs the transaction after the call
 * returns, as a task on the calling thread's Looper (not on a worker thread), then posts onSuccess
 * to that Looper after the commit. */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Realm extends BaseRealm {

    private static volatile File filesDir;
    private static volatile RealmConfiguration defaultConfiguration;

    private Realm(RealmStore store, RealmConfiguration configuration) {
        super(store, configuration);
    }

    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    static File getFilesDir() {
        File dir = filesDir;
        if (dir == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return dir;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        return open(configuration);
    }

    private static Realm open(RealmConfiguration configuration) {
        RealmStore store = RealmStore.of(configuration);
        store.open(configuration, true);
        return new Realm(store, configuration);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        // checkIfValid only rejects a closed instance, but Realm also throws IllegalStateException
        // when an instance is used from a thread other than the one that opened it.
        checkIfValid();
        return new RealmQuery<>(this, store.table(clazz), null);
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            // When execute throws, Realm cancels the transaction and rethrows, but this stub
            // commits whatever was written before the exception and then rethrows.
            if (store.isInTransaction()) {
                store.commit();
            }
        }
    }

    /**
     * Realm returns a RealmAsyncTask that can cancel the pending transaction, but this stub
     * returns nothing.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess) {
        checkIfValid();
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Asynchronous transactions need a thread with a Looper.");
        }
        final Handler handler = new Handler(looper);
        final RealmConfiguration config = configuration;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Realm realm = open(config);
                try {
                    realm.executeTransaction(transaction);
                } finally {
                    realm.close();
                }
                if (onSuccess != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess.onSuccess();
                        }
                    });
                }
            }
        });
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        checkIfValid();
        return store.copy(object, false, RealmStore.newCopyMap());
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkIfValid();
        checkHasPrimaryKey(object);
        return store.copy(object, true, RealmStore.newCopyMap());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkIfValid();
        List<E> stored = new ArrayList<>();
        if (objects == null) {
            return stored;
        }
        Map<Object, Object> copied = RealmStore.newCopyMap();
        for (E object : objects) {
            checkHasPrimaryKey(object);
            stored.add(store.copy(object, true, copied));
        }
        return stored;
    }

    /** A null object passes; RealmStore.copy refuses it. */
    private static void checkHasPrimaryKey(RealmModel object) {
        if (object != null && !RealmStore.hasPrimaryKey(object.getClass())) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }
}

package es.fenvedor.intratimeroute.util;

import android.content.Context;

import io.realm.Realm;

/**
 * Local database helpers.
 */
public class DatabaseUtils {

    /**
     * Deletes every stored object, the user included, in one transaction.
     */
    public static void clearDatabase(Context context, Realm realm) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm transactionRealm) {
                // The stored user goes as well, so MainActivity finds no session afterwards.
                transactionRealm.deleteAll();
            }
        });
    }
}

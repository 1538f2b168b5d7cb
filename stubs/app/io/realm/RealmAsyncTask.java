/* Stand-in for Realm Java 4.3 (io.realm), not the real library: handle returned by Realm.executeTransactionAsync (the app ignores it). */
package io.realm;

public interface RealmAsyncTask {
}

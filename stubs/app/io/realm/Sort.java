/* Stand-in for Realm Java 4.3 (io.realm), not the real library: sort order for RealmQuery and RealmResults. */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}

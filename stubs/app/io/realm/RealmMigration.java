/* Stand-in for Realm Java 4.3 (io.realm), not the real library: the schema upgrade run when a stored schema version is lower than the configuration's. */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}

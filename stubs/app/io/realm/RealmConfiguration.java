/* Stand-in for Realm Java 4.3 (io.realm), not the real library: names the store (the file
 * "default.realm" in the files directory Realm.init remembered), its schema version and the
 * migration that upgrades an older store. */
package io.realm;

import java.io.File;

public class RealmConfiguration {

    private static final String DEFAULT_NAME = "default.realm";

    private final String path;
    private final long schemaVersion;
    private final RealmMigration migration;

    private RealmConfiguration(String path, long schemaVersion, RealmMigration migration) {
        this.path = path;
        this.schemaVersion = schemaVersion;
        this.migration = migration;
    }

    String getPath() {
        return path;
    }

    long getSchemaVersion() {
        return schemaVersion;
    }

    RealmMigration getMigration() {
        return migration;
    }

    public static class Builder {
        private final File directory;
        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
            this.directory = Realm.getFilesDir();
        }

        public Builder schemaVersion(long schemaVersion) {
            // Unlike Realm, a negative version is not refused.
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(directory, DEFAULT_NAME).getAbsolutePath(), schemaVersion, migration);
        }
    }
}

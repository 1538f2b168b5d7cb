/* Stand-in for Realm Java 4.3 (io.realm), not the real library: string-named access to the store's
 * schema and rows, as the migration sees it. getInstance opens a configuration without migrating
 * and sets the store's schema version to the configuration's (so a test can seed an old store). */
package io.realm;

public class DynamicRealm extends BaseRealm {

    DynamicRealm(RealmStore store, RealmConfiguration configuration) {
        super(store, configuration);
    }

    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        RealmStore store = RealmStore.of(configuration);
        store.open(configuration, false);
        return new DynamicRealm(store, configuration);
    }

    public RealmSchema getSchema() {
        checkIfValid();
        return store.schema;
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        checkIfValid();
        return new RealmQuery<>(this, store.table(classSchema(className)), null);
    }

    public DynamicRealmObject createObject(String className) {
        checkIfValid();
        store.checkInTransaction();
        RealmObjectSchema objectSchema = classSchema(className);
        if (objectSchema.primaryKey != null) {
            throw new IllegalArgumentException("'" + className + "' has a primary key, use 'createObject(String, Object)' instead.");
        }
        DynamicRealmObject row = new DynamicRealmObject(objectSchema);
        store.insert(row);
        return row;
    }

    public DynamicRealmObject createObject(String className, Object primaryKeyValue) {
        checkIfValid();
        store.checkInTransaction();
        RealmObjectSchema objectSchema = classSchema(className);
        String key = objectSchema.primaryKey;
        if (key == null) {
            throw new IllegalArgumentException("'" + className + "' does not have a primary key defined, so the primary key value cannot be set.");
        }
        synchronized (store) {
            for (DynamicRealmObject row : objectSchema.rows) {
                if (RealmStore.sameValue(row.values.get(key), primaryKeyValue)) {
                    // Realm throws RealmPrimaryKeyConstraintException for a duplicate primary key,
                    // but this stub throws a plain IllegalArgumentException.
                    throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue + " (class " + className + ")");
                }
            }
        }
        DynamicRealmObject row = new DynamicRealmObject(objectSchema);
        row.values.put(key, primaryKeyValue);
        store.insert(row);
        return row;
    }

    private RealmObjectSchema classSchema(String className) {
        RealmObjectSchema objectSchema = store.schema.get(className);
        if (objectSchema == null) {
            throw new IllegalArgumentException("Class does not exist in the Realm: " + className);
        }
        return objectSchema;
    }
}

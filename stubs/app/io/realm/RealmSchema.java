/* Stand-in for Realm Java 4.3 (io.realm), not the real library: the classes of a store as
 * DynamicRealm sees them (name -> RealmObjectSchema with its fields and rows). */
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {

    final RealmStore store;
    final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    /** Null when the class does not exist. */
    public RealmObjectSchema get(String className) {
        synchronized (store) {
            return classes.get(className);
        }
    }

    public RealmObjectSchema create(String className) {
        store.checkInTransaction();
        synchronized (store) {
            if (classes.containsKey(className)) {
                throw new IllegalArgumentException("Class already exists: " + className);
            }
            RealmObjectSchema objectSchema = new RealmObjectSchema(store, className);
            classes.put(className, objectSchema);
            return objectSchema;
        }
    }

    public boolean contains(String className) {
        synchronized (store) {
            return classes.containsKey(className);
        }
    }
}

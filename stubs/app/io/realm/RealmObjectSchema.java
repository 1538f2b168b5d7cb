/* Stand-in for Realm Java 4.3 (io.realm), not the real library: one class of the DynamicRealm
 * schema - its fields (name -> type, links to other classes), primary key, indexes and rows.
 * Adding a field gives existing rows the type's default (0, false or null). removePrimaryKey on a
 * class without one does nothing. */
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every change to this class needs the store's write transaction and is made under the store's
 * lock.
 */
public class RealmObjectSchema {

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    final RealmStore store;
    final String className;
    final Map<String, Class<?>> fieldTypes = new LinkedHashMap<>();
    final Map<String, RealmObjectSchema> links = new HashMap<>();
    final Set<String> indexed = new HashSet<>();
    final List<DynamicRealmObject> rows = new ArrayList<>();
    String primaryKey;

    RealmObjectSchema(RealmStore store, String className) {
        this.store = store;
        this.className = className;
    }

    /**
     * Neither the name nor the type is checked here, unlike Realm, which rejects an empty or
     * dotted field name and unsupported field types.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        store.checkInTransaction();
        synchronized (store) {
            checkNewField(fieldName);
            fieldTypes.put(fieldName, fieldType);
            Object initial = RealmStore.defaultValue(fieldType);
            for (DynamicRealmObject row : rows) {
                row.values.put(fieldName, initial);
            }
        }
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        store.checkInTransaction();
        if (objectSchema == null) {
            throw new IllegalArgumentException("Non-null 'objectSchema' required.");
        }
        synchronized (store) {
            checkNewField(fieldName);
            fieldTypes.put(fieldName, DynamicRealmObject.class);
            links.put(fieldName, objectSchema);
            for (DynamicRealmObject row : rows) {
                row.values.put(fieldName, null);
            }
        }
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        store.checkInTransaction();
        synchronized (store) {
            checkFieldExists(fieldName);
            fieldTypes.remove(fieldName);
            links.remove(fieldName);
            indexed.remove(fieldName);
            if (fieldName.equals(primaryKey)) {
                primaryKey = null;
            }
            for (DynamicRealmObject row : rows) {
                row.values.remove(fieldName);
            }
        }
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        store.checkInTransaction();
        List<DynamicRealmObject> current;
        synchronized (store) {
            current = new ArrayList<>(rows);
        }
        for (DynamicRealmObject row : current) {
            function.apply(row);
        }
        return this;
    }

    /**
     * Any field type may become the key here, while Realm allows only String and integer fields as
     * a primary key.
     */
    public RealmObjectSchema addPrimaryKey(String fieldName) {
        store.checkInTransaction();
        synchronized (store) {
            checkFieldExists(fieldName);
            if (primaryKey != null) {
                throw new IllegalStateException("A primary key is already defined for " + className);
            }
            Set<Object> seen = new HashSet<>();
            for (DynamicRealmObject row : rows) {
                if (!seen.add(row.values.get(fieldName))) {
                    throw new IllegalArgumentException("Field \"" + fieldName + "\" cannot be a primary key, it already contains duplicate values");
                }
            }
            primaryKey = fieldName;
            indexed.add(fieldName);
        }
        return this;
    }

    /**
     * Realm throws IllegalStateException when the class has no primary key, while this stub
     * returns quietly.
     */
    public RealmObjectSchema removePrimaryKey() {
        store.checkInTransaction();
        synchronized (store) {
            primaryKey = null;
        }
        return this;
    }

    public RealmObjectSchema addIndex(String fieldName) {
        store.checkInTransaction();
        synchronized (store) {
            checkFieldExists(fieldName);
            if (!indexed.add(fieldName)) {
                throw new IllegalStateException(fieldName + " already has an index.");
            }
        }
        return this;
    }

    private void checkNewField(String fieldName) {
        if (fieldTypes.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
    }

    private void checkFieldExists(String fieldName) {
        if (!fieldTypes.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field name doesn't exist on object '" + className + "': " + fieldName);
        }
    }
}

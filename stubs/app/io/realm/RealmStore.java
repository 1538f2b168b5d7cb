/* Stand-in for Realm Java 4.3 (io.realm), not the real library: the in-memory store behind one
 * configuration file, shared by every Realm and DynamicRealm instance on every thread.
 * Typed objects live in one list per model class (the stored object is the instance handed to
 * copyToRealm); DynamicRealm rows (a seeded old store, what a migration leaves) live in the
 * RealmSchema's classes under the stored names (@RealmClass, @RealmField). Both views share the
 * store this way: when a Realm opens it, after any migration, the rows of each class that a model
 * is stored under become typed objects of that model (links included) and leave the schema's
 * classes, so the typed API reads and writes them from then on.
 * Writes are serialised by a write lock held from beginTransaction to commitTransaction; every
 * commit posts the change listeners to the Looper of the thread that registered them, and a
 * listener runs when what it watches differs from what it last saw. There is no rollback:
 * changes made before a transaction fails stay. */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps every object and dynamic row of one configuration path in plain Java lists for the life of
 * the process, where Realm keeps them in a file. It finds changes for listeners by comparing
 * snapshots of field values rather than by Realm's fine-grained change sets.
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();

    private static final ObjectChangeSet CHANGE_SET = new ObjectChangeSet() {
    };

    static RealmStore of(RealmConfiguration configuration) {
        synchronized (STORES) {
            // Configurations with the same path share one store whatever else they set, while
            // Realm throws if one file is opened with a configuration that differs from one whose
            // instances are still open.
            RealmStore store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new RealmStore();
                STORES.put(configuration.getPath(), store);
            }
            return store;
        }
    }

    final RealmSchema schema = new RealmSchema(this);

    private final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final Map<Thread, Integer> openCounts = new HashMap<>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private long schemaVersion = -1;
    private long changes;

    private RealmStore() {
    }

    // ---- opening, versions and migration ----

    /**
     * A new store takes the configuration's version. An older one is migrated first when migrate is
     * set (Realm); DynamicRealm.getInstance passes false and just takes the version.
     */
    void open(RealmConfiguration configuration, boolean migrate) {
        boolean migrated = false;
        writeLock.lock();
        try {
            long wanted = configuration.getSchemaVersion();
            if (schemaVersion >= 0 && migrate) {
                if (schemaVersion > wanted) {
                    throw new IllegalArgumentException(String.format(Locale.US,
                            "Provided schema version %d is less than last set version %d.", wanted, schemaVersion));
                }
                // With a higher version and no migration, the stub just takes the new version,
                // whereas Realm throws RealmMigrationNeededException unless the configuration
                // deletes the file. Realm also demands a migration when the model classes change
                // without a version bump, and no such check is made here.
                if (schemaVersion < wanted && configuration.getMigration() != null) {
                    DynamicRealm realm = new DynamicRealm(this, configuration);
                    try {
                        configuration.getMigration().migrate(realm, schemaVersion, wanted);
                    } finally {
                        realm.close();
                    }
                    synchronized (this) {
                        changes++;
                    }
                    migrated = true;
                }
            }
            schemaVersion = wanted;
            if (migrate && adoptDynamicRows()) {
                migrated = true;
            }
        } finally {
            writeLock.unlock();
        }
        if (migrated) {
            notifyListeners();
        }
    }

    synchronized void opened(BaseRealm realm) {
        Integer count = openCounts.get(realm.thread);
        openCounts.put(realm.thread, count == null ? 1 : count + 1);
    }

    void closed(BaseRealm realm) {
        boolean lastOnThread;
        synchronized (this) {
            Integer count = openCounts.get(realm.thread);
            lastOnThread = count == null || count <= 1;
            if (lastOnThread) {
                openCounts.remove(realm.thread);
            } else {
                openCounts.put(realm.thread, count - 1);
            }
        }
        for (Registration registration : registrations) {
            if (registration.realm == realm
                    || (lastOnThread && registration.realm == null && registration.thread == realm.thread)) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    private synchronized boolean isOpenOn(Thread thread) {
        return openCounts.containsKey(thread);
    }

    // ---- transactions ----

    void begin() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        writeLock.lock();
    }

    void commit() {
        checkInTransaction();
        synchronized (this) {
            changes++;
        }
        writeLock.unlock();
        notifyListeners();
    }

    boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /** Grows on every commit and on every insert or delete, so results know when to re-run. */
    synchronized long changes() {
        return changes;
    }

    // ---- typed objects ----

    List<Object> rows(Class<?> type) {
        synchronized (this) {
            List<RealmObject> table = tables.get(type);
            return table == null ? new ArrayList<Object>() : new ArrayList<Object>(table);
        }
    }

    /**
     * Stores the object itself. With a primary key already stored, update copies the fields onto
     * the stored object (which keeps its identity), otherwise it is an error. Linked objects are
     * stored the same way; objects already in this store are kept as they are.
     */
    @SuppressWarnings("unchecked")
    <E extends RealmModel> E copy(E object, boolean update, Map<Object, Object> copied) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        RealmObject source = (RealmObject) object;
        if (source.realm$store == this && !source.realm$deleted) {
            return object;
        }
        Object alreadyCopied = copied.get(source);
        if (alreadyCopied != null) {
            return (E) alreadyCopied;
        }
        ModelInfo info = ModelInfo.of(source.getClass());
        RealmObject target = source;
        if (info.primaryKey != null) {
            Object key = read(info.primaryKey, source);
            RealmObject existing = find(source.getClass(), info.primaryKey, key);
            if (existing != null) {
                if (!update) {
                    throw new IllegalArgumentException("Primary key value already exists: " + key
                            + " (class " + source.getClass().getSimpleName() + ")");
                }
                target = existing;
            }
        }
        copied.put(source, target);
        for (Field field : info.fields.values()) {
            Object value = read(field, source);
            if (value instanceof RealmModel) {
                value = copy((RealmModel) value, update, copied);
            }
            write(field, target, value);
        }
        // Realm leaves the passed object unmanaged and returns a new managed copy. Here the passed
        // instance itself becomes the stored object, so later field writes on it change stored
        // data without any transaction.
        if (target == source) {
            synchronized (this) {
                List<RealmObject> table = tables.get(source.getClass());
                if (table == null) {
                    table = new ArrayList<>();
                    tables.put(source.getClass(), table);
                }
                table.add(source);
                source.realm$store = this;
                source.realm$deleted = false;
                changes++;
            }
        }
        return (E) target;
    }

    /**
     * Turns the DynamicRealm rows of the model classes into typed objects, stored as
     * copyToRealmOrUpdate stores them; fields a model does not have are dropped. True if any moved.
     */
    private boolean adoptDynamicRows() {
        Map<DynamicRealmObject, RealmModel> typed = new LinkedHashMap<>();
        for (Class<? extends RealmModel> type : DefaultRealmModuleMediator.MODEL_CLASSES) {
            RealmObjectSchema objectSchema = schema.get(ModelInfo.of(type).className);
            if (objectSchema != null) {
                for (DynamicRealmObject row : objectSchema.rows) {
                    typed.put(row, newInstance(type));
                }
            }
        }
        for (Map.Entry<DynamicRealmObject, RealmModel> entry : typed.entrySet()) {
            Map<String, Field> fields = ModelInfo.of(entry.getValue().getClass()).fields;
            for (Map.Entry<String, Object> column : entry.getKey().values.entrySet()) {
                Field field = fields.get(column.getKey());
                if (field != null) {
                    Object stored = column.getValue();
                    write(field, entry.getValue(), stored instanceof DynamicRealmObject ? typed.get(stored) : stored);
                }
            }
        }
        Map<Object, Object> copied = newCopyMap();
        for (Map.Entry<DynamicRealmObject, RealmModel> entry : typed.entrySet()) {
            copy(entry.getValue(), true, copied);
            delete(entry.getKey());
        }
        return !typed.isEmpty();
    }

    private static RealmModel newInstance(Class<? extends RealmModel> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean hasPrimaryKey(Class<?> type) {
        return ModelInfo.of(type).primaryKey != null;
    }

    private synchronized RealmObject find(Class<?> type, Field key, Object value) {
        List<RealmObject> table = tables.get(type);
        if (table != null) {
            for (RealmObject object : table) {
                Object stored = read(key, object);
                if (value == null ? stored == null : value.equals(stored)) {
                    return object;
                }
            }
        }
        return null;
    }

    void delete(RealmObject object) {
        checkInTransaction();
        synchronized (this) {
            if (object instanceof DynamicRealmObject) {
                removeSame(((DynamicRealmObject) object).schema.rows, object);
            } else {
                List<RealmObject> table = tables.get(object.getClass());
                if (table != null) {
                    removeSame(table, object);
                }
            }
            object.realm$deleted = true;
            changes++;
        }
    }

    void deleteAll() {
        checkInTransaction();
        synchronized (this) {
            for (List<RealmObject> table : tables.values()) {
                for (RealmObject object : table) {
                    object.realm$deleted = true;
                }
                table.clear();
            }
            for (RealmObjectSchema objectSchema : schema.classes.values()) {
                for (DynamicRealmObject row : objectSchema.rows) {
                    row.realm$deleted = true;
                }
                objectSchema.rows.clear();
            }
            changes++;
        }
    }

    /** Adds a DynamicRealmObject row to its class. */
    void insert(DynamicRealmObject row) {
        checkInTransaction();
        synchronized (this) {
            row.schema.rows.add(row);
            row.realm$store = this;
            changes++;
        }
    }

    private static void removeSame(List<? extends RealmObject> list, Object object) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == object) {
                list.remove(i);
                return;
            }
        }
    }

    // ---- query support ----

    /** Where a query takes its rows from and how it reads a (dotted) field path of a row. */
    abstract static class Table {
        abstract List<Object> rows();

        abstract Accessor accessor(String path);
    }

    interface Accessor {
        Class<?> type();

        Object get(Object row);
    }

    Table table(final Class<?> type) {
        return new Table() {
            @Override
            List<Object> rows() {
                return RealmStore.this.rows(type);
            }

            @Override
            Accessor accessor(String path) {
                return typedAccessor(type, path);
            }
        };
    }

    Table table(final RealmObjectSchema objectSchema) {
        return new Table() {
            @Override
            List<Object> rows() {
                synchronized (RealmStore.this) {
                    return new ArrayList<Object>(objectSchema.rows);
                }
            }

            @Override
            Accessor accessor(String path) {
                return dynamicAccessor(objectSchema, path);
            }
        };
    }

    private static Accessor typedAccessor(Class<?> type, String path) {
        final List<Field> chain = new ArrayList<>();
        Class<?> current = type;
        for (String name : path.split("\\.", -1)) {
            if (current == null) {
                throw new IllegalArgumentException("Invalid query: '" + path + "' follows a field that is not a link.");
            }
            Field field = ModelInfo.of(current).fields.get(name);
            if (field == null) {
                throw new IllegalArgumentException(String.format(Locale.US,
                        "Invalid query: field '%s' not found in class '%s'.", name, current.getSimpleName()));
            }
            chain.add(field);
            current = RealmModel.class.isAssignableFrom(field.getType()) ? field.getType() : null;
        }
        final Class<?> fieldType = chain.get(chain.size() - 1).getType();
        return new Accessor() {
            @Override
            public Class<?> type() {
                return fieldType;
            }

            @Override
            public Object get(Object row) {
                Object value = row;
                for (Field field : chain) {
                    if (value == null) {
                        return null;
                    }
                    value = read(field, value);
                }
                return value;
            }
        };
    }

    private static Accessor dynamicAccessor(RealmObjectSchema objectSchema, String path) {
        final String[] names = path.split("\\.", -1);
        RealmObjectSchema current = objectSchema;
        Class<?> fieldType = null;
        for (String name : names) {
            if (current == null) {
                throw new IllegalArgumentException("Invalid query: '" + path + "' follows a field that is not a link.");
            }
            fieldType = current.fieldTypes.get(name);
            if (fieldType == null) {
                throw new IllegalArgumentException(String.format(Locale.US,
                        "Invalid query: field '%s' not found in class '%s'.", name, current.className));
            }
            current = current.links.get(name);
        }
        final Class<?> finalType = fieldType;
        return new Accessor() {
            @Override
            public Class<?> type() {
                return finalType;
            }

            @Override
            public Object get(Object row) {
                Object value = row;
                for (String name : names) {
                    if (value == null) {
                        return null;
                    }
                    value = ((DynamicRealmObject) value).values.get(name);
                }
                return value;
            }
        };
    }

    // ---- change listeners ----

    private static final class Registration {
        final Thread thread = Thread.currentThread();
        final BaseRealm realm;
        final Object owner;
        final Object listener;
        final Handler handler;
        volatile boolean active = true;
        Object lastState;

        Registration(BaseRealm realm, Object owner, Object listener, Handler handler) {
            this.realm = realm;
            this.owner = owner;
            this.listener = listener;
            this.handler = handler;
        }
    }

    /** realm is the instance results belong to; objects pass null and follow their thread. */
    void addListener(BaseRealm realm, Object owner, Object listener) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Realm cannot be automatically updated on a thread without a looper.");
        }
        Registration registration = new Registration(realm, owner, listener, new Handler(looper));
        registration.lastState = stateOf(owner);
        registrations.add(registration);
    }

    /** Removes the current thread's listeners on owner (all of them when listener is null). */
    void removeListeners(Object owner, Object listener) {
        Thread current = Thread.currentThread();
        for (Registration registration : registrations) {
            if (registration.owner == owner && registration.thread == current
                    && (listener == null || registration.listener == listener)) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    private void notifyListeners() {
        for (final Registration registration : registrations) {
            registration.handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(registration, false);
                }
            });
        }
    }

    /** First delivery of findAllAsync results: every listener on them runs once. */
    void deliverFirst(RealmResults<?> results) {
        for (Registration registration : registrations) {
            if (registration.owner == results) {
                deliver(registration, true);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Registration registration, boolean first) {
        if (!registration.active) {
            return;
        }
        if (registration.realm != null ? registration.realm.isClosed() : !isOpenOn(registration.thread)) {
            return;
        }
        Object state = stateOf(registration.owner);
        if (state == null || (!first && state.equals(registration.lastState))) {
            return;
        }
        registration.lastState = state;
        // Object listeners get the same CHANGE_SET instance on every call, so it carries no
        // per-change list of fields or deletion flag, whereas Realm builds a change set for each
        // notification.
        if (registration.owner instanceof RealmResults) {
            ((RealmChangeListener<Object>) registration.listener).onChange(registration.owner);
        } else {
            ((RealmObjectChangeListener<RealmModel>) registration.listener)
                    .onChange((RealmModel) registration.owner, CHANGE_SET);
        }
    }

    /** What a listener compares: the rows (by identity) with their field values; null before loading. */
    private static Object stateOf(Object owner) {
        if (owner instanceof RealmResults) {
            RealmResults<?> results = (RealmResults<?>) owner;
            if (!results.isLoaded()) {
                return null;
            }
            List<Object> state = new ArrayList<>();
            for (Object row : results) {
                state.add(rowState(row));
            }
            return state;
        }
        return rowState(owner);
    }

    private static Object rowState(Object row) {
        List<Object> state = new ArrayList<>();
        state.add(new Same(row));
        state.add(((RealmObject) row).realm$deleted);
        for (Field field : ModelInfo.of(row.getClass()).fields.values()) {
            Object value = read(field, row);
            state.add(value instanceof RealmModel ? new Same(value) : value);
        }
        return state;
    }

    /** Compares by identity. */
    private static final class Same {
        private final Object object;

        Same(Object object) {
            this.object = object;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Same && ((Same) other).object == object;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(object);
        }
    }

    // ---- values ----

    static boolean sameValue(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return compareValues(a, b) == 0;
        }
        return a.equals(b);
    }

    /** Nulls first; numbers by value; otherwise the natural order (String, Date, Boolean). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (isIntegral(a) && isIntegral(b)) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    private static boolean isIntegral(Object value) {
        return value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte;
    }

    /** The boxed form of a field type, so int and Integer fields are checked alike. */
    static Class<?> boxed(Class<?> type) {
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == boolean.class) return Boolean.class;
        return type;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object defaultValue(Class<?> type) {
        if (type == int.class || type == long.class || type == short.class || type == byte.class) {
            return 0;
        }
        if (type == double.class || type == float.class) {
            return 0d;
        }
        if (type == boolean.class) {
            return false;
        }
        return null;
    }

    // ---- model classes ----

    /**
     * The stored class name of a model (@RealmClass, else the simple name) and its persisted fields,
     * by persisted name (@RealmField, else the Java name).
     */
    static final class ModelInfo {
        private static final Map<Class<?>, ModelInfo> CACHE = new ConcurrentHashMap<>();

        final String className;
        final Map<String, Field> fields = new LinkedHashMap<>();
        final Field primaryKey;

        static ModelInfo of(Class<?> type) {
            ModelInfo info = CACHE.get(type);
            if (info == null) {
                info = new ModelInfo(type);
                CACHE.put(type, info);
            }
            return info;
        }

        private ModelInfo(Class<?> type) {
            RealmClass realmClass = type.getAnnotation(RealmClass.class);
            className = realmClass != null ? realmClass.name() : type.getSimpleName();
            Field key = null;
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Fields marked @Ignore are still persisted here, while Realm skips them just as
                // it skips static and transient fields.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                RealmField realmField = field.getAnnotation(RealmField.class);
                fields.put(realmField != null ? realmField.name() : field.getName(), field);
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    key = field;
                }
            }
            primaryKey = key;
        }
    }

    static Map<Object, Object> newCopyMap() {
        return new IdentityHashMap<>();
    }
}

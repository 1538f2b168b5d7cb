/* Stand-in for Realm Java 4.3 (io.realm), not the real library: callback run on the registering thread's Looper after a commit changed or deleted the object. */
package io.realm;

public interface RealmObjectChangeListener<T extends RealmModel> {
    void onChange(T t, ObjectChangeSet changeSet);
}

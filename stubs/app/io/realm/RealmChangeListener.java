/* Stand-in for Realm Java 4.3 (io.realm), not the real library: callback run on the registering thread's Looper after a commit changed what it watches. */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}

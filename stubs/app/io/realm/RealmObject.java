/* Stand-in for Realm Java 4.3 (io.realm), not the real library: base class of the models. An
 * object becomes managed when it is stored (the store keeps this very instance); unmanaged
 * objects count as valid, as in Realm. Its state fields are transient so Gson skips them. */
package io.realm;

public abstract class RealmObject implements RealmModel {

    transient volatile RealmStore realm$store;
    transient volatile boolean realm$deleted;

    public void deleteFromRealm() {
        RealmStore store = realm$store;
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (realm$deleted) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        store.delete(this);
    }

    public boolean isValid() {
        return !realm$deleted;
    }

    public <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        RealmStore store = realm$store;
        if (store == null) {
            throw new IllegalArgumentException("Cannot add listener from unmanaged RealmObject (created outside Realm)");
        }
        // A null listener is registered here; Realm rejects it with IllegalArgumentException.
        store.addListener(null, this, listener);
    }

    public void removeAllChangeListeners() {
        RealmStore store = realm$store;
        if (store != null) {
            store.removeListeners(this, null);
        }
    }
}

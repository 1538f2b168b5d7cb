/* Stand-in for Realm Java 4.3 (io.realm), not the real library: what Realm and DynamicRealm share
 * - the store of their configuration, transactions, deleteAll and close. Instances are cheap
 * handles; every instance opened on one configuration sees the same store. */
package io.realm;

public abstract class BaseRealm {

    final RealmStore store;
    final RealmConfiguration configuration;
    final Thread thread = Thread.currentThread();
    private volatile boolean closed;

    BaseRealm(RealmStore store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
        store.opened(this);
    }

    public void beginTransaction() {
        checkIfValid();
        store.begin();
    }

    public void commitTransaction() {
        checkIfValid();
        store.commit();
    }

    public void deleteAll() {
        checkIfValid();
        store.deleteAll();
    }

    public void close() {
        if (!closed) {
            closed = true;
            store.closed(this);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Unlike Realm, use from another thread is never rejected here.
     */
    void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }
}

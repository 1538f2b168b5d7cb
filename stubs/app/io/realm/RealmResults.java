/* Stand-in for Realm Java 4.3 (io.realm), not the real library: live query results. They re-run
 * their query whenever the store changed since they last looked (each commit, insert or delete),
 * so they show the store as it is; iteration walks a snapshot, so deleting while iterating is
 * safe. Results from findAllAsync stay empty until delivered on their Looper. */
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final BaseRealm realm;
    private final RealmQuery<E> query;
    private volatile boolean loaded;
    private List<E> rows = Collections.emptyList();
    private long evaluatedAt = -1;

    RealmResults(BaseRealm realm, RealmQuery<E> query, boolean loaded) {
        this.realm = realm;
        this.query = query;
        this.loaded = loaded;
    }

    boolean isLoaded() {
        return loaded;
    }

    void load() {
        loaded = true;
    }

    synchronized List<E> rows() {
        if (!loaded) {
            return Collections.emptyList();
        }
        long changes = realm.store.changes();
        if (changes != evaluatedAt) {
            rows = Collections.unmodifiableList(query.evaluate());
            evaluatedAt = changes;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return rows().iterator();
    }

    public E first() {
        List<E> current = rows();
        if (current.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return current.get(0);
    }

    public RealmQuery<E> where() {
        realm.checkIfValid();
        return new RealmQuery<>(realm, query.table(), this);
    }

    public RealmResults<E> sort(String fieldName) {
        realm.checkIfValid();
        RealmQuery<E> sorted = query.copy();
        sorted.sort(fieldName);
        return new RealmResults<>(realm, sorted, true);
    }

    public boolean deleteAllFromRealm() {
        realm.checkIfValid();
        realm.store.checkInTransaction();
        List<E> current = rows();
        for (E row : current) {
            RealmObject object = (RealmObject) row;
            if (object.isValid()) {
                realm.store.delete(object);
            }
        }
        return !current.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        realm.checkIfValid();
        realm.store.addListener(realm, this, listener);
    }

    public void removeAllChangeListeners() {
        realm.store.removeListeners(this, null);
    }

    /**
     * Package-private here, while Realm's RealmResults.removeChangeListener is public.
     */
    void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        realm.store.removeListeners(this, listener);
    }
}

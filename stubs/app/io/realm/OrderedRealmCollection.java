/* Stand-in for Realm Java 4.3 (io.realm), not the real library: an ordered, list-shaped Realm collection (RealmResults here). */
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}

/* Stand-in for Realm Java 4.3 (io.realm), not the real library: the interface Realm's generated proxy classes implement. The stand-in generates no proxies, so
 * no model instance implements it and the models' constructor guard never calls it. */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}

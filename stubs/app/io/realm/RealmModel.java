/* Stand-in for Realm Java 4.3 (io.realm), not the real library: marker interface of every persisted model class. */
package io.realm;

public interface RealmModel {
}

/* Stand-in for Realm Java 4.3 (io.realm), not the real library: the change set handed to a RealmObjectChangeListener (the app reads nothing from it). */
package io.realm;

public interface ObjectChangeSet {
}

/* Stand-in for Realm Java 4.3 (io.realm), not the real library: attributes for RealmObjectSchema.addField (the app passes none). */
package io.realm;

public enum FieldAttribute {
}

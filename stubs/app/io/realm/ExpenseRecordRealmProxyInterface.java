/* Stand-in for Realm Java 4.3 (io.realm), not the real library: the proxy interface Realm's
 * annotation processor generates for ExpenseRecord, declaring the realmGet$/realmSet$ accessors the
 * model implements. */
package io.realm;

public interface ExpenseRecordRealmProxyInterface {
    Integer realmGet$id();
    String realmGet$name();
    void realmSet$name(String name);
    String realmGet$icon();
    void realmSet$icon(String icon);
    String realmGet$cc();
    void realmSet$cc(String cc);
}

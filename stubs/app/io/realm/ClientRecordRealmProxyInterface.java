/* Stand-in for Realm Java 4.3 (io.realm), not the real library: the proxy interface Realm's
 * annotation processor generates for ClientRecord, declaring the realmGet$/realmSet$ accessors the
 * model implements. */
package io.realm;

public interface ClientRecordRealmProxyInterface {
    Integer realmGet$id();
    void realmSet$id(Integer id);
    String realmGet$company();
    void realmSet$company(String company);
    String realmGet$name();
    void realmSet$name(String name);
    String realmGet$country();
    void realmSet$country(String country);
    String realmGet$region();
    void realmSet$region(String region);
    String realmGet$city();
    void realmSet$city(String city);
    String realmGet$address();
    void realmSet$address(String address);
    String realmGet$postalCode();
    void realmSet$postalCode(String postalCode);
    String realmGet$coordinates();
    void realmSet$coordinates(String coordinates);
}

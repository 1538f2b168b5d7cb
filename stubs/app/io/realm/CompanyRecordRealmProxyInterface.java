/* Stand-in for Realm Java 4.3 (io.realm), not the real library: the proxy interface Realm's
 * annotation processor generates for CompanyRecord, declaring the realmGet$/realmSet$ accessors the
 * model implements. */
package io.realm;

public interface CompanyRecordRealmProxyInterface {
    /**
     * No realmSet$id is declared here, although the interface Realm generates has a realmSet$ for
     * every persisted field, the primary key included.
     */
    String realmGet$id();
    String realmGet$name();
    void realmSet$name(String name);
    String realmGet$address();
    void realmSet$address(String address);
    String realmGet$country();
    void realmSet$country(String country);
    String realmGet$location();
    void realmSet$location(String location);
    String realmGet$postalCode();
    void realmSet$postalCode(String postalCode);
    String realmGet$coordinates();
    void realmSet$coordinates(String coordinates);
    Integer realmGet$pro();
    void realmSet$pro(Integer pro);
    String realmGet$mail();
    void realmSet$mail(String mail);
    Integer realmGet$hasAds();
    void realmSet$hasAds(Integer hasAds);
    String realmGet$logo();
    void realmSet$logo(String logo);
    Integer realmGet$continuousWorkdays();
    void realmSet$continuousWorkdays(Integer continuousWorkdays);
    Integer realmGet$useServerTime();
    void realmSet$useServerTime(Integer useServerTime);
    Integer realmGet$forceLocation();
    void realmSet$forceLocation(Integer forceLocation);
    String realmGet$timezone();
    void realmSet$timezone(String timezone);
    int realmGet$apiComments();
    void realmSet$apiComments(int apiComments);
    boolean realmGet$showDocuments();
    void realmSet$showDocuments(boolean showDocuments);
    int realmGet$hasTelecommuting();
    void realmSet$hasTelecommuting(int hasTelecommuting);
}

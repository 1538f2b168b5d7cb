/* Stand-in for Realm Java 4.3 (io.realm), not the real library: the proxy interface Realm's
 * annotation processor generates for User, declaring the realmGet$/realmSet$ accessors the
 * model implements. */
package io.realm;

import es.fenvedor.intratimeroute.model.CompanyRecord;

public interface UserRealmProxyInterface {
    String realmGet$id();
    void realmSet$id(String id);
    String realmGet$name();
    void realmSet$name(String name);
    String realmGet$email();
    void realmSet$email(String email);
    String realmGet$username();
    void realmSet$username(String username);
    String realmGet$password();
    void realmSet$password(String password);
    String realmGet$token();
    void realmSet$token(String token);
    String realmGet$imageUrl();
    void realmSet$imageUrl(String imageUrl);
    CompanyRecord realmGet$company();
    void realmSet$company(CompanyRecord company);
    String realmGet$version();
}

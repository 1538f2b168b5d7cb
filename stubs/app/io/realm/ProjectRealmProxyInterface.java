/* Stand-in for Realm Java 4.3 (io.realm), not the real library: the proxy interface Realm's
 * annotation processor generates for Project, declaring the realmGet$/realmSet$ accessors the
 * model implements. */
package io.realm;

import es.fenvedor.intratimeroute.model.ClientRecord;

public interface ProjectRealmProxyInterface {
    Integer realmGet$id();
    String realmGet$name();
    void realmSet$name(String name);
    String realmGet$company();
    void realmSet$company(String company);
    ClientRecord realmGet$client();
    void realmSet$client(ClientRecord client);
}

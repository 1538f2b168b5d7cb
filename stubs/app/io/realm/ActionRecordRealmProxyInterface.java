/* Stand-in for Realm Java 4.3 (io.realm), not the real library: the proxy interface Realm's
 * annotation processor generates for ActionRecord, declaring the realmGet$/realmSet$ accessors the
 * model implements. */
package io.realm;

import es.fenvedor.intratimeroute.model.ExpenseRecord;
import es.fenvedor.intratimeroute.model.Project;
import java.util.Date;

public interface ActionRecordRealmProxyInterface {
    double realmGet$latitude();
    double realmGet$longitude();
    float realmGet$accuracy();
    Project realmGet$location();
    ExpenseRecord realmGet$project();
    boolean realmGet$done();
    int realmGet$projectId();
    String realmGet$projectName();
    void realmSet$project(ExpenseRecord project);
    String realmGet$id();
    /**
     * Realm's generated proxy interface declares a realmSet$ for every persisted field, but this
     * stub has no realmSet$uuid.
     */
    String realmGet$uuid();
    int realmGet$type();
    Date realmGet$date();
    Date realmGet$syncDate();
    String realmGet$comment();
    String realmGet$extra();
    String realmGet$coordinates();
    void realmSet$latitude(double latitude);
    void realmSet$longitude(double longitude);
    void realmSet$accuracy(float accuracy);
    void realmSet$location(Project location);
    void realmSet$done(boolean done);
    void realmSet$type(int type);
    void realmSet$projectId(int projectId);
    void realmSet$date(Date date);
    void realmSet$id(String id);
    void realmSet$syncDate(Date syncDate);
    void realmSet$comment(String comment);
    void realmSet$coordinates(String coordinates);
    void realmSet$extra(String extra);
    void realmSet$projectName(String projectName);
}

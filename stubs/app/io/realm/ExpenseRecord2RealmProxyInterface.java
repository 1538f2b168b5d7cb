/* Stand-in for Realm Java 4.3 (io.realm), not the real library: the proxy interface Realm's
 * annotation processor generates for ExpenseRecord2, declaring the realmGet$/realmSet$ accessors the
 * model implements. */
package io.realm;

import es.fenvedor.intratimeroute.model.ExpenseRecord;
import es.fenvedor.intratimeroute.model.Project;
import java.util.Date;

public interface ExpenseRecord2RealmProxyInterface {
    String realmGet$id();
    void realmSet$id(String id);
    String realmGet$localId();
    int realmGet$type();
    void realmSet$type(int type);
    Date realmGet$date();
    void realmSet$date(Date date);
    String realmGet$comments();
    void realmSet$comments(String comments);
    String realmGet$coordinates();
    void realmSet$coordinates(String coordinates);
    double realmGet$latitude();
    void realmSet$latitude(double latitude);
    double realmGet$longitude();
    void realmSet$longitude(double longitude);
    Project realmGet$project();
    void realmSet$project(Project project);
    int realmGet$projectId();
    void realmSet$projectId(int projectId);
    String realmGet$projectName();
    void realmSet$projectName(String projectName);
    ExpenseRecord realmGet$concept();
    void realmSet$concept(ExpenseRecord concept);
    int realmGet$expenseId();
    void realmSet$expenseId(int expenseId);
    String realmGet$expenseName();
    void realmSet$expenseName(String expenseName);
    String realmGet$amount();
    void realmSet$amount(String amount);
    String realmGet$picPath();
    void realmSet$picPath(String picPath);
    String realmGet$imageUrl();
    void realmSet$imageUrl(String imageUrl);
    boolean realmGet$sync();
    void realmSet$sync(boolean sync);
}

/* Stand-in for Realm Java 4.3 (io.realm), not the real library: what Realm's annotation processor
 * generates for the app's default module - here only the list of the app's model classes, which
 * the store needs to turn DynamicRealm rows into typed objects by their stored class names. */
package io.realm;

import es.fenvedor.intratimeroute.model.ActionRecord;
import es.fenvedor.intratimeroute.model.ClientRecord;
import es.fenvedor.intratimeroute.model.CompanyRecord;
import es.fenvedor.intratimeroute.model.ExpenseRecord;
import es.fenvedor.intratimeroute.model.ExpenseRecord2;
import es.fenvedor.intratimeroute.model.Project;
import es.fenvedor.intratimeroute.model.User;

import java.util.Arrays;
import java.util.List;

final class DefaultRealmModuleMediator {

    static final List<Class<? extends RealmModel>> MODEL_CLASSES = Arrays.asList(
            ActionRecord.class, ClientRecord.class, CompanyRecord.class, ExpenseRecord.class,
            ExpenseRecord2.class, Project.class, User.class);

    private DefaultRealmModuleMediator() {
    }
}

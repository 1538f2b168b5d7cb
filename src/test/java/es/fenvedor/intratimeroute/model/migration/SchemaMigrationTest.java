package es.fenvedor.intratimeroute.model.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import es.fenvedor.intratimeroute.app.IntraApp;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObjectSchema;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** Job 22: a store left by an older app version is upgraded when the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class SchemaMigrationTest {

    /** The app's store file at an old schema version, in a write transaction for seeding. */
    private static DynamicRealm oldStore(long version) {
        DynamicRealm realm = DynamicRealm.getInstance(new RealmConfiguration.Builder().schemaVersion(version).build());
        realm.beginTransaction();
        return realm;
    }

    /** Ends the seeding, opens the app's configuration (which migrates) and returns the upgraded store. */
    private static DynamicRealm upgrade(DynamicRealm old) {
        old.commitTransaction();
        old.close();
        Realm.getDefaultInstance().close();
        DynamicRealm realm = DynamicRealm.getInstance(IntraApp.createRealmConfig());
        realm.beginTransaction();
        return realm;
    }

    @Test
    public void fromVersion0ActionsGetUniqueLocalIdKey() {
        DynamicRealm old = oldStore(0);
        RealmSchema schema = old.getSchema();
        schema.create("Project").addField("id", int.class);
        schema.create("Expense").addField("id", int.class);
        schema.create("Action").addField("id", String.class).addField("action", int.class)
                .addField("mCoordinates", String.class).addPrimaryKey("id");
        old.createObject("Action", "a").set("mCoordinates", "1,2");
        old.createObject("Action", "b");

        DynamicRealm realm = upgrade(old);
        RealmResults<DynamicRealmObject> actions = realm.where("Action").findAll();
        assertEquals(2, actions.size());
        assertNotNull(actions.get(0).getString("localId"));
        assertNotEquals(actions.get(0).getString("localId"), actions.get(1).getString("localId"));
        assertEquals("c", realm.createObject("Action", "c").getString("localId"));
        assertThrows(IllegalArgumentException.class, () -> actions.get(0).getString("mCoordinates"));
        realm.commitTransaction();
        realm.close();
    }

    @Test
    public void fromVersion2ExpenseActionsMoveToExpenseRecord() {
        DynamicRealm old = oldStore(2);
        RealmSchema schema = old.getSchema();
        RealmObjectSchema project = schema.create("Project").addField("id", int.class);
        RealmObjectSchema expense = schema.create("Expense").addField("id", int.class).addField("reason", String.class);
        RealmObjectSchema action = schema.create("Action").addRealmObjectField("project", project)
                .addRealmObjectField("expense", expense).addField("createDate", Date.class)
                .addField("latitude", double.class).addField("longitude", double.class).addField("action", int.class)
                .addField("projectId", int.class).addField("isSync", boolean.class);
        for (String field : new String[]{"localId", "id", "comment", "coordinates", "projectName", "picTaken"}) {
            action.addField(field, String.class);
        }
        action.addPrimaryKey("localId");
        DynamicRealmObject taxi = old.createObject("Expense");
        taxi.set("id", 7);
        taxi.set("reason", "Taxi");
        DynamicRealmObject spent = old.createObject("Action", "L5");
        spent.set("id", "S5");
        spent.set("action", 5);
        spent.set("createDate", new Date(1000));
        spent.set("comment", "airport");
        spent.set("latitude", 40.4);
        spent.set("projectName", "Getxo");
        spent.set("expense", taxi);
        spent.set("picTaken", "/pic.jpg");
        spent.set("isSync", true);
        old.createObject("Action", "L0");

        DynamicRealm realm = upgrade(old);
        DynamicRealmObject record = realm.where("ExpenseRecord").equalTo("localId", "L5").findFirst();
        assertEquals("S5", record.getString("id"));
        assertEquals(5, record.getInt("action"));
        assertEquals(new Date(1000), record.getDate("createDate"));
        assertEquals("airport", record.getString("comment"));
        assertEquals(40.4, record.getDouble("latitude"), 0);
        assertEquals("Getxo", record.getString("projectName"));
        assertEquals(7, record.getObject("concept").getInt("id"));
        assertEquals(7, record.getInt("conceptId"));
        assertEquals("Taxi", record.getString("conceptName"));
        assertEquals("/pic.jpg", record.getString("picPath"));
        assertEquals(true, record.getBoolean("isSync"));
        RealmResults<DynamicRealmObject> actions = realm.where("Action").findAll();
        assertEquals(1, actions.size());
        assertEquals("L0", actions.get(0).getString("localId"));
        assertNull(realm.where("Expense").findFirst().getString("icon"));
        assertNull(realm.where("Expense").findFirst().getString("accountingAccount"));
        realm.commitTransaction();
        realm.close();
    }

    @Test
    public void fromVersion3UserGetsCompany() {
        DynamicRealm old = oldStore(3);
        old.getSchema().create("User").addField("id", String.class).addPrimaryKey("id");
        old.createObject("User", "1");

        DynamicRealm realm = upgrade(old);
        DynamicRealmObject company = realm.createObject("Company", "10");
        assertEquals("10", company.getString("companyId"));
        DynamicRealmObject user = realm.where("User").findFirst();
        assertNull(user.getObject("company"));
        user.set("company", company);
        assertEquals("10", user.getObject("company").getString("companyId"));
        realm.commitTransaction();
        realm.close();
    }
}

/*
 * Upgrades the stored Realm schema one version at a time. Each numbered block handles one old
 * version and then advances oldVersion, so a database at version 0 passes through every later
 * block in a single call. The steps re-key the Action table on a generated localId, add project
 * fields to Action, and add columns to Expense. They also create the ExpenseRecord table and move
 * Action rows with action 5 into it, then add a Company table and link User to it.
 */
package es.fenvedor.intratimeroute.model.migration;

import es.fenvedor.intratimeroute.model.ActionRecord;
import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import java.util.Date;

public class SchemaMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        // The Action table's existence is checked before every change, so a database without that
        // table skips these edits and still advances.
        if (oldVersion == 0) {
            RealmObjectSchema actionSchema = schema.get("Action");
            if (actionSchema != null) {
                actionSchema.removeField("mCoordinates");
                // The new localId column is filled on every existing row by
                // ActionRecord.generateId() before it becomes the primary key. The old primary key
                // is removed first, because a table holds only one primary key.
                actionSchema.addField("localId", String.class)
                        .transform(new RealmObjectSchema.Function() {
                            @Override
                            public void apply(DynamicRealmObject schemaClass) {
                                schemaClass.set("localId", ActionRecord.generateId());
                            }
                        })
                        .removePrimaryKey()
                        .addPrimaryKey("localId");
            }
            // Advancing here lets the version-1 block below run in the same call.
            oldVersion++;
        }
        if (oldVersion == 1) {
            RealmObjectSchema actionSchema = schema.get("Action");
            if (actionSchema != null) {
                actionSchema.addField("projectName", String.class);
                actionSchema.addField("projectId", int.class);
            }
            oldVersion++;
        }
        if (oldVersion == 2) {
            RealmObjectSchema expenseSchema = schema.get("Expense");
            if (expenseSchema != null) {
                expenseSchema.addField("icon", String.class);
                expenseSchema.addField("accountingAccount", String.class);
            }
            RealmObjectSchema projectSchema = schema.get("Project");
            // These column names match ExpenseRecord2's @RealmField names and plain field names.
            // The project and concept columns link to the existing Project and Expense tables.
            schema.create("ExpenseRecord")
                    .addField("id", String.class)
                    .addField("localId", String.class)
                    .addField("action", int.class)
                    .addField("createDate", Date.class)
                    .addField("comment", String.class)
                    .addField("coordinates", String.class)
                    .addField("latitude", double.class)
                    .addField("longitude", double.class)
                    .addRealmObjectField("project", projectSchema)
                    .addField("projectId", int.class)
                    .addField("projectName", String.class)
                    .addRealmObjectField("concept", expenseSchema)
                    .addField("conceptId", int.class)
                    .addField("conceptName", String.class)
                    .addField("amountString", String.class)
                    .addField("picPath", String.class)
                    .addField("serverImageUrl", String.class)
                    .addField("isSync", boolean.class)
                    .addPrimaryKey("localId")
                    .addIndex("id")
                    .addIndex("conceptName");
            // Each Action row with action 5 becomes an ExpenseRecord under the same localId, so
            // its local key is kept across the move.
            RealmResults<DynamicRealmObject> actions = realm.where("Action").equalTo("action", 5).findAll();
            for (DynamicRealmObject action : actions) {
                DynamicRealmObject expenseRecord = realm.createObject("ExpenseRecord", action.getString("localId"));
                expenseRecord.set("id", action.getString("id"));
                expenseRecord.set("action", action.getInt("action"));
                expenseRecord.set("createDate", action.getDate("createDate"));
                expenseRecord.set("comment", action.getString("comment"));
                expenseRecord.set("coordinates", action.getString("coordinates"));
                expenseRecord.set("latitude", action.getDouble("latitude"));
                expenseRecord.set("longitude", action.getDouble("longitude"));

                expenseRecord.set("project", action.getObject("project"));
                expenseRecord.set("projectId", action.getInt("projectId"));
                expenseRecord.set("projectName", action.getString("projectName"));

                // When the Action has no linked expense, concept stays null, conceptId stays 0 and
                // conceptName stays null.
                DynamicRealmObject expense = action.getObject("expense");
                if (expense != null) {
                    expenseRecord.set("concept", expense);
                    expenseRecord.set("conceptId", expense.getInt("id"));
                    expenseRecord.set("conceptName", expense.getString("reason"));
                }

                // The Action column picTaken becomes picPath, and its value is carried over
                // unchanged.
                expenseRecord.set("picPath", action.getString("picTaken"));
                expenseRecord.set("isSync", action.getBoolean("isSync"));
            }
            // The originals are deleted only after all copies exist, so each moved entry ends up
            // in exactly one table.
            actions.deleteAllFromRealm();
            oldVersion++;
        }
        if (oldVersion == 3) {
            // Company is created only when it is absent, so a database that already has that table
            // does not fail here.
            if (!schema.contains("Company")) {
                schema.create("Company")
                        .addField("companyId", String.class)
                        .addField("name", String.class)
                        .addField("address", String.class)
                        .addField("country", String.class)
                        .addField("city", String.class)
                        .addField("postalCode", String.class)
                        .addField("coordinates", String.class)
                        .addField("companyPlan", Integer.class)
                        .addField("email", String.class)
                        .addField("isShowAds", Integer.class)
                        .addField("logoUrl", String.class)
                        .addField("isContinuousWordays", Integer.class)
                        .addField("isUseServerTime", Integer.class)
                        .addField("isForceLocation", Integer.class)
                        .addField("timeZone", String.class)
                        .addField("comments", int.class)
                        .addField("showDocuments", boolean.class)
                        .addField("isTelecommuting", int.class)
                        .addPrimaryKey("companyId")
                ;
            }
            RealmObjectSchema companySchema = schema.get("Company");
            RealmObjectSchema userSchema = schema.get("User");
            // The company link is added only when a User table exists; it points at the Company
            // schema fetched just above.
            if (userSchema != null){
                userSchema.addRealmObjectField("company",companySchema);
            }
        }
    }
}

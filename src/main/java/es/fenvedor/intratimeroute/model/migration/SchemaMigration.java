package es.fenvedor.intratimeroute.model.migration;

import es.fenvedor.intratimeroute.model.ActionRecord;
import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import java.util.Date;

/**
 * Upgrades the stored schema one step at a time. Each block raises oldVersion, so an old database
 * runs every later block in turn.
 */
public class SchemaMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        // Version 0 to 1: removes mCoordinates and adds localId to Action. Each existing row gets
        // its own generated value, because the field is then made required and the primary key,
        // and those need unique values.
        if (oldVersion == 0) {
            RealmObjectSchema actionSchema = schema.a("Action");
            if (actionSchema != null) {
                actionSchema.a("mCoordinates");
                actionSchema.a("localId", String.class)
                        .a(new RealmObjectSchema.Function() {
                            @Override
                            public void apply(DynamicRealmObject schemaClass) {
                                schemaClass.a("localId", ActionRecord.generateId());
                            }
                        })
                        .a()
                        .c("localId");
            }
            oldVersion++;
        }
        // Version 1 to 2: project fields on Action start empty, with projectId set to 0.
        if (oldVersion == 1) {
            RealmObjectSchema actionSchema = schema.a("Action");
            if (actionSchema != null) {
                actionSchema.a("projectName", String.class);
                actionSchema.a("projectId", int.class);
            }
            oldVersion++;
        }
        // Version 2 to 3: creates ExpenseRecord and copies expense actions (action 5) into it.
        // Rows without an expense keep an empty concept.
        if (oldVersion == 2) {
            RealmObjectSchema expenseSchema = schema.a("Expense");
            if (expenseSchema != null) {
                expenseSchema.a("icon", String.class);
                expenseSchema.a("accountingAccount", String.class);
            }
            RealmObjectSchema projectSchema = schema.a("Project");
            // localId becomes the primary key, so each copied row is created under the Action's
            // localId; two actions with the same localId would clash.
            schema.b("ExpenseRecord")
                    .a("id", String.class)
                    .a("localId", String.class)
                    .a("action", int.class)
                    .a("createDate", Date.class)
                    .a("comment", String.class)
                    .a("coordinates", String.class)
                    .a("latitude", double.class)
                    .a("longitude", double.class)
                    .a("project", projectSchema)
                    .a("projectId", int.class)
                    .a("projectName", String.class)
                    .a("concept", expenseSchema)
                    .a("conceptId", int.class)
                    .a("conceptName", String.class)
                    .a("amountString", String.class)
                    .a("picPath", String.class)
                    .a("serverImageUrl", String.class)
                    .a("isSync", boolean.class)
                    .c("localId")
                    .b("id")
                    .b("conceptName");
            // All action 5 rows are read here and removed only after the copy loop, so deleting
            // them does not change the set being read.
            RealmResults<DynamicRealmObject> actions = realm.a("Action").a("action", Integer.valueOf(5)).b();
            for (DynamicRealmObject action : actions) {
                DynamicRealmObject expenseRecord = realm.a("ExpenseRecord", action.e("localId"));
                expenseRecord.a("id", action.e("id"));
                expenseRecord.a("action", action.b("action"));
                expenseRecord.a("createDate", action.f("createDate"));
                expenseRecord.a("comment", action.e("comment"));
                expenseRecord.a("coordinates", action.e("coordinates"));
                expenseRecord.a("latitude", action.d("latitude"));
                expenseRecord.a("longitude", action.d("longitude"));

                expenseRecord.a("project", action.g("project"));
                expenseRecord.a("projectId", action.b("projectId"));
                expenseRecord.a("projectName", action.e("projectName"));

                DynamicRealmObject expense = action.g("expense");
                if (expense != null) {
                    expenseRecord.a("concept", expense);
                    expenseRecord.a("conceptId", expense.b("id"));
                    expenseRecord.a("conceptName", expense.e("reason"));
                }

                // serverImageUrl and amountString get no value, because Action has no matching
                // fields to copy from.
                expenseRecord.a("picPath", action.e("picTaken"));
                expenseRecord.a("isSync", action.a("isSync"));
            }
            actions.f();
            oldVersion++;
        }
        // Version 3 to 4: the Company class is created only if it is not already there, so running
        // this step again is harmless. Unlike the other steps, this one does not raise oldVersion.
        if (oldVersion == 3) {
            if (!schema.c("Company")) {
                schema.b("Company")
                        .a("companyId", String.class)
                        .a("name", String.class)
                        .a("address", String.class)
                        .a("country", String.class)
                        .a("city", String.class)
                        .a("postalCode", String.class)
                        .a("coordinates", String.class)
                        .a("companyPlan", Integer.class)
                        .a("email", String.class)
                        .a("isShowAds", Integer.class)
                        .a("logoUrl", String.class)
                        .a("isContinuousWordays", Integer.class)
                        .a("isUseServerTime", Integer.class)
                        .a("isForceLocation", Integer.class)
                        .a("timeZone", String.class)
                        .a("comments", int.class)
                        .a("showDocuments", boolean.class)
                        .a("isTelecommuting", int.class)
                        .c("companyId")
                ;
            }
            RealmObjectSchema companySchema = schema.a("Company");
            RealmObjectSchema userSchema = schema.a("User");
            // Company is looked up after it is created, so the link added to User points to a
            // schema that exists.
            if (userSchema != null){
                userSchema.a("company",companySchema);
            }
        }
    }
}

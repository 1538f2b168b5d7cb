/*
 * Realm model for an expense category, stored in the table "Expense" with the integer id as its
 * primary key and the name kept in the column "reason". equals compares records by id alone.
 * toString returns the name, so anything that renders these objects with toString shows the
 * category name.
 */
package es.fenvedor.intratimeroute.model;

import com.google.gson.annotations.SerializedName;

import io.realm.ExpenseRecordRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

@RealmClass(name = "Expense")
public class ExpenseRecord extends RealmObject implements ExpenseRecordRealmProxyInterface {

    @PrimaryKey
    @SerializedName("EXPENSE_ID")
    public Integer id;

    @RealmField(name = "reason")
    @SerializedName("EXPENSE_NAME")
    private String name;

    @SerializedName("EXPENSE_ICON")
    private String icon;

    @RealmField(name = "accountingAccount")
    @SerializedName("EXPENSE_CC")
    private String cc;

    public Integer getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getIcon() {
        return realmGet$icon();
    }

    @Override
    public Integer realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }

    @Override
    public String realmGet$cc() {
        return cc;
    }

    @Override
    public void realmSet$cc(String cc) {
        this.cc = cc;
    }

    /**
     * Records with ids 3 and 3 are equal even if their name, icon or cc differ. If either id is
     * null, the result is false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof ExpenseRecord) {
            ExpenseRecord expenseRecord = (ExpenseRecord) obj;
            if (this.getId() != null && expenseRecord.getId() != null) {
                if (this.getId().equals(expenseRecord.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Returns null, not the text "null", when no name is set.
        return realmGet$name();
    }
}

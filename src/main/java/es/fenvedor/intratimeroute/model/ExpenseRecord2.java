package es.fenvedor.intratimeroute.model;

import android.location.Location;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import es.fenvedor.intratimeroute.util.FormatUtils;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.n;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Realm model for one expense entry; the SerializedName keys map fields to the INOUT_* JSON keys,
 * and fields without a key are local only.
 */
public class ExpenseRecord2 extends RealmObject implements n{
    @SerializedName("INOUT_ID")
    private String           id;
    private String           localId;
    @SerializedName("INOUT_TYPE")
    public  int              type;
    @SerializedName("INOUT_DATE")
    private Date             date;
    @SerializedName("INOUT_COMMENTS")
    private String           comments;
    @SerializedName("INOUT_COORDINATES")
    private String           coordinates;
    private double           latitude;
    private double           longitude;

    private Project project;
    @SerializedName("INOUT_PROJECT_ID")
    private int              projectId;
    @SerializedName("INOUT_PROJECT_NAME")
    private String           projectName;

    private ExpenseRecord concept;
    @SerializedName("INOUT_EXPENSE_ID")
    private int              expenseId;
    @SerializedName("INOUT_EXPENSE_NAME")
    private String           expenseName;

    @SerializedName("INOUT_AMOUNT")
    private String           amount;

    @SerializedName("INOUT_IMAGE_URL")
    private String           imageUrl;

    private String           picPath;

    private boolean          sync;

    /**
     * Proxy instances call J() first so the accessors below go through the managed object instead
     * of the plain fields.
     */
    public ExpenseRecord2() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).J();
        }
    }

    /**
     * Builds an unsynced record with a new local id and type 5, the same action value the
     * migration uses to pick expense rows out of Action.
     */
    public ExpenseRecord2(Date date, String amount, ExpenseRecord concept, Project project, String comments, String picPath, Location location) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).J();
        }
        // The local id is set before any server id exists, so a record created offline can still
        // be found and matched later.
        this.setLocalId(generateLocalId());
        b(false);
        a(date);
        a(5);
        // A null location leaves coordinates null and latitude and longitude at 0.0.
        if (location != null) {
            e(FormatUtils.formatLocation(location));
            a(location.getLatitude());
            b(location.getLongitude());
        }
        // A null project leaves the project link null, projectId at 0 and projectName null.
        if (project != null) {
            a(project);
            b(project.getId());
            f(project.getName());
        }
        // Unlike project and location, concept is dereferenced with no null check, so a null
        // concept throws NullPointerException here.
        a(concept);
        c(concept.getId());
        g(concept.getName());
        h(amount);
        d(comments);
        i(picPath);
    }

    /**
     * The id has the form "<uuid>-expense-record-<millis>", for example
     * "...-expense-record-1700000000000".
     */
    private static String generateLocalId() {
        return String.format("%s-expense-record-%s", UUID.randomUUID().toString(), String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public String r() {
        return this.id;
    }

    @Override
    public void b(String id) {
        this.id = id;
    }

    @Override
    public String s() {
        return this.localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    @Override
    public int t() {
        return this.type;
    }

    @Override
    public void a(int type) {
        this.type = type;
    }

    @Override
    public Date u() {
        return this.date;
    }

    @Override
    public void a(Date date) {
        this.date = date;
    }

    @Override
    public String v() {
        return this.comments;
    }

    @Override
    public void d(String comments) {
        this.comments = comments;
    }

    @Override
    public String w() {
        return this.coordinates;
    }

    @Override
    public void e(String coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public double x() {
        return this.latitude;
    }

    @Override
    public void a(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double y() {
        return this.longitude;
    }

    @Override
    public void b(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public Project z() {
        return this.project;
    }

    @Override
    public void a(Project project) {
        this.project = project;
    }

    @Override
    public int A() {
        return this.projectId;
    }

    @Override
    public void b(int projectId) {
        this.projectId = projectId;
    }

    @Override
    public String B() {
        return this.projectName;
    }

    @Override
    public void f(String projectName) {
        this.projectName = projectName;
    }

    @Override
    public ExpenseRecord C() {
        return this.concept;
    }

    @Override
    public void a(ExpenseRecord concept) {
        this.concept = concept;
    }

    @Override
    public int D() {
        return this.expenseId;
    }

    @Override
    public void c(int expenseId) {
        this.expenseId = expenseId;
    }

    @Override
    public String E() {
        return this.expenseName;
    }

    @Override
    public void g(String expenseName) {
        this.expenseName = expenseName;
    }

    @Override
    public String F() {
        return this.amount;
    }

    @Override
    public void h(String amount) {
        this.amount = amount;
    }

    @Override
    public String G() {
        return this.picPath;
    }

    @Override
    public void i(String picPath) {
        this.picPath = picPath;
    }

    @Override
    public String H() {
        return this.imageUrl;
    }

    @Override
    public void j(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public boolean I() {
        return this.sync;
    }

    @Override
    public void b(boolean sync) {
        this.sync = sync;
    }

    public String getId() {
        return r();
    }

    public void setId(String id) {
        b(id);
    }

    public void setSync(boolean sync) {
        b(sync);
    }

    public String getLocalId() {
        return s();
    }

    public int getType() {
        return t();
    }

    public Date getDate() {
        return u();
    }

    /**
     * The pattern and Locale.US are fixed, so the output does not depend on the device language.
     * Throws if date is null.
     */
    public String getDateTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(getDate());
    }

    /**
     * Day and month names follow the given locale; only the date part is shown.
     */
    public String getLongDate(Locale locale) {
        return new SimpleDateFormat("EEE, d MMM yyyy", locale).format(getDate());
    }

    public String getShortDate(Locale locale) {
        return new SimpleDateFormat("dd/MM/yy", locale).format(getDate());
    }

    public double getLatitude() {
        return x();
    }

    public double getLongitude() {
        return y();
    }

    /**
     * Uses Double.toString, so 0.5 and 1.0 give "0.5,1.0".
     */
    public String getLatLngString() {
        return String.format("%s,%s", getLatitude(), getLongitude());
    }

    public Project getProject() {
        return z();
    }

    public String getProjectName() {
        return B();
    }

    public ExpenseRecord getConcept() {
        return C();
    }

    public String getComments() {
        return v();
    }

    public String getPicPath() {
        return G();
    }

    public boolean isSync() {
        return I();
    }

    public String getAmount() {
        return F();
    }

    public String getExpenseName() {
        return E();
    }

    /**
     * An empty, null or unparsable amount gives 0 rather than an exception, so totals can add
     * records safely. Parsing is the plain BigDecimal form, with a dot as decimal point; "12,5"
     * gives 0.
     */
    public BigDecimal getAmountValue() {
        try {
            return TextUtils.isEmpty(getAmount()) ? new BigDecimal(0) : new BigDecimal(getAmount());
        } catch (Exception e) {
            return new BigDecimal(0);
        }
    }

    /**
     * Two records are equal only when both have the same non-null server id. Unsynced records with
     * a null id equal nothing, not even themselves, and hashCode is not overridden to match.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ExpenseRecord2) {
            ExpenseRecord2 expenseRecord = (ExpenseRecord2) o;
            if (getId() != null && expenseRecord.getId() != null && getId().equals(expenseRecord.getId())) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Stores one expense entry as a Realm object and maps it to JSON through Gson annotations. The
 * full constructor builds a new, unsynced record: it generates a local primary key, sets type 5,
 * and copies the location into a formatted string and raw latitude and longitude. It also links
 * the project and concept and copies their ids and names into flat fields. Each
 * realmGet$/realmSet$ pair implements the proxy interface, and the public getters read through
 * those pairs. The derived getters format the date and coordinates and parse the amount text into
 * a BigDecimal.
 */
package es.fenvedor.intratimeroute.model;

import android.location.Location;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import es.fenvedor.intratimeroute.util.FormatUtils;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;
import io.realm.ExpenseRecord2RealmProxyInterface;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

@RealmClass(name = "ExpenseRecord")
public class ExpenseRecord2 extends RealmObject implements ExpenseRecord2RealmProxyInterface{
    @SerializedName("INOUT_ID")
    private String           id;
    /**
     * This is the primary key, generated on the device by generateLocalId in the full constructor.
     * The separate id field holds the INOUT_ID value and may be null until it is set.
     */
    @PrimaryKey
    private String           localId;
    @RealmField(name = "action")
    @SerializedName("INOUT_TYPE")
    public  int              type;
    @RealmField(name = "createDate")
    @SerializedName("INOUT_DATE")
    private Date             date;
    @RealmField(name = "comment")
    @SerializedName("INOUT_COMMENTS")
    private String           comments;
    @SerializedName("INOUT_COORDINATES")
    private String           coordinates;
    /**
     * Latitude and longitude are set only from a non-null Location in the constructor; otherwise
     * both stay 0.0.
     */
    private double           latitude;
    private double           longitude;

    /**
     * Links to the Project object; projectId and projectName keep flat copies of its id and name,
     * taken at construction.
     */
    private Project project;
    @SerializedName("INOUT_PROJECT_ID")
    private int              projectId;
    @SerializedName("INOUT_PROJECT_NAME")
    private String           projectName;

    /**
     * Links to the concept record; expenseId and expenseName are copied from it in the full
     * constructor.
     */
    private ExpenseRecord concept;
    @RealmField(name = "conceptId")
    @SerializedName("INOUT_EXPENSE_ID")
    private int              expenseId;
    @RealmField(name = "conceptName")
    @SerializedName("INOUT_EXPENSE_NAME")
    private String           expenseName;

    /**
     * The amount is kept as text; getAmountValue parses it on demand.
     */
    @RealmField(name = "amountString")
    @SerializedName("INOUT_AMOUNT")
    private String           amount;

    @RealmField(name = "serverImageUrl")
    @SerializedName("INOUT_IMAGE_URL")
    private String           imageUrl;

    /**
     * This field has no JSON key or column rename; its column is named picPath, as in the
     * migration.
     */
    private String           picPath;

    @RealmField(name = "isSync")
    private boolean          sync;

    public ExpenseRecord2() {
        // A Realm proxy needs its object context injected before any accessor runs; for a plain
        // instance this step is skipped.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
    }

    public ExpenseRecord2(Date date, String amount, ExpenseRecord concept, Project project, String comments, String picPath, Location location) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
        // Every record built here gets a fresh local key and starts unsynced, with type 5. That is
        // the action value the migration uses to pick which Action rows it moves into this table.
        this.setLocalId(generateLocalId());
        realmSet$sync(false);
        realmSet$date(date);
        realmSet$type(5);
        // With a null location, coordinates stays null and latitude and longitude stay 0.0.
        if (location != null) {
            realmSet$coordinates(FormatUtils.formatLocation(location));
            realmSet$latitude(location.getLatitude());
            realmSet$longitude(location.getLongitude());
        }
        // With a null project, the link stays null, projectId is 0 and projectName is null.
        if (project != null) {
            realmSet$project(project);
            realmSet$projectId(project.getId());
            realmSet$projectName(project.getName());
        }
        // Concept is required: its getId and getName are called without a null check, so a null
        // concept throws NullPointerException here.
        realmSet$concept(concept);
        realmSet$expenseId(concept.getId());
        realmSet$expenseName(concept.getName());
        realmSet$amount(amount);
        realmSet$comments(comments);
        realmSet$picPath(picPath);
    }

    /**
     * The result is a random UUID, then "-expense-record-", then the current epoch milliseconds.
     * The UUID keeps each generated key distinct for use as the primary key.
     */
    private static String generateLocalId() {
        return String.format("%s-expense-record-%s", UUID.randomUUID().toString(), String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Each realmGet$/realmSet$ pair reads or writes the field directly. The public getters go
     * through these methods so that a managed proxy's overrides take effect.
     */
    @Override
    public String realmGet$id() {
        return this.id;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public String realmGet$localId() {
        return this.localId;
    }

    /**
     * Writes the key field directly; this class has no realmSet$localId.
     */
    public void setLocalId(String localId) {
        this.localId = localId;
    }

    @Override
    public int realmGet$type() {
        return this.type;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public Date realmGet$date() {
        return this.date;
    }

    @Override
    public void realmSet$date(Date date) {
        this.date = date;
    }

    @Override
    public String realmGet$comments() {
        return this.comments;
    }

    @Override
    public void realmSet$comments(String comments) {
        this.comments = comments;
    }

    @Override
    public String realmGet$coordinates() {
        return this.coordinates;
    }

    @Override
    public void realmSet$coordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public double realmGet$latitude() {
        return this.latitude;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double realmGet$longitude() {
        return this.longitude;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public Project realmGet$project() {
        return this.project;
    }

    @Override
    public void realmSet$project(Project project) {
        this.project = project;
    }

    @Override
    public int realmGet$projectId() {
        return this.projectId;
    }

    @Override
    public void realmSet$projectId(int projectId) {
        this.projectId = projectId;
    }

    @Override
    public String realmGet$projectName() {
        return this.projectName;
    }

    @Override
    public void realmSet$projectName(String projectName) {
        this.projectName = projectName;
    }

    @Override
    public ExpenseRecord realmGet$concept() {
        return this.concept;
    }

    @Override
    public void realmSet$concept(ExpenseRecord concept) {
        this.concept = concept;
    }

    @Override
    public int realmGet$expenseId() {
        return this.expenseId;
    }

    @Override
    public void realmSet$expenseId(int expenseId) {
        this.expenseId = expenseId;
    }

    @Override
    public String realmGet$expenseName() {
        return this.expenseName;
    }

    @Override
    public void realmSet$expenseName(String expenseName) {
        this.expenseName = expenseName;
    }

    @Override
    public String realmGet$amount() {
        return this.amount;
    }

    @Override
    public void realmSet$amount(String amount) {
        this.amount = amount;
    }

    @Override
    public String realmGet$picPath() {
        return this.picPath;
    }

    @Override
    public void realmSet$picPath(String picPath) {
        this.picPath = picPath;
    }

    @Override
    public String realmGet$imageUrl() {
        return this.imageUrl;
    }

    @Override
    public void realmSet$imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public boolean realmGet$sync() {
        return this.sync;
    }

    @Override
    public void realmSet$sync(boolean sync) {
        this.sync = sync;
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public void setSync(boolean sync) {
        realmSet$sync(sync);
    }

    public String getLocalId() {
        return realmGet$localId();
    }

    public int getType() {
        return realmGet$type();
    }

    public Date getDate() {
        return realmGet$date();
    }

    /**
     * Uses a fixed pattern with Locale.US so the output does not change with the device locale.
     * getLongDate and getShortDate instead take the caller's locale for day and month names.
     */
    public String getDateTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(getDate());
    }

    public String getLongDate(Locale locale) {
        return new SimpleDateFormat("EEE, d MMM yyyy", locale).format(getDate());
    }

    public String getShortDate(Locale locale) {
        return new SimpleDateFormat("dd/MM/yy", locale).format(getDate());
    }

    public double getLatitude() {
        return realmGet$latitude();
    }

    public double getLongitude() {
        return realmGet$longitude();
    }

    /**
     * Joins the two doubles with a comma using Double's string form; for example, 40.5 and -3.25
     * give "40.5,-3.25". A record made without a location gives "0.0,0.0".
     */
    public String getLatLngString() {
        return String.format("%s,%s", getLatitude(), getLongitude());
    }

    public Project getProject() {
        return realmGet$project();
    }

    public String getProjectName() {
        return realmGet$projectName();
    }

    public ExpenseRecord getConcept() {
        return realmGet$concept();
    }

    public String getComments() {
        return realmGet$comments();
    }

    public String getPicPath() {
        return realmGet$picPath();
    }

    public boolean isSync() {
        return realmGet$sync();
    }

    public String getAmount() {
        return realmGet$amount();
    }

    public String getExpenseName() {
        return realmGet$expenseName();
    }

    /**
     * A null or empty amount gives 0. Text BigDecimal cannot parse, such as "12,50", throws
     * NumberFormatException, which is caught and also gives 0. Text such as "12.50" gives 12.50.
     */
    public BigDecimal getAmountValue() {
        try {
            return TextUtils.isEmpty(getAmount()) ? new BigDecimal(0) : new BigDecimal(getAmount());
        } catch (Exception e) {
            return new BigDecimal(0);
        }
    }

    /**
     * Equality uses only the id: two records are equal when both ids are non-null and equal. A
     * record with no id yet compares unequal to everything, itself included.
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

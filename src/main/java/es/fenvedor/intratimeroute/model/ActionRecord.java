/*
 * Realm model for a clock-in, clock-out or expense action, stored in the table "Action" and mapped
 * to JSON keys through Gson's @SerializedName. A new instance gets a fresh local key from
 * generateId, done set to false and the current time as its date. The public getters and setters
 * go through the realmGet$/realmSet$ accessors of ActionRecordRealmProxyInterface. Several Java
 * field names differ from their Realm column names, so queries must use the names given in
 * @RealmField. Helpers format the date for display and pick a list icon from the type.
 */
package es.fenvedor.intratimeroute.model;

import com.google.gson.annotations.SerializedName;

import es.fenvedor.intratimeroute.R;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

@RealmClass(name = "Action")
public class ActionRecord extends RealmObject implements io.realm.ActionRecordRealmProxyInterface {

    // Atributos de la BBDD

    // ID de la entrada
    @SerializedName("INOUT_ID")
    public String id;

    // Identificador único generado localmente
    @PrimaryKey
    @RealmField(name = "localId")
    public String uuid;

    // INOUT_TYPE: 0-entrada, 1-salida, 4-gasto
    @RealmField(name = "action")
    @SerializedName("INOUT_TYPE")
    public int type;

    // Fecha del registro
    @RealmField(name = "createDate")
    @SerializedName("INOUT_DATE")
    private Date date;

    // Fecha de sincronización del registro
    private Date syncDate;

    // Comentario y dato extra
    @RealmField(name = "picTaken")
    private String comment;
    /**
     * The comment field above is stored in the column "picTaken", and extra is stored in
     * "comment". A query on "comment" therefore matches extra, not comment.
     */
    @RealmField(name = "comment")
    private String extra;

    // INOUT_COORDINATES: Coordenadas
    @SerializedName("INOUT_COORDINATES")
    private String coordinates;
    /**
     * Latitude and longitude are kept apart from the coordinates string. getCoordinatesText builds
     * its text from these two doubles only.
     */
    private double latitude;
    private double longitude;

    // Accuracy
    private float accuracy;

    // Ubicación
    @RealmField(name = "project")
    private Project location;
    /**
     * location holds a Project in the column "project", and project holds an ExpenseRecord in the
     * column "expense". So getProject returns the expense, and getLocation returns the Project.
     */
    @RealmField(name = "expense")
    private ExpenseRecord project;

    // Estado del registro
    @RealmField(name = "isSync")
    private boolean done;

    // ID del proyecto
    @SerializedName("INOUT_PROJECT_ID")
    private int projectId;

    // Nombre del proyecto
    @SerializedName("INOUT_PROJECT_NAME")
    private String projectName;

    // Getters y setters

    @Override
    public double realmGet$latitude() {
        return latitude;
    }

    @Override
    public double realmGet$longitude() {
        return longitude;
    }

    @Override
    public float realmGet$accuracy() {
        return accuracy;
    }

    @Override
    public Project realmGet$location() {
        return location;
    }

    @Override
    public ExpenseRecord realmGet$project() {
        return project;
    }

    @Override
    public boolean realmGet$done() {
        return done;
    }

    @Override
    public int realmGet$projectId() {
        return projectId;
    }

    @Override
    public String realmGet$projectName() {
        return projectName;
    }

    /**
     * As the no-argument constructor, this also runs when Gson builds an instance. Each record
     * therefore starts with a new uuid, done false and the current date, and any values read
     * afterwards overwrite them.
     */
    public ActionRecord() {
        this.setUuid(generateId());
        realmSet$done(false);

        // Inicializa fecha
        realmSet$date(new Date());
    }

    public String getUuid() {
        return realmGet$uuid();
    }

    public int getType() {
        return realmGet$type();
    }

    public Date getDate() {
        return realmGet$date();
    }

    public String getId() {
        return realmGet$id();
    }

    public double getLatitude() {
        return realmGet$latitude();
    }

    public double getLongitude() {
        return realmGet$longitude();
    }

    public Project getLocation() {
        return realmGet$location();
    }

    public String getComment() {
        return realmGet$comment();
    }

    /**
     * HH is the 24-hour clock, so five past two in the afternoon gives 14:05:00. The default time
     * zone applies, and a null date makes format throw NullPointerException.
     */
    public String formatTime(Locale locale) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", locale);

        return sdf.format(this.getDate());
    }

    /**
     * Gives the day, the month and a two-digit year, separated by slashes, formatted with the
     * caller's locale.
     */
    public String formatDate(Locale locale) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", locale);

        return sdf.format(this.getDate());
    }

    /**
     * Locale.US keeps digits and separators the same on every device. formatTime and formatDate,
     * by contrast, follow the locale they are given.
     */
    public String getDateTimeString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        return sdf.format(this.getDate());
    }

    /**
     * Unlike the other setters, this writes the primary-key field directly instead of calling
     * realmSet$uuid.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setType(int type) {
        realmSet$type(type);
    }

    public void setDate(Date date) {
        realmSet$date(date);
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public void setLatitude(double latitude) {
        realmSet$latitude(latitude);
    }

    public void setLongitude(double longitude) {
        realmSet$longitude(longitude);
    }

    public void setAccuracy(float accuracy) {
        realmSet$accuracy(accuracy);
    }

    public void setLocation(Project location) {
        realmSet$location(location);
    }

    public void setComment(String comment) {
        realmSet$comment(comment);
    }

    public void setSyncDate(Date syncDate) {
        realmSet$syncDate(syncDate);
    }

    public void setCoordinates(String text) {
        realmSet$coordinates(text);
    }

    /**
     * %s prints each double as Double.toString does, so latitude 40.4 and longitude -3.7 give
     * "40.4,-3.7". A record whose position was never set gives "0.0,0.0".
     */
    public String getCoordinatesText() {
        return String.format("%s,%s", this.getLatitude(), this.getLongitude());
    }

    public String getExtra() {
        return realmGet$extra();
    }

    public void setExtra(String text) {
        realmSet$extra(text);
    }

    public boolean isDone() {
        return realmGet$done();
    }

    public void setDone(boolean done) {
        realmSet$done(done);
    }

    /**
     * Returns R.drawable.ok once done is true, and ko otherwise, which includes every newly built
     * record.
     */
    public int getStatusIcon() {
        if (this.isDone()) {
            return R.drawable.ok;
        }
        return R.drawable.ko;
    }

    /**
     * Maps the INOUT_TYPE code to a list icon: 0 for a clock-in, 1 for a clock-out, 4 for an
     * expense.
     */
    public int getIconRes() {
        switch (this.getType()) {
            case 0:
                // Fichaje de entrada
                return R.drawable.icon_in_list;
            case 1:
                // Fichaje de salida
                return R.drawable.icon_out_list;
            case 4:
                // Gasto
                return R.drawable.shop_orange;
            // Any other type, such as 2 or 3, returns -1 instead of a drawable id.
            default:
                return -1;
        }
    }

    public String getCoordinates() {
        return realmGet$coordinates();
    }

    public int getProjectId() {
        return realmGet$projectId();
    }

    public void setProjectId(int projectId) {
        realmSet$projectId(projectId);
    }

    public ExpenseRecord getProject() {
        return realmGet$project();
    }

    @Override
    public void realmSet$project(ExpenseRecord project) {
        this.project = project;
    }

    public String getProjectName() {
        return realmGet$projectName();
    }

    public void setProjectName(String projectName) {
        realmSet$projectName(projectName);
    }

    /**
     * Generamos un identificador único para una fichada basado en: UUID-action-TIMESTAMP
     *
     * @return UUID único
     */
    public static String generateId() {
        // The key is the 36-character UUID text, the literal "-action-" and the current
        // milliseconds since the epoch. The random UUID alone makes a clash very unlikely, and the
        // timestamp records when the key was made.
        return String.format("%s-action-%s", UUID.randomUUID().toString(), String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$uuid() {
        return uuid;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public Date realmGet$date() {
        return date;
    }

    @Override
    public Date realmGet$syncDate() {
        return syncDate;
    }

    @Override
    public String realmGet$comment() {
        return comment;
    }

    @Override
    public String realmGet$extra() {
        return extra;
    }

    @Override
    public String realmGet$coordinates() {
        return coordinates;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$accuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public void realmSet$location(Project location) {
        this.location = location;
    }

    @Override
    public void realmSet$done(boolean done) {
        this.done = done;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public void realmSet$projectId(int projectId) {
        this.projectId = projectId;
    }

    @Override
    public void realmSet$date(Date date) {
        this.date = date;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$syncDate(Date syncDate) {
        this.syncDate = syncDate;
    }

    @Override
    public void realmSet$comment(String comment) {
        this.comment = comment;
    }

    @Override
    public void realmSet$coordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public void realmSet$extra(String extra) {
        this.extra = extra;
    }

    @Override
    public void realmSet$projectName(String projectName) {
        this.projectName = projectName;
    }
}

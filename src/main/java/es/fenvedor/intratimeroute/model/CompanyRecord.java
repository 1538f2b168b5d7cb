/*
 * Realm model for the company settings received as JSON, stored in the table "Company" with
 * companyId as its primary key. Many fields have three different names. For example, location is
 * the Realm column "city" and the JSON key COMPANY_LOCATION. Realm queries need the @RealmField
 * names, while JSON parsing needs the @SerializedName keys. Several flags arrive as Integer or int
 * instead of boolean; only forceLocation has a boolean helper, and the others are reached only
 * through the realmGet$/realmSet$ accessors.
 */
package es.fenvedor.intratimeroute.model;

import com.google.gson.annotations.SerializedName;

import io.realm.CompanyRecordRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

@RealmClass(name = "Company")
public class CompanyRecord extends RealmObject implements CompanyRecordRealmProxyInterface {

    // Atributos
    @PrimaryKey
    @RealmField(name = "companyId")
    @SerializedName("COMPANY_ID")
    private String id;

    @SerializedName("COMPANY_NAME")
    private String name;

    @SerializedName("COMPANY_ADDRESS")
    private String address;

    @SerializedName("COMPANY_COUNTRY")
    private String country;

    @RealmField(name = "city")
    @SerializedName("COMPANY_LOCATION")
    private String location;

    @SerializedName("COMPANY_CP")
    private String postalCode;

    @SerializedName("COMPANY_COORDINATES")
    private String coordinates;

    /**
     * pro, hasAds, continuousWorkdays, useServerTime and forceLocation are Integer fields, so a
     * missing JSON key leaves them null rather than 0.
     */
    @RealmField(name = "companyPlan")
    @SerializedName("COMPANY_PRO")
    private Integer pro;

    @RealmField(name = "email")
    @SerializedName("COMPANY_MAIL")
    private String mail;

    @RealmField(name = "isShowAds")
    @SerializedName("COMPANY_HAS_ADS")
    private Integer hasAds;

    @RealmField(name = "logoUrl")
    @SerializedName("COMPANY_LOGO")
    private String logo;

    @RealmField(name = "isContinuousWordays")
    @SerializedName("COMPANY_CONTINUOUS_WORKDAYS")
    private Integer continuousWorkdays;

    @RealmField(name = "isUseServerTime")
    @SerializedName("COMPANY_USE_SERVER_TIME")
    private Integer useServerTime;

    @RealmField(name = "isForceLocation")
    @SerializedName("COMPANY_FORCE_LOCATION")
    private Integer forceLocation;

    @RealmField(name = "timeZone")
    @SerializedName("COMPANY_TIMEZONE")
    private String timezone;

    /**
     * This is stored in the column "comments" and read from COMPANY_API_COMMENTS. As a primitive
     * int, it is 0 when that key is absent.
     */
    @RealmField(name = "comments")
    @SerializedName("COMPANY_API_COMMENTS")
    private int apiComments;

    @SerializedName("SHOW_DOCUMENTS")
    private boolean showDocuments;

    /**
     * This JSON key is lower case, unlike the other keys, and Gson matches keys case-sensitively.
     */
    @RealmField(name = "isTelecommuting")
    @SerializedName("company_has_telecommuting")
    private int hasTelecommuting;

    public Integer getForceLocation() {
        return realmGet$forceLocation();
    }

    /**
     * Comparing an Integer with an int unboxes it, so a null forceLocation throws
     * NullPointerException. Only the value 1 gives true; 0 or any other number gives false.
     */
    public boolean isForceLocation() {
        return this.getForceLocation() == 1;
    }

    @Override
    public String realmGet$id() {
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
    public String realmGet$address() {
        return address;
    }

    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    @Override
    public String realmGet$country() {
        return country;
    }

    @Override
    public void realmSet$country(String country) {
        this.country = country;
    }

    @Override
    public String realmGet$location() {
        return location;
    }

    @Override
    public void realmSet$location(String location) {
        this.location = location;
    }

    @Override
    public String realmGet$postalCode() {
        return postalCode;
    }

    @Override
    public void realmSet$postalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    @Override
    public String realmGet$coordinates() {
        return coordinates;
    }

    @Override
    public void realmSet$coordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public Integer realmGet$pro() {
        return pro;
    }

    @Override
    public void realmSet$pro(Integer pro) {
        this.pro = pro;
    }

    @Override
    public String realmGet$mail() {
        return mail;
    }

    @Override
    public void realmSet$mail(String mail) {
        this.mail = mail;
    }

    @Override
    public Integer realmGet$hasAds() {
        return hasAds;
    }

    @Override
    public void realmSet$hasAds(Integer hasAds) {
        this.hasAds = hasAds;
    }

    @Override
    public String realmGet$logo() {
        return logo;
    }

    @Override
    public void realmSet$logo(String logo) {
        this.logo = logo;
    }

    @Override
    public Integer realmGet$continuousWorkdays() {
        return continuousWorkdays;
    }

    @Override
    public void realmSet$continuousWorkdays(Integer continuousWorkdays) {
        this.continuousWorkdays = continuousWorkdays;
    }

    @Override
    public Integer realmGet$useServerTime() {
        return useServerTime;
    }

    @Override
    public void realmSet$useServerTime(Integer useServerTime) {
        this.useServerTime = useServerTime;
    }

    @Override
    public Integer realmGet$forceLocation() {
        return forceLocation;
    }

    @Override
    public void realmSet$forceLocation(Integer forceLocation) {
        this.forceLocation = forceLocation;
    }

    @Override
    public String realmGet$timezone() {
        return timezone;
    }

    @Override
    public void realmSet$timezone(String timezone) {
        this.timezone = timezone;
    }

    @Override
    public int realmGet$apiComments() {
        return apiComments;
    }

    @Override
    public void realmSet$apiComments(int apiComments) {
        this.apiComments = apiComments;
    }

    @Override
    public boolean realmGet$showDocuments() {
        return showDocuments;
    }

    @Override
    public void realmSet$showDocuments(boolean showDocuments) {
        this.showDocuments = showDocuments;
    }

    @Override
    public int realmGet$hasTelecommuting() {
        return hasTelecommuting;
    }

    @Override
    public void realmSet$hasTelecommuting(int hasTelecommuting) {
        this.hasTelecommuting = hasTelecommuting;
    }

}

/*
 * Realm model for a client, read from JSON with each field mapped to a CLIENT_ key. Unlike the
 * other model classes here, it declares neither @PrimaryKey nor @RealmClass. The table therefore
 * takes the class name, and Realm does not reject two clients with the same id. All fields are
 * public, and each realmGet$/realmSet$ pair only reads or writes its own field.
 */
package es.fenvedor.intratimeroute.model;

import com.google.gson.annotations.SerializedName;

import io.realm.ClientRecordRealmProxyInterface;
import io.realm.RealmObject;

public class ClientRecord extends RealmObject implements ClientRecordRealmProxyInterface {

    // Atributos
    @SerializedName("CLIENT_ID")
    public Integer id;

    @SerializedName("CLIENT_COMPANY")
    public String company;

    @SerializedName("CLIENT_NAME")
    public String name;

    @SerializedName("CLIENT_COUNTRY")
    public String country;

    @SerializedName("CLIENT_REGION")
    public String region;

    @SerializedName("CLIENT_CITY")
    public String city;

    @SerializedName("CLIENT_ADDRESS")
    public String address;

    @SerializedName("CLIENT_CP")
    public String postalCode;

    /**
     * Coordinates arrive as one string, and this class never splits them into latitude and
     * longitude.
     */
    @SerializedName("CLIENT_COORDINATES")
    public String coordinates;

    @Override
    public Integer realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(Integer id) {
        this.id = id;
    }

    @Override
    public String realmGet$company() {
        return company;
    }

    @Override
    public void realmSet$company(String company) {
        this.company = company;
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
    public String realmGet$country() {
        return country;
    }

    @Override
    public void realmSet$country(String country) {
        this.country = country;
    }

    @Override
    public String realmGet$region() {
        return region;
    }

    @Override
    public void realmSet$region(String region) {
        this.region = region;
    }

    @Override
    public String realmGet$city() {
        return city;
    }

    @Override
    public void realmSet$city(String city) {
        this.city = city;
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
}

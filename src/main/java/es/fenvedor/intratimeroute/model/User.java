/*
 * Realm entity for a user account, keyed by its string id and filled from the USER_* JSON keys,
 * with a link to a company record that migration step 3 adds. Every instance made through the
 * constructor starts with version "1". isLoggedIn treats a non-empty token as logged in.
 * getCompany returns the linked company only while both this user and that company are still valid
 * Realm objects.
 */
package es.fenvedor.intratimeroute.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.UserRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class User extends RealmObject implements UserRealmProxyInterface{
    @PrimaryKey
    @SerializedName("USER_ID")
    public String id;
    @SerializedName("USER_NAME")
    public String name;
    @SerializedName("USER_EMAIL")
    public String email;
    @SerializedName("USER_USERNAME")
    public String username;
    @SerializedName("USER_PASWORD")
    public String password;
    @SerializedName("USER_TOKEN")
    public String token;
    @SerializedName("USER_IMAGE")
    public String imageUrl;
    /**
     * The constructor sets this to "1", and setVersion is its only setter here.
     */
    private String version;
    @SerializedName("company")
    private CompanyRecord company;

    public User() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
        // This runs after the context injection, so every instance made through this constructor
        // has version "1".
        setVersion("1");
    }

    @Override
    public String realmGet$id() {
        return this.id;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public String realmGet$email() {
        return this.email;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public String realmGet$username() {
        return this.username;
    }

    @Override
    public void realmSet$username(String username) {
        this.username = username;
    }

    @Override
    public String realmGet$password() {
        return this.password;
    }

    @Override
    public void realmSet$password(String password) {
        this.password = password;
    }

    @Override
    public String realmGet$token() {
        return this.token;
    }

    @Override
    public void realmSet$token(String token) {
        this.token = token;
    }

    @Override
    public String realmGet$imageUrl() {
        return this.imageUrl;
    }

    @Override
    public void realmSet$imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getToken() {
        return realmGet$token();
    }

    public String getUsername() {
        return realmGet$username();
    }

    /**
     * True when a session token is stored (a non-empty token).
     */
    public boolean isLoggedIn() {
        return getToken() != null && !getToken().isEmpty();
    }

    @Override
    public CompanyRecord realmGet$company() {
        return this.company;
    }

    @Override
    public void realmSet$company(CompanyRecord company) {
        this.company = company;
    }

    public CompanyRecord getCompany() {
        // Returns null instead of the company when no company is linked, or when this user or its
        // company is no longer valid, as happens after deletion or once the Realm is closed.
        // Callers then only need a null check rather than risking access to an invalid object.
        return isValid() && realmGet$company() != null && realmGet$company().isValid() ? realmGet$company() : null;
    }

    @Override
    public String realmGet$version() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}

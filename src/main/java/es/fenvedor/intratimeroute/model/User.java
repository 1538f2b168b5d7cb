package es.fenvedor.intratimeroute.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.at;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model for the signed-in user; the USER_* keys map the JSON fields.
 */
public class User extends RealmObject implements at{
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
    private String version;
    @SerializedName("company")
    private CompanyRecord company;

    /**
     * New users start with version "1", which is stored in Realm alongside the other fields.
     */
    public User() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).J();
        }
        setVersion("1");
    }

    @Override
    public String e() {
        return this.id;
    }

    @Override
    public void b(String id) {
        this.id = id;
    }

    @Override
    public String f() {
        return this.name;
    }

    @Override
    public void c(String name) {
        this.name = name;
    }

    @Override
    public String g() {
        return this.email;
    }

    @Override
    public void d(String email) {
        this.email = email;
    }

    @Override
    public String h() {
        return this.username;
    }

    @Override
    public void e(String username) {
        this.username = username;
    }

    @Override
    public String i() {
        return this.password;
    }

    @Override
    public void f(String password) {
        this.password = password;
    }

    @Override
    public String j() {
        return this.token;
    }

    @Override
    public void g(String token) {
        this.token = token;
    }

    @Override
    public String k() {
        return this.imageUrl;
    }

    @Override
    public void h(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getToken() {
        return j();
    }

    public String getUsername() {
        return h();
    }

    @Override
    public CompanyRecord l() {
        return this.company;
    }

    @Override
    public void a(CompanyRecord company) {
        this.company = company;
    }

    /**
     * Returns the company only when this user and the linked company are both still valid managed
     * objects, and null otherwise, so callers never read a deleted or closed row.
     */
    public CompanyRecord getCompany() {
        return O() && l() != null && l().O() ? l() : null;
    }

    @Override
    public String d() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}

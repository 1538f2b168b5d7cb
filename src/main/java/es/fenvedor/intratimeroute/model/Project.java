package es.fenvedor.intratimeroute.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.z;

/**
 * Realm model for a project; its toString returns the name, so the object can be shown as text
 * directly.
 */
public class Project extends RealmObject implements z{
    @SerializedName("PROJECT_ID")
    public Integer id;
    @SerializedName("PROJECT_NAME")
    public String  name;
    @SerializedName("PROJECT_COMPANY")
    public String  company;
    @SerializedName("client")
    public ClientRecord client;

    public Project() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).J();
        }
    }

    @Override
    public Integer c() {
        return this.id;
    }

    /**
     * Writes the field directly, and setId delegates here.
     */
    public void storeId(Integer id) {
        this.id = id;
    }

    @Override
    public String d() {
        return this.name;
    }

    @Override
    public void b(String name) {
        this.name = name;
    }

    @Override
    public String e() {
        return this.company;
    }

    @Override
    public void c(String company) {
        this.company = company;
    }

    @Override
    public ClientRecord f() {
        return this.client;
    }

    @Override
    public void a(ClientRecord client) {
        this.client = client;
    }

    @Override
    public String toString() {
        return d();
    }

    public Integer getId() {
        return c();
    }

    public void setId(Integer id) {
        storeId(id);
    }

    public String getName() {
        return d();
    }

    public void setName(String name) {
        b(name);
    }

    /**
     * Equality uses the id only, and a null id on either side means not equal, even for the same
     * instance.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Project) {
            Project project = (Project) o;
            if (getId() != null && project.getId() != null && getId().equals(project.getId())) {
                return true;
            }
        }
        return false;
    }
}

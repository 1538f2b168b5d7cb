/*
 * Realm entity for a project, keyed by its integer id and filled from the PROJECT_* JSON keys,
 * with an optional link to a client record. The getters read through the proxy-interface methods.
 * getAddress reaches through the client link, equality uses the id alone, and toString yields the
 * name.
 */
package es.fenvedor.intratimeroute.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;
import io.realm.ProjectRealmProxyInterface;

public class Project extends RealmObject implements ProjectRealmProxyInterface{
    @SerializedName("PROJECT_ID")
    @PrimaryKey
    public Integer id;
    @SerializedName("PROJECT_NAME")
    @RealmField(name = "projectName")
    public String  name;
    @SerializedName("PROJECT_COMPANY")
    public String  company;
    @SerializedName("client")
    public ClientRecord client;

    public Project() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
    }

    @Override
    public Integer realmGet$id() {
        return this.id;
    }

    public void storeId(Integer id) {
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
    public String realmGet$company() {
        return this.company;
    }

    @Override
    public void realmSet$company(String company) {
        this.company = company;
    }

    @Override
    public ClientRecord realmGet$client() {
        return this.client;
    }

    @Override
    public void realmSet$client(ClientRecord client) {
        this.client = client;
    }

    /**
     * Returns the project name, which can be null.
     */
    @Override
    public String toString() {
        return realmGet$name();
    }

    public Integer getId() {
        return realmGet$id();
    }

    public void setId(Integer id) {
        storeId(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    /**
     * The address of the project's client, or null when the project has no client.
     */
    public String getAddress() {
        return realmGet$client() != null ? realmGet$client().realmGet$address() : null;
    }

    /**
     * Two projects are equal only when both ids are non-null and equal; a project with a null id
     * is unequal to everything, itself included.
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

/*
 * Mutable holder for a radio country's id, name and logo, all strings that stay null until their
 * setters run.
 */
package models;

/**
 * A radio country.
 */
public class RadioPack {

    private String id, name, logo;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
}

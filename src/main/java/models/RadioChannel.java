/*
 * Mutable holder for one radio station's id, name, link, logo, country and language, all strings.
 */
package models;

/**
 * A radio station.
 */
public class RadioChannel {

    /**
     * All six stay null until set. No field is checked, so an empty link is stored as it is.
     */
    private String id, name, link, logo, country, language;

    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
}

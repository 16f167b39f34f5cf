/*
 * Mutable bean for one series or season: id, name, logo, thumb, type, parent, main, affich, rate,
 * description and actors, all held as strings.
 */
package models;

/**
 * A series or a season (a "b_ser" entry).
 */
public class SeriesItem {

    /**
     * type, parent and main are stored as plain text. Nothing here decides from them whether an
     * item is a series or a season; that choice belongs to the code reading these values. rate is
     * text too and needs parsing before any numeric use.
     */
    private String id, name, logo, thumb, type, parent, main, affich, rate, description, actors;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getThumb() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getParent() { return parent; }
    public void setParent(String parent) { this.parent = parent; }
    public String getMain() { return main; }
    public void setMain(String main) { this.main = main; }
    public String getAffich() { return affich; }
    public void setAffich(String affich) { this.affich = affich; }
    public String getRate() { return rate; }
    public void setRate(String rate) { this.rate = rate; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getActors() { return actors; }
    public void setActors(String actors) { this.actors = actors; }
}

/*
 * Mutable pair of an id and a display name, both strings that stay null until set.
 */
package models;

/**
 * A movie category.
 */
public class Genre {

    private String id, name;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}

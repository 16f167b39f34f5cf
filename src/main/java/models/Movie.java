/*
 * Mutable bean for one movie: fifteen text fields covering ids, stream, images, trailer and
 * descriptive data, plus the int icon. It can be built empty and filled by setters, or filled at
 * once by the full constructor.
 */
package models;

/**
 * A movie of a VOD pack; icon is the watched badge (0 = none).
 */
public class Movie {

    /**
     * rating, date and dateAdded are kept as text, so sorting or comparing them numerically needs
     * parsing by the caller.
     */
    private String id, name, parentId, channelUrl, genre, description, actors, date, dateAdded, logoUrl, thumbUrl, trailerUrl, rating, language, subtitles;
    private int icon;

    /**
     * Leaves every string null and icon at 0, the no-badge value, so a movie built this way shows
     * no badge until setIcon runs.
     */
    public Movie() {
    }

    /**
     * Takes the sixteen values in field order. Fifteen of them are positional strings, so swapping
     * two, such as logoUrl and thumbUrl, still compiles and stores them crosswise. Nothing is
     * checked, and null is stored as null.
     */
    public Movie(String id, String name, String parentId, String channelUrl, String genre, String description, String actors, String date,
            String dateAdded, String logoUrl, String thumbUrl, String trailerUrl, String rating, String language, String subtitles, int icon) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.channelUrl = channelUrl;
        this.genre = genre;
        this.description = description;
        this.actors = actors;
        this.date = date;
        this.dateAdded = dateAdded;
        this.logoUrl = logoUrl;
        this.thumbUrl = thumbUrl;
        this.trailerUrl = trailerUrl;
        this.rating = rating;
        this.language = language;
        this.subtitles = subtitles;
        this.icon = icon;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public String getChannelUrl() { return channelUrl; }
    public void setChannelUrl(String channelUrl) { this.channelUrl = channelUrl; }
    public String getGenre() { return genre; }
    public void setGenre(String genre) { this.genre = genre; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getActors() { return actors; }
    public void setActors(String actors) { this.actors = actors; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getDateAdded() { return dateAdded; }
    public void setDateAdded(String dateAdded) { this.dateAdded = dateAdded; }
    public String getLogoUrl() { return logoUrl; }
    public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }
    public String getThumbUrl() { return thumbUrl; }
    public void setThumbUrl(String thumbUrl) { this.thumbUrl = thumbUrl; }
    public String getTrailerUrl() { return trailerUrl; }
    public void setTrailerUrl(String trailerUrl) { this.trailerUrl = trailerUrl; }
    public String getRating() { return rating; }
    public void setRating(String rating) { this.rating = rating; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getSubtitles() { return subtitles; }
    public void setSubtitles(String subtitles) { this.subtitles = subtitles; }
    /**
     * Any int is accepted; only 0 has a stated meaning.
     */
    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
}

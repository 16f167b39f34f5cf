/*
 * Mutable bean for one episode, with text fields for identity, parent, ch, description, two dates,
 * images and language. Two ints carry a watched badge and progress, and nothing is validated.
 */
package models;

/**
 * An episode (a "c_ser" entry) with its watched state.
 */
public class EpisodeItem {

    /**
     * All strings start null. date and datea are separate fields, and neither is parsed here.
     */
    private String id, name, parent, ch, genre, desc, actors, date, datea, logo, thumb, lang;
    /**
     * watchedIcon and progress are stored as given, with no range check. A caller that draws a
     * badge or a bar from them must bound the values itself.
     */
    private int watchedIcon, progress;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getParent() { return parent; }
    public void setParent(String parent) { this.parent = parent; }
    public String getCh() { return ch; }
    public void setCh(String ch) { this.ch = ch; }
    public String getGenre() { return genre; }
    public void setGenre(String genre) { this.genre = genre; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getActors() { return actors; }
    public void setActors(String actors) { this.actors = actors; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getDatea() { return datea; }
    public void setDatea(String datea) { this.datea = datea; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getThumb() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }
    public String getLang() { return lang; }
    public void setLang(String lang) { this.lang = lang; }
    public int getWatchedIcon() { return watchedIcon; }
    public void setWatchedIcon(int watchedIcon) { this.watchedIcon = watchedIcon; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
}

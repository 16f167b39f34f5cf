package models;

/**
 * A day that has replay programmes.
 */
public class ReplayPackItem {

    private String date;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}

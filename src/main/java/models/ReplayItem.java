/*
 * Mutable holder for one replay programme's number, title, link, start and end times and date, all
 * strings with no parsing.
 */
package models;

/**
 * One recorded programme offered for replay.
 */
public class ReplayItem {

    /**
     * number is text, not an int. If items are ordered by comparing it as a string, "10" sorts
     * before "9".
     */
    private String number, title, link, startTime, endTime, date;

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}

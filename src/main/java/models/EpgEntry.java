/*
 * Mutable holder for one guide event's channel, guide key, parent, start, end and title, all kept
 * as text.
 */
package models;

/**
 * One guide event as read from the EPG file; times are Unix seconds.
 */
public class EpgEntry {

    /**
     * beginTime and endTime stay strings, so the reader of an entry must turn them into numbers
     * before comparing or ordering events.
     */
    private String channel, epgId, parent, beginTime, endTime, title;

    public void setChannel(String channel) { this.channel = channel; }
    public String getEpgId() { return epgId; }
    public void setEpgId(String epgId) { this.epgId = epgId; }
    public void setParent(String parent) { this.parent = parent; }
    public String getBeginTime() { return beginTime; }
    public void setBeginTime(String beginTime) { this.beginTime = beginTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}

/*
 * Mutable holder for one programme row of a guide list: its title, start and end text, a progress
 * value and a live flag.
 */
package models;

/**
 * One programme of a channel's guide.
 */
public class EpgItem {

    private String index, title, startTime, endTime;
    private int progress;
    /**
     * live defaults to false and progress to 0 until a setter runs; neither is checked against the
     * times.
     */
    private boolean live;

    public void setIndex(String index) { this.index = index; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public boolean isLive() { return live; }
    public void setLive(boolean live) { this.live = live; }
}

/*
 * Mutable bean holding one channel's identity, logo, current and following programme titles and
 * times, its guide key and several flags. Everything is filled through setters and read back
 * through getters, with no checks or conversion.
 */
package models;

/**
 * A live channel of a pack (a "c_iptv" entry) with its current and next programme.
 */
public class ChannelItem2 {

    /**
     * Every value stays text exactly as it was set, and unset fields stay null. The flags kids,
     * sport and locked are not parsed into booleans here, so the code that reads them compares
     * whatever text marks them on or off.
     */
    private String id, name, ch, parent, logo, currentTitle, currentStart, currentEnd, nextTitle, nextStart, nextEnd, epgId, vbb, kids, sport, locked;
    /**
     * Unset numbers default to 0. The live-TV tests expect progress in 0 to 100. They compare
     * lockIcon and favoriteIcon with drawable resource ids such as R.drawable.lock_fully and
     * R.drawable.star_fully, so the icons hold resource ids.
     */
    private int progress, lockIcon, favoriteIcon, replayIcon;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCh() { return ch; }
    public void setCh(String ch) { this.ch = ch; }
    public String getParent() { return parent; }
    public void setParent(String parent) { this.parent = parent; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getCurrentTitle() { return currentTitle; }
    public void setCurrentTitle(String currentTitle) { this.currentTitle = currentTitle; }
    public String getCurrentStart() { return currentStart; }
    public void setCurrentStart(String currentStart) { this.currentStart = currentStart; }
    public String getCurrentEnd() { return currentEnd; }
    public void setCurrentEnd(String currentEnd) { this.currentEnd = currentEnd; }
    /**
     * Nothing clamps progress; any int set is returned unchanged.
     */
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public String getNextTitle() { return nextTitle; }
    public void setNextTitle(String nextTitle) { this.nextTitle = nextTitle; }
    public String getNextStart() { return nextStart; }
    public void setNextStart(String nextStart) { this.nextStart = nextStart; }
    public String getNextEnd() { return nextEnd; }
    public void setNextEnd(String nextEnd) { this.nextEnd = nextEnd; }
    public String getEpgId() { return epgId; }
    public void setEpgId(String epgId) { this.epgId = epgId; }
    public String getVbb() { return vbb; }
    public void setVbb(String vbb) { this.vbb = vbb; }
    public String getKids() { return kids; }
    public void setKids(String kids) { this.kids = kids; }
    public String getSport() { return sport; }
    public void setSport(String sport) { this.sport = sport; }
    public String getLocked() { return locked; }
    public void setLocked(String locked) { this.locked = locked; }
    public int getLockIcon() { return lockIcon; }
    public void setLockIcon(int lockIcon) { this.lockIcon = lockIcon; }
    public int getFavoriteIcon() { return favoriteIcon; }
    public void setFavoriteIcon(int favoriteIcon) { this.favoriteIcon = favoriteIcon; }
    public int getReplayIcon() { return replayIcon; }
    public void setReplayIcon(int replayIcon) { this.replayIcon = replayIcon; }
}

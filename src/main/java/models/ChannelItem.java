/*
 * Plain data holder for one channel pack. It has only getters and setters and no logic.
 */
package models;

/**
 * A pack of live channels (a "b_iptv" entry).
 */
public class ChannelItem {

    /**
     * The same names and order as DatabaseHelper.PACK_COLUMNS, so the getters line up with the
     * arguments of addPackToHome and addPackToLock.
     */
    private String id, name, logo, type, parent, kids, sport, locked;
    /**
     * Each stays 0 until its setter is called.
     */
    private int lockIcon, homeIcon, switchIcon;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getParent() { return parent; }
    public void setParent(String parent) { this.parent = parent; }
    public String getKids() { return kids; }
    public void setKids(String kids) { this.kids = kids; }
    public String getSport() { return sport; }
    public void setSport(String sport) { this.sport = sport; }
    public String getLocked() { return locked; }
    public void setLocked(String locked) { this.locked = locked; }
    public int getLockIcon() { return lockIcon; }
    public void setLockIcon(int lockIcon) { this.lockIcon = lockIcon; }
    public int getHomeIcon() { return homeIcon; }
    public void setHomeIcon(int homeIcon) { this.homeIcon = homeIcon; }
    public int getSwitchIcon() { return switchIcon; }
    public void setSwitchIcon(int switchIcon) { this.switchIcon = switchIcon; }
}

/*
 * Serializable record of one game: type, coat, fees, times, address, join counts, the current
 * user's join state and role, the hosting team, and share settings.
 */
package com.renvaria.youqiuti.bean;

import java.io.Serializable;

public class GameBean implements Serializable {
    public int id;
    public int type;
    public String typeName;
    public String name;
    public String parter;
    public int coat;
    public String coatName;
    public String rule;
    public String feeType;
    /**
     * Boxed, so fee can be null, while the int counts default to 0.
     */
    public Integer fee;
    public String startTime;
    public String deadline;
    public String address;
    public String deadTime;
    public int joinCount;
    public int joinState;
    public int needCount;
    public String coatPath;
    /**
     * A new bean starts with joinRole 4, isCancel 0, isShare 0 and isTeamMemberJoin 1, and keeps
     * these if nothing overwrites them.
     */
    public int joinRole = 4;
    public int isCancel=0;
    public int masterTeamId;
    public String masterTeamName;
    public int isShare=0;
    public String shareUrl;
    public int isTeamMemberJoin = 1;
    public String teamAvatar;
}

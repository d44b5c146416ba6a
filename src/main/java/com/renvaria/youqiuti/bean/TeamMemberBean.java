/*
 * Serializable record of one team membership, linking teamId to userId with a role id and name,
 * plus the user's display details and importUserId.
 */
package com.renvaria.youqiuti.bean;

import java.io.Serializable;

public class TeamMemberBean implements Serializable {
    public int id;
    public int teamId;
    public int userId;
    public int roleId;
    public String roleName;
    public String createDate;
    public String teamName;
    public String userName;
    public String avatar;
    public String version;
    public String phone;
    public int importUserId;
}

/*
 * Serializable record of a team: creator, counts, address, introduction, avatar and state, plus an
 * optional second user.
 */
package com.renvaria.youqiuti.bean;

import java.io.Serializable;

public class TeamBean implements Serializable {
    public int id;
    public String name;
    public int count;
    public int createUserId;
    public String createUser;
    public String createDate;
    public String address;
    public String introduce;
    public String nickName;
    public String avatar;
    public int state;
    /**
     * Boxed, so it stays null when no second user is set, unlike the int ids, which default to 0.
     */
    public Integer secondUserId;
    public String secondUser;
    public String setDate;
}

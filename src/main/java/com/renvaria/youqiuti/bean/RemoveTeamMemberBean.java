/*
 * Pair of id strings, importUserId and userId, naming a member for removal.
 */
package com.renvaria.youqiuti.bean;

public class RemoveTeamMemberBean {
    public String importUserId;
    public String userId;
}

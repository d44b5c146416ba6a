/*
 * Serializable team detail: the caller's role, the team record and its member list.
 */
package com.renvaria.youqiuti.bean;

import java.io.Serializable;
import java.util.List;

public class TeamDetailBean implements Serializable {
    public int role;
    public TeamBean team;
    public List<TeamMemberBean> members;
}

/*
 * Serializable grouping of game members into three lists: unJoin, join and holiday. Each list
 * starts empty, never null.
 */
package com.renvaria.youqiuti.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MatchMember  implements Serializable {
    public List<JoinMemerBean> unJoin = new ArrayList<>();
    public List<JoinMemerBean> join = new ArrayList<>();
    public List<JoinMemerBean> holiday = new ArrayList<>();
}

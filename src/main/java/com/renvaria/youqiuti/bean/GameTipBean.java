/*
 * Serializable notice about a game, naming its team, parter and type, with tip text and push time.
 */
package com.renvaria.youqiuti.bean;

import java.io.Serializable;

public class GameTipBean implements Serializable {
    public String tipString;
    public int gameId;
    public String teamAvatar;
    public String teamName;
    public String parterName;
    public String typeName;
    public String pushTime;
}

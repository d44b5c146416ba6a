/*
 * Pairs an int flag with the TeamBean it refers to.
 */
package com.renvaria.youqiuti.bean;

public class TeamResult {
    public int flag;
    public TeamBean team;
}

/*
 * Logged-in user's profile; the string fields default to empty rather than null.
 */
package com.renvaria.youqiuti.bean;

public class LoginInfo {
    public int id;
    public String phone ="";
    public String name="";
    public int state;
    public String createDate;
    public String avatar="";
    public String nickName="";
}

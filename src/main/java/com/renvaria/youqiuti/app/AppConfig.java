/*
 * Defines the SharedPreferences keys for the stored login fields; AppContext repeats the same
 * literals, so any rename must change both.
 */
package com.renvaria.youqiuti.app;

public class AppConfig {
    public final static String USERNAME = "user_name";
    public final static String PASSWORD = "password";
    public final static String AUTOLOGIN = "auto_login";
    public final static String NICKNAME = "nick_name";
    public final static String USERID = "user_id";
    public final static String AVATOR = "user_avator";

}

/*
 * Full user account record, including email, password field, state and a Date createDate, unlike
 * the string dates elsewhere.
 */
package com.renvaria.youqiuti.bean;

import java.util.Date;

public class UserBean {
    public int id;
    public String nickName;
    public Date createDate;
    public String email;
    public String pwd;
    public int state;
    public String phone;
    public String name;
    public String avatar;
}

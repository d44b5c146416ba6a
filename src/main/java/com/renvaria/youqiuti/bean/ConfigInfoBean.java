/*
 * Serializable record of one configuration entry, with id, name, type, value and path.
 */
package com.renvaria.youqiuti.bean;

import java.io.Serializable;

public class ConfigInfoBean implements Serializable {
    public int id;
    public String name;
    public String createDate;
    public int type;
    public String value;
    public String path;
    /**
     * Boxed, so unlike the int fields it stays null when not supplied.
     */
    public Integer isDouble;
}

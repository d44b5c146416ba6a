/*
 * Serializable contact entry holding only a nick name and phone.
 */
package com.renvaria.youqiuti.bean;

import java.io.Serializable;

public class SimpleContact implements Serializable {
    public String nickName;
    public String phone;
}

/*
 * Serializable summary of one member: user id, nick name, phone and avatar.
 */
package com.renvaria.youqiuti.bean;

import java.io.Serializable;

public class JoinMemerBean  implements Serializable {
    public int userId;
    public String nickName;
    public String phone;
    public String avatar;
}

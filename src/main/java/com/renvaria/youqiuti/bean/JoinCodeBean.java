/*
 * Serializable pair holding a team join code and its URL.
 */
package com.renvaria.youqiuti.bean;

import java.io.Serializable;

public class JoinCodeBean  implements Serializable {
    public String joinCode;
    public String url;
}

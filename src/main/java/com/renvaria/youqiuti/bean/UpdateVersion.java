/*
 * Version-check response adding status, apkurl and version; status starts false and both strings
 * start empty.
 */
package com.renvaria.youqiuti.bean;

public class UpdateVersion extends ResultInfo {
    public boolean status = false;
    public String apkurl = "";
    public String version = "";
}

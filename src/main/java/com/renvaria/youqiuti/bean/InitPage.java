/*
 * Plain holder for one image entry, with url and num strings.
 */
package com.renvaria.youqiuti.bean;

public class InitPage {
    public String url;
    public String num;
}

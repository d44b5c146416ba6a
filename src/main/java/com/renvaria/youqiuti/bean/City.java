package com.renvaria.youqiuti.bean;

import java.io.Serializable;

/**
 * A city picked in ActivitySelectCitys, returned to the caller as the "city" extra.
 */
public class City implements Serializable {
    private String province;
    private String city;

    public City(String province, String city) {
        this.province = province;
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}

package com.renvaria.youqiuti.bean;

/**
 * A phone contact shown by ContactAdapter. The pinyin fields are upper case: allFristPY holds the
 * initial of every character, allPY the full pinyin and firstPY the section letter ("#" when the
 * name does not start with a letter). checkStatus: 0 not ticked, 1 already in the team, 2 ticked,
 * 3 the "no contact found" placeholder.
 */
public class ContactBean {
    private String name;
    private String phone;
    private String allFristPY;
    private String allPY;
    private String firstPY;
    private int checkStatus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAllFristPY() {
        return allFristPY;
    }

    public void setAllFristPY(String allFristPY) {
        this.allFristPY = allFristPY;
    }

    public String getAllPY() {
        return allPY;
    }

    public void setAllPY(String allPY) {
        this.allPY = allPY;
    }

    public String getFirstPY() {
        return firstPY;
    }

    public void setFirstPY(String firstPY) {
        this.firstPY = firstPY;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }
}

/*
 * Holds the profile of the user whose space is shown; read-only, and camelCase field names, unlike
 * the snake_case beans, must match the source keys.
 */
package com.ixronor.partner.usercenter.bean;

/**
 * TA的空间：用户信息
 */
public class UserSpaceInfoBean {
    private String userHeadPortrait;
    private String userName;
    private String city;
    private String userSex;
    private String myBirthday;

    public String getUserHeadPortrait() {
        return userHeadPortrait;
    }

    public String getUserName() {
        return userName;
    }

    public String getCity() {
        return city;
    }

    public String getUserSex() {
        return userSex;
    }

    public String getMyBirthday() {
        return myBirthday;
    }
}

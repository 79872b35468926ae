/*
 * Read-only holder whose field names follow the keys of the WeChat user-info reply; sex is kept as
 * a raw integer. No setters are provided.
 */
package com.ixronor.partner.login.bean;

/**
 * 微信用户信息（/sns/userinfo 的返回）
 */
public class WechatBean {
    private String openid;
    private String unionid;
    private String nickname;
    private int sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}

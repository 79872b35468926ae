/*
 * Holds a share target as an integer type code and a URL string; the type reads 0 and the URL null
 * until set.
 */
package com.ixronor.partner.main.bean;

/**
 * 描述：分享
 */
public class SharesBean {

    private int share_address_type;
    private String share_address_url;

    public int getShare_address_type() {
        return share_address_type;
    }

    public void setShare_address_type(int share_address_type) {
        this.share_address_type = share_address_type;
    }

    public String getShare_address_url() {
        return share_address_url;
    }

    public void setShare_address_url(String share_address_url) {
        this.share_address_url = share_address_url;
    }
}

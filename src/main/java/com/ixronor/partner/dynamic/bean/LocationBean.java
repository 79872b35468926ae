/*
 * Holds a city and two address strings behind getters and setters. The two-argument constructor
 * fills the address name and detail but leaves city null, and the no-argument constructor leaves
 * all three null.
 */
package com.ixronor.partner.dynamic.bean;

public class LocationBean {
    public LocationBean() {
    }

    public LocationBean(String addressName, String addressDetailName) {
        this.addressName = addressName;
        this.addressDetailName = addressDetailName;
    }

    private String city;
    private String addressName;
    private String addressDetailName;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getAddressDetailName() {
        return addressDetailName;
    }

    public void setAddressDetailName(String addressDetailName) {
        this.addressDetailName = addressDetailName;
    }
}

/*
 * Plain holder with no checks: all three fields start null and keep whatever strings the setters
 * receive.
 */
package com.ixronor.partner.blinddate.bean;

/**
 * 筛选的其他选项：显示名称，提交时的参数名和参数值
 */
public class SelectionOtherBean {

    private String name;
    private String key;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

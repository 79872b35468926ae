/*
 * One configuration pair. Both parts are kept as strings, matching the Map<String, String> shape
 * of AppConfig.systemConfig, so numeric values must be parsed by the reader.
 */
package com.ixronor.partner.main.bean;

/**
 * 描述：系统配置项（sys_key 对应 sys_value）
 */
public class SysConfigBean {

    private String sys_key;
    private String sys_value;

    public String getSys_key() {
        return sys_key;
    }

    public void setSys_key(String sys_key) {
        this.sys_key = sys_key;
    }

    public String getSys_value() {
        return sys_value;
    }

    public void setSys_value(String sys_value) {
        this.sys_value = sys_value;
    }
}

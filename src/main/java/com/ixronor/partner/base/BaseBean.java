package com.ixronor.partner.base;

/**
 * Every backend answer: code "0" ok, "2" login expired, "3" refused; data is the payload.
 */
public class BaseBean<T> {

    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

package com.ixronor.partner.main.bean;

public class BindInvateBean {

    /**
     * bindingType :
     *  绑定类型：
     *  1、未绑定；
     *  2、已经绑定微信；
     *  3、已经绑定手机号；
     *  4、已经绑定邀请码；
     *  5、已经绑定微信和手机号；
     *  6、已经绑定微信和邀请码；
     *  7、已经绑定手机号和邀请码；
     *  8、已经绑定微信和手机号和邀请码；
     */

    private int bindingType;

    public int getBindingType() {
        return bindingType;
    }

    public void setBindingType(int bindingType) {
        this.bindingType = bindingType;
    }
}

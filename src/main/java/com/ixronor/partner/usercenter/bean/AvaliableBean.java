/*
 * Holds one wallet summary and two pages of detail rows, one for income and one for expenditure,
 * reusing the wallet type from UserInfoBean and the page type from CollectBean; each accessor only
 * stores or returns the reference it is given.
 */
package com.ixronor.partner.usercenter.bean;

public class AvaliableBean {
    private UserInfoBean.MyWallet myWallet;
    /**
     * This field has the same type as the expenditure field, so only the field used tells the two
     * pages apart.
     */
    private CollectBean.CollectInformation incomeInformation;
    private CollectBean.CollectInformation expenditureInformation;

    public UserInfoBean.MyWallet getMyWallet() {
        return myWallet;
    }

    public void setMyWallet(UserInfoBean.MyWallet myWallet) {
        this.myWallet = myWallet;
    }

    public CollectBean.CollectInformation getIncomeInformation() {
        return incomeInformation;
    }

    public void setIncomeInformation(CollectBean.CollectInformation incomeInformation) {
        this.incomeInformation = incomeInformation;
    }

    public CollectBean.CollectInformation getExpenditureInformation() {
        return expenditureInformation;
    }

    public void setExpenditureInformation(CollectBean.CollectInformation expenditureInformation) {
        this.expenditureInformation = expenditureInformation;
    }
}

/*
 * Carries a wallet summary together with one page of wallet detail rows, and AvaliableBean also
 * uses the nested page type for its income and expenditure pages. Every accessor stores or returns
 * the reference it receives, so a list passed to setMyWalletDetails stays shared with the caller
 * and any later change to it shows through the getter.
 */
package com.ixronor.partner.usercenter.bean;

import java.util.List;

public class CollectBean {
    private UserInfoBean.MyWallet myWallet;
    private CollectInformation collectInformation;

    public UserInfoBean.MyWallet getMyWallet() {
        return myWallet;
    }

    public void setMyWallet(UserInfoBean.MyWallet myWallet) {
        this.myWallet = myWallet;
    }

    public CollectInformation getCollectInformation() {
        return collectInformation;
    }

    public void setCollectInformation(CollectInformation collectInformation) {
        this.collectInformation = collectInformation;
    }

    /**
     * One page of detail rows; pageTotal is a string here, whereas PersonalPhotoBean keeps its
     * pageTotal as an int.
     */
    public static class CollectInformation {
        private String pageTotal;
        private List<MyWalletDetails> myWalletDetails;

        public String getPageTotal() {
            return pageTotal;
        }

        public void setPageTotal(String pageTotal) {
            this.pageTotal = pageTotal;
        }

        public List<MyWalletDetails> getMyWalletDetails() {
            return myWalletDetails;
        }

        public void setMyWalletDetails(List<MyWalletDetails> myWalletDetails) {
            this.myWalletDetails = myWalletDetails;
        }
    }

    /**
     * One detail row; establish_time is a long that defaults to 0 and purchase_time is a string
     * that defaults to null, and nothing here converts between them.
     */
    public static class MyWalletDetails {
        private String wallet_explain;
        private String price;
        private long establish_time;
        private String purchase_time;

        public String getWallet_explain() {
            return wallet_explain;
        }

        public void setWallet_explain(String wallet_explain) {
            this.wallet_explain = wallet_explain;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public long getEstablish_time() {
            return establish_time;
        }

        public void setEstablish_time(long establish_time) {
            this.establish_time = establish_time;
        }

        public String getPurchase_time() {
            return purchase_time;
        }

        public void setPurchase_time(String purchase_time) {
            this.purchase_time = purchase_time;
        }
    }
}

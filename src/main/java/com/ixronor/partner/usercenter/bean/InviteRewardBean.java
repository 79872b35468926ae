/*
 * Carries one set of invitation data: a count, a code, a link with two int dimensions, a list of
 * invited users and a page of detail rows. Its nested CollectInformation and MyWalletDetails are
 * separate types from the same-named ones in CollectBean, and each adds fields. An instance of one
 * therefore cannot be passed where the other is expected without copying it field by field. As in
 * the other beans, each accessor only stores or returns a value or reference, with no checks.
 */
package com.ixronor.partner.usercenter.bean;

import java.util.List;

public class InviteRewardBean {
    /**
     * This is kept apart from the size of invitationUser and nothing here ties the two together,
     * so a count of 0 can sit beside a non-empty list.
     */
    private int invitationUserCount;
    private String invite_reward_url;
    private String invitationCode;
    /**
     * This is null until set, so code that iterates it needs a null check when the list was never
     * supplied.
     */
    private List<InvitationUser> invitationUser;
    private CollectInformation collectInformation;
    /**
     * The getter and setter names copy the field names exactly, underscores included, so a rename
     * must change the field and both accessors together.
     */
    private int invite_reward_url_high;
    private int invite_reward_url_wide;

    public int getInvitationUserCount() {
        return invitationUserCount;
    }

    public void setInvitationUserCount(int invitationUserCount) {
        this.invitationUserCount = invitationUserCount;
    }

    public int getInvite_reward_url_high() {
        return invite_reward_url_high;
    }

    public void setInvite_reward_url_high(int invite_reward_url_high) {
        this.invite_reward_url_high = invite_reward_url_high;
    }

    public int getInvite_reward_url_wide() {
        return invite_reward_url_wide;
    }

    public void setInvite_reward_url_wide(int invite_reward_url_wide) {
        this.invite_reward_url_wide = invite_reward_url_wide;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public String getInvite_reward_url() {
        return invite_reward_url;
    }

    public void setInvite_reward_url(String invite_reward_url) {
        this.invite_reward_url = invite_reward_url;
    }

    /**
     * Returns the stored list itself, so changes made through the result alter this bean.
     */
    public List<InvitationUser> getInvitationUser() {
        return invitationUser;
    }

    public void setInvitationUser(List<InvitationUser> invitationUser) {
        this.invitationUser = invitationUser;
    }

    public CollectInformation getCollectInformation() {
        return collectInformation;
    }

    public void setCollectInformation(CollectInformation collectInformation) {
        this.collectInformation = collectInformation;
    }
    /**
     * One invited user; int fields such as whether_get, whether_read and whether_lead hold
     * whatever codes the caller sets, with no range check, and read 0 when never set.
     */
    public static class InvitationUser{
        private String user_head_portrait;
        private String user_name;
        /**
         * This is a long, unlike the string purchase_time in the detail rows, and it reads 0 when
         * never set.
         */
        private long establish_time;
        /**
         * The amount is a string, and its type is kept in a separate int field just below.
         */
        private String obtained_red_envelopes;
        private int obtained_red_envelopes_type;
        private int whether_get;
        private int invitation_id;
        private int user_id;
        private int whether_read;
        private int whether_lead;

        public String getObtained_red_envelopes() {
            return obtained_red_envelopes;
        }

        public void setObtained_red_envelopes(String obtained_red_envelopes) {
            this.obtained_red_envelopes = obtained_red_envelopes;
        }

        public int getObtained_red_envelopes_type() {
            return obtained_red_envelopes_type;
        }

        public void setObtained_red_envelopes_type(int obtained_red_envelopes_type) {
            this.obtained_red_envelopes_type = obtained_red_envelopes_type;
        }

        public int getWhether_get() {
            return whether_get;
        }

        public void setWhether_get(int whether_get) {
            this.whether_get = whether_get;
        }

        public int getInvitation_id() {
            return invitation_id;
        }

        public void setInvitation_id(int invitation_id) {
            this.invitation_id = invitation_id;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public int getWhether_read() {
            return whether_read;
        }

        public void setWhether_read(int whether_read) {
            this.whether_read = whether_read;
        }

        public int getWhether_lead() {
            return whether_lead;
        }

        public void setWhether_lead(int whether_lead) {
            this.whether_lead = whether_lead;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getUser_head_portrait() {
            return user_head_portrait;
        }

        public void setUser_head_portrait(String user_head_portrait) {
            this.user_head_portrait = user_head_portrait;
        }

        public long getEstablish_time() {
            return establish_time;
        }

        public void setEstablish_time(long establish_time) {
            this.establish_time = establish_time;
        }
    }
    /**
     * Same shape as CollectBean.CollectInformation plus an int count; count and pageTotal are
     * independent values and neither is derived from the length of the list.
     */
    public static class CollectInformation {
        private String pageTotal;
        private List<MyWalletDetails> myWalletDetails;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        /**
         * This field is declared after its accessors, which has no effect on how they behave in
         * Java; it defaults to 0.
         */
        private int count;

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
     * Same four fields as CollectBean.MyWalletDetails plus the user_name and user_head_portrait
     * strings, which stay null unless set.
     */
    public static class MyWalletDetails {
        private String wallet_explain;
        private String price;
        private long establish_time;
        private String purchase_time;
        private String user_name;
        private String user_head_portrait;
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

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getUser_head_portrait() {
            return user_head_portrait;
        }

        public void setUser_head_portrait(String user_head_portrait) {
            this.user_head_portrait = user_head_portrait;
        }

        public String getPurchase_time() {
            return purchase_time;
        }

        public void setPurchase_time(String purchase_time) {
            this.purchase_time = purchase_time;
        }
    }
}

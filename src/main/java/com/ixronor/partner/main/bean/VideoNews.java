/*
 * Models one page of news items: a list of News entries plus page-level strings for start time,
 * page total and a see value. Each News entry carries text fields, counts kept as strings, a
 * creation time as a long, and nested lists of cover strings, FragmentUrl media pieces and
 * NewsBanner images. The class and every nested class implement Serializable, so a whole VideoNews
 * graph can be written with standard Java serialization; a reachable nested class without it would
 * make that write fail. Accessors store and return references directly, with no copying or null
 * checks.
 */
package com.ixronor.partner.main.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：视频新闻列表
 */
public class VideoNews implements Serializable {


    /**
     * news : [{"news_id":"0","news_type":"","news_title":"","news_plate":"","user_head_portrait":"","user_name":"","establish_time":0,"seeCount":"","commentCount":"","shareCount":"","fragmentTypeList":"","newsCover":"","fragmentUrl":[{"fragment_url":"","fragment_url_high":"","fragment_url_wide":"","video_length":0,"fileCover":"","fragment_file_id":""}],"newsBanner":[{"news_id":"","banner_url_high":"","banner_url":"","banner_compress_url_high":"","banner_compress_url":"","banner_url_wide":"","banner_compress_url_wide":""}],"fragmentTextDescribeList":""}]
     */

    private ArrayList<News> news;

    /**
     * Returns the start time as a raw string; nothing here parses it, so its format is whatever
     * the setter received.
     */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    private String startTime;
    /**
     * Page total is kept as a String, not a number, so a caller that pages must parse it and
     * handle null or non-numeric text itself.
     */
    private  String pageTotal;
    /**
     * Stored and returned unchanged; null until setSee is called.
     */
    private String see;

    public String getSee() {
        return see;
    }

    public void setSee(String see) {
        this.see = see;
    }

    /**
     * Returns the live list, so adding or removing entries through it changes this object's
     * contents.
     */
    public ArrayList<News> getNews() {
        return news;
    }

    /**
     * Replaces the whole list reference; entries of the previous list are not merged in.
     */
    public void setNews(ArrayList<News> news) {
        this.news = news;
    }

    /**
     * One news entry; its field names mirror the keys in the sample JSON above.
     */
    public static class News implements Serializable {
        /**
         * news_id : 0
         * news_type :
         * news_title :
         * news_plate :
         * user_head_portrait :
         * user_name :
         * establish_time : 0
         * seeCount :
         * commentCount :
         * shareCount :
         * fragmentTypeList :
         * newsCover :
         * fragmentUrl : [{"fragment_url":"","fragment_url_high":"","fragment_url_wide":"","video_length":0,"fileCover":"","fragment_file_id":""}]
         * newsBanner : [{"news_id":"","banner_url_high":"","banner_url":"","banner_compress_url_high":"","banner_compress_url":"","banner_url_wide":"","banner_compress_url_wide":""}]
         * fragmentTextDescribeList :
         */

        private String news_id;
        /**
         * Held as an int, unlike the String news_id, so it reads 0 when unset.
         */
        private int news_type;
        private String news_title;
        private String news_plate;
        private String user_head_portrait;
        private String user_name;
        /**
         * A long that reads 0 when unset, matching the 0 in the sample above.
         */
        private long establish_time;
        /**
         * seeCount, commentCount and shareCount are strings, so they can hold text as given and
         * are null rather than 0 when unset.
         */
        private String seeCount;
        private String commentCount;
        private String shareCount;
        /**
         * The list fields start as null, not empty, so callers must check before iterating.
         */
        private List<String> fragmentTypeList;
        private List<String> newsCover;
        /**
         * Media pieces of the entry; each element is a FragmentUrl with its own URLs, length and
         * id.
         */
        private List<FragmentUrl> fragmentUrl;
        /**
         * Banner images; each NewsBanner carries a news_id of its own as a String.
         */
        private List<NewsBanner> newsBanner;
        private List<String> fragmentTextDescribeList;

        public List<String> getFragmentTypeList() {
            return fragmentTypeList;
        }

        public void setFragmentTypeList(List<String> fragmentTypeList) {
            this.fragmentTypeList = fragmentTypeList;
        }

        public List<String> getFragmentTextDescribeList() {
            return fragmentTextDescribeList;
        }

        public void setFragmentTextDescribeList(List<String> fragmentTextDescribeList) {
            this.fragmentTextDescribeList = fragmentTextDescribeList;
        }

        public String getCommentCount() {
            return commentCount;
        }

        public void setCommentCount(String commentCount) {
            this.commentCount = commentCount;
        }

        public String getShareCount() {
            return shareCount;
        }

        public void setShareCount(String shareCount) {
            this.shareCount = shareCount;
        }

        public String getUser_head_portrait() {
            return user_head_portrait;
        }

        public void setUser_head_portrait(String user_head_portrait) {
            this.user_head_portrait = user_head_portrait;
        }

        public List<FragmentUrl> getFragmentUrl() {
            return fragmentUrl;
        }

        public void setFragmentUrl(List<FragmentUrl> fragmentUrl) {
            this.fragmentUrl = fragmentUrl;
        }

        public List<String> getNewsCover() {
            return newsCover;
        }

        public void setNewsCover(List<String> newsCover) {
            this.newsCover = newsCover;
        }

        public String getNews_id() {
            return news_id;
        }

        public void setNews_id(String news_id) {
            this.news_id = news_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public List<NewsBanner> getNewsBanner() {
            return newsBanner;
        }

        public void setNewsBanner(List<NewsBanner> newsBanner) {
            this.newsBanner = newsBanner;
        }

        public String getNews_plate() {
            return news_plate;
        }

        public void setNews_plate(String news_plate) {
            this.news_plate = news_plate;
        }

        public long getEstablish_time() {
            return establish_time;
        }

        public void setEstablish_time(long establish_time) {
            this.establish_time = establish_time;
        }

        public String getSeeCount() {
            return seeCount;
        }

        public void setSeeCount(String seeCount) {
            this.seeCount = seeCount;
        }

        public String getNews_title() {
            return news_title;
        }

        public void setNews_title(String news_title) {
            this.news_title = news_title;
        }

        public int getNews_type() {
            return news_type;
        }

        public void setNews_type(int news_type) {
            this.news_type = news_type;
        }
    }

    /**
     * Describes one media fragment with a base URL plus high and wide variants, a cover string and
     * a length.
     */
    public static class FragmentUrl implements Serializable {
        /**
         * fragment_url :
         * fragment_url_high :
         * fragment_url_wide :
         * video_length : 0
         * fileCover :
         * fragment_file_id :
         */

        private String fragment_url;
        private String fragment_url_high;
        private String fragment_url_wide;
        /**
         * An int that reads 0 until set, as in the sample.
         */
        private int video_length;
        private String fileCover;
        /**
         * Kept as an int; getFragment_file_id returns 0 until set.
         */
        private int fragment_file_id;

        public int getVideo_length() {
            return video_length;
        }

        public void setVideo_length(int video_length) {
            this.video_length = video_length;
        }

        public String getFragment_url_high() {
            return fragment_url_high;
        }

        public void setFragment_url_high(String fragment_url_high) {
            this.fragment_url_high = fragment_url_high;
        }

        public String getFragment_url_wide() {
            return fragment_url_wide;
        }

        public void setFragment_url_wide(String fragment_url_wide) {
            this.fragment_url_wide = fragment_url_wide;
        }

        public String getFragment_url() {
            return fragment_url;
        }

        public void setFragment_url(String fragment_url) {
            this.fragment_url = fragment_url;
        }

        public String getFileCover() {
            return fileCover;
        }

        public void setFileCover(String fileCover) {
            this.fileCover = fileCover;
        }

        public int getFragment_file_id() {
            return fragment_file_id;
        }

        public void setFragment_file_id(int fragment_file_id) {
            this.fragment_file_id = fragment_file_id;
        }
    }

    /**
     * Holds one banner image in original and compressed forms, each with plain, high and wide URL
     * variants, seven strings in all counting news_id.
     */
    public static class NewsBanner implements Serializable{
        /**
         * news_id :
         * banner_url_high :
         * banner_url :
         * banner_compress_url_high :
         * banner_compress_url :
         * banner_url_wide :
         * banner_compress_url_wide :
         */

        private String news_id;
        private String banner_url_high;
        private String banner_url;
        private String banner_compress_url_high;
        private String banner_compress_url;
        private String banner_url_wide;
        private String banner_compress_url_wide;

        public String getNews_id() {
            return news_id;
        }

        public void setNews_id(String news_id) {
            this.news_id = news_id;
        }

        public String getBanner_url() {
            return banner_url;
        }

        public void setBanner_url(String banner_url) {
            this.banner_url = banner_url;
        }

        public String getBanner_url_high() {
            return banner_url_high;
        }

        public void setBanner_url_high(String banner_url_high) {
            this.banner_url_high = banner_url_high;
        }

        public String getBanner_compress_url() {
            return banner_compress_url;
        }

        public void setBanner_compress_url(String banner_compress_url) {
            this.banner_compress_url = banner_compress_url;
        }

        public String getBanner_compress_url_high() {
            return banner_compress_url_high;
        }

        public void setBanner_compress_url_high(String banner_compress_url_high) {
            this.banner_compress_url_high = banner_compress_url_high;
        }

        public String getBanner_compress_url_wide() {
            return banner_compress_url_wide;
        }

        public void setBanner_compress_url_wide(String banner_compress_url_wide) {
            this.banner_compress_url_wide = banner_compress_url_wide;
        }

        public String getBanner_url_wide() {
            return banner_url_wide;
        }

        public void setBanner_url_wide(String banner_url_wide) {
            this.banner_url_wide = banner_url_wide;
        }
    }

    /**
     * Returns the raw page total string; any numeric use needs parsing by the caller.
     */
    public String getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(String pageTotal) {
        this.pageTotal = pageTotal;
    }
}

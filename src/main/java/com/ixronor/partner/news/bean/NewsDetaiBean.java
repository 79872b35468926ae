/*
 * Plain data holder for one news item's detail: a single header record, a list of comment entries
 * and a list of content fragments, where each fragment carries its own list of media files. The
 * outer class and its four nested static classes only store values through getters and setters,
 * with no checks, defaults or copying. Lists are kept and handed back by reference, so changes a
 * caller makes to a returned list show up in this object. Object fields stay null and numeric
 * fields stay 0 until a setter is called.
 */
package com.ixronor.partner.news.bean;

import java.util.List;

public class NewsDetaiBean {

    /**
     * Header record for the item; null until setNewsDetails is called, so readers must check it
     * before use.
     */
    private NewsDetails newsDetails;

    /**
     * Comment entries in list order; the list passed to the setter is stored as is, not copied.
     */
    private List<NewsAttribute> newsAttribute;
    /**
     * Body of the item as an ordered list of fragments, each of which holds its own FragmentFile
     * list, giving a two-level nesting.
     */
    private List<NewsFragment> newsFragment;


    public NewsDetails getNewsDetails() {
        return newsDetails;
    }

    public void setNewsDetails(NewsDetails newsDetails) {
        this.newsDetails = newsDetails;
    }

    public List<NewsAttribute> getNewsAttribute() {
        return newsAttribute;
    }

    public void setNewsAttribute(List<NewsAttribute> newsAttribute) {
        this.newsAttribute = newsAttribute;
    }

    public List<NewsFragment> getNewsFragment() {
        return newsFragment;
    }

    public void setNewsFragment(List<NewsFragment> newsFragment) {
        this.newsFragment = newsFragment;
    }

    /**
     * Header fields of the item: id, author name and avatar, a creation time, title and type, all
     * held as given.
     */
    public static class NewsDetails {
        private String news_id;
        private String user_name;
        private String user_head_portrait;
        /**
         * Held as a primitive long, so an unset time reads as 0 rather than null.
         */
        private long establish_time;
        private String news_title;
        /**
         * Kept as a String, unlike the int type codes in NewsAttribute and FragmentFile.
         */
        private String news_type;

        public String getUser_head_portrait() {
            return user_head_portrait;
        }

        public void setUser_head_portrait(String user_head_portrait) {
            this.user_head_portrait = user_head_portrait;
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


        public long getEstablish_time() {
            return establish_time;
        }

        public void setEstablish_time(long establish_time) {
            this.establish_time = establish_time;
        }

        public String getNews_title() {
            return news_title;
        }

        public void setNews_title(String news_title) {
            this.news_title = news_title;
        }

        public String getNews_type() {
            return news_type;
        }

        public void setNews_type(String news_type) {
            this.news_type = news_type;
        }
    }

    //    评论
    public static class NewsAttribute {
        /**
         * One comment entry: author name and avatar, time, text, an int type code and a voice
         * length.
         */
        private String user_name;
        private long establish_time; //发表时间
        private String comment_content; //评论内容
        /**
         * Int code whose meaning is set by whoever reads it; this class neither limits nor checks
         * its range.
         */
        private int comment_type;
        private String user_head_portrait;
        /**
         * Primitive int, so it reads as 0 when the field was never set.
         */
        private int voice_length;


        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public long getEstablish_time() {
            return establish_time;
        }

        public void setEstablish_time(long establish_time) {
            this.establish_time = establish_time;
        }

        public String getComment_content() {
            return comment_content;
        }

        public void setComment_content(String comment_content) {
            this.comment_content = comment_content;
        }

        public int getComment_type() {
            return comment_type;
        }

        public void setComment_type(int comment_type) {
            this.comment_type = comment_type;
        }

        public String getUser_head_portrait() {
            return user_head_portrait;
        }

        public void setUser_head_portrait(String user_head_portrait) {
            this.user_head_portrait = user_head_portrait;
        }

        public int getVoice_length() {
            return voice_length;
        }

        public void setVoice_length(int voice_length) {
            this.voice_length = voice_length;
        }
    }


    /**
     * One block of the item's body: a describing text, a numeric id and the media files that
     * belong to it.
     */
    public static class NewsFragment {

        private String fragment_text_describe;
        /**
         * An int here, while the header's news_id is a String.
         */
        private int news_fragment_id;
        /**
         * The one field in this class named in camelCase; its getter and setter follow that name,
         * not the underscore style of the others.
         */
        private List<FragmentFile> fragmentFile;

        public String getFragment_text_describe() {
            return fragment_text_describe;
        }

        public void setFragment_text_describe(String fragment_text_describe) {
            this.fragment_text_describe = fragment_text_describe;
        }

        public int getNews_fragment_id() {
            return news_fragment_id;
        }

        public void setNews_fragment_id(int news_fragment_id) {
            this.news_fragment_id = news_fragment_id;
        }

        public List<FragmentFile> getFragmentFile() {
            return fragmentFile;
        }

        public void setFragmentFile(List<FragmentFile> fragmentFile) {
            this.fragmentFile = fragmentFile;
        }
    }

    /**
     * One media file inside a fragment: id, cover, address, type code and pixel-like height and
     * width.
     */
    public static class FragmentFile {

        private int fragment_file_id;
        /**
         * Named in camelCase, while the other fields of this class use underscores.
         */
        private String fileCover;
        private String fragment_url;
        private int fragment_type;
        /**
         * Height and width are plain ints that read as 0 when absent; nothing here enforces
         * positive values.
         */
        private int fragment_url_high;
        private int fragment_url_wide;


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

        public int getFragment_type() {
            return fragment_type;
        }

        public void setFragment_type(int fragment_type) {
            this.fragment_type = fragment_type;
        }

        public int getFragment_url_high() {
            return fragment_url_high;
        }

        public void setFragment_url_high(int fragment_url_high) {
            this.fragment_url_high = fragment_url_high;
        }

        public int getFragment_url_wide() {
            return fragment_url_wide;
        }

        public void setFragment_url_wide(int fragment_url_wide) {
            this.fragment_url_wide = fragment_url_wide;
        }

        public String getFragment_url() {
            return fragment_url;
        }

        public void setFragment_url(String fragment_url) {
            this.fragment_url = fragment_url;
        }
    }
}

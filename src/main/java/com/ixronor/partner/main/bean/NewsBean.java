/*
 * Groups four VideoNews objects in one Serializable bean, one each for video news, image-text
 * news, all news and activities, alongside an integer reType and timestamp and red-envelope
 * fields. Each getter returns the stored reference itself, so changing a returned VideoNews
 * changes the one this bean holds.
 */
package com.ixronor.partner.main.bean;

import java.io.Serializable;

public class NewsBean implements Serializable{

//    预留 0
//            视频新闻 1
//            固定图文新闻 2
//            全图新闻 3
//            活动新闻 4
//            视频活动 5
//
    private long current_time;
    private long establish_time;
    private long start_time;


    /**
     * Plain int with no range check; it reads 0 until setReType is called, and any value set is
     * returned unchanged.
     */
    private int reType;
    private int red_envelopes_id;
    private int red_envelopes_rob_type;

    public int getReType() {
        return reType;
    }

    public void setReType(int reType) {
        this.reType = reType;
    }

    public VideoNews getImageTextNews() {
        return imageTextNews;
    }

    public void setImageTextNews(VideoNews imageTextNews) {
        this.imageTextNews = imageTextNews;
    }

    public VideoNews getAllNews() {
        return allNews;
    }

    public void setAllNews(VideoNews allNews) {
        this.allNews = allNews;
    }

    private VideoNews imageTextNews;

    private VideoNews allNews;

    public VideoNews getActivity() {
        return activity;
    }

    public void setActivity(VideoNews activity) {
        this.activity = activity;
    }

    private VideoNews activity;

    public VideoNews getVideoNews() {
        return videoNews;
    }

    public void setVideoNews(VideoNews videoNews) {
        this.videoNews = videoNews;
    }

    private VideoNews videoNews;
}

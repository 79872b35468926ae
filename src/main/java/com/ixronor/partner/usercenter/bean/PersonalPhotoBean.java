/*
 * Holds one page of album entries with paging counters and an upload allowance. The list is typed
 * as ArrayList in the field and in both accessors, so setUserAlbumList accepts only an ArrayList,
 * not any List, and getUserAlbumList returns the same instance that was set. All counters are ints
 * that default to 0, and no method checks or relates them.
 */
package com.ixronor.partner.usercenter.bean;

import java.util.ArrayList;

public class PersonalPhotoBean {
    /**
     * count, pageTotal and canUploadNum are stored independently and none is computed from the
     * list size, so a page holding 3 entries can report whatever count the caller set.
     */
    private int count;
    private int pageTotal;
    private int canUploadNum;
    /**
     * This is kept as a string while each entry's establish_time is a long, so comparing them
     * needs a conversion that this class does not provide.
     */
    private String startTime;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    public int getCanUploadNum() {
        return canUploadNum;
    }

    public void setCanUploadNum(int canUploadNum) {
        this.canUploadNum = canUploadNum;
    }

    public ArrayList<UserAlbumList> getUserAlbumList() {
        return userAlbumList;
    }

    public void setUserAlbumList(ArrayList<UserAlbumList> userAlbumList) {
        this.userAlbumList = userAlbumList;
    }

    /**
     * This field is declared below the accessors that use it, which is legal in Java; it is null
     * until set.
     */
    private ArrayList<UserAlbumList> userAlbumList;
    /**
     * One album entry; the wide, high and video length fields are plain ints with no unit or range
     * enforced, and album_file_type and album_type are separate int fields that nothing here
     * links.
     */
    public static class UserAlbumList {

        private String album_file_cover;
        private int album_file_video_length;
        private int album_file_wide;
        private int album_file_high;
        private int album_file_type;
        private int user_album_id;
        private long establish_time;
        private int user_id;
        private int album_type;
        private String album_file_url;

        public String getAlbum_file_cover() {
            return album_file_cover;
        }

        public void setAlbum_file_cover(String album_file_cover) {
            this.album_file_cover = album_file_cover;
        }

        public int getAlbum_file_video_length() {
            return album_file_video_length;
        }

        public void setAlbum_file_video_length(int album_file_video_length) {
            this.album_file_video_length = album_file_video_length;
        }

        public int getAlbum_file_wide() {
            return album_file_wide;
        }

        public void setAlbum_file_wide(int album_file_wide) {
            this.album_file_wide = album_file_wide;
        }

        public int getAlbum_file_high() {
            return album_file_high;
        }

        public void setAlbum_file_high(int album_file_high) {
            this.album_file_high = album_file_high;
        }

        public int getAlbum_file_type() {
            return album_file_type;
        }

        public void setAlbum_file_type(int album_file_type) {
            this.album_file_type = album_file_type;
        }

        public int getUser_album_id() {
            return user_album_id;
        }

        public void setUser_album_id(int user_album_id) {
            this.user_album_id = user_album_id;
        }

        public long getEstablish_time() {
            return establish_time;
        }

        public void setEstablish_time(long establish_time) {
            this.establish_time = establish_time;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public int getAlbum_type() {
            return album_type;
        }

        public void setAlbum_type(int album_type) {
            this.album_type = album_type;
        }

        public String getAlbum_file_url() {
            return album_file_url;
        }

        public void setAlbum_file_url(String album_file_url) {
            this.album_file_url = album_file_url;
        }
    }
}

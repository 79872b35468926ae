/*
 * Process-wide static fields shared across screens, with no locking and no saving, so every value
 * is lost when the process ends. Start-up code fills some of them again, such as the login flag,
 * the city data and the device id.
 */
package com.ixronor.partner.config;

import com.ixronor.partner.Utiils.VoicePlayer;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.main.bean.NoticeCountBean;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.util.Map;

/**
 * The app's shared settings and state. The backend address defaults to the
 * "partner.baseUrl" setting (a system property), which points at this machine.
 */
public class AppConfig {

    /**
     * Read once when the class loads; setting the system property later changes nothing unless
     * baseUrl is assigned again.
     */
    public static String baseUrl = System.getProperty("partner.baseUrl", "http://127.0.0.1:8889/");

    public static String wxAppId = "wx0000000000000000";
    public static IWXAPI wxApi;
    public static Tencent tencentApi;

    public static BaseActivity currentActivity;
    /**
     * RecruitmentAdapter sets this to the clip it last started playing.
     */
    public static VoicePlayer playingVoice;

    public static NoticeCountBean noticeCount;
    public static Map<Integer, String> shareUrls;
    public static Map<String, String> systemConfig;
    public static String cityData;
    public static String androidId;

    /**
     * Both coordinates start at -1 until a location is stored.
     */
    public static double latitude = -1;
    public static double longitude = -1;
    public static String locatedCity = "";
    public static String locatedCityFullName;
    public static String locatedPoiName;
    public static String locatedDistrict;
    public static String locatedProvince;
    public static String wechatAuthCode;

    /**
     * Set at start-up from whether a saved login was found.
     */
    public static boolean isLoggedIn;
    public static boolean wechatPayStarted;
    public static boolean isFirstRun = true;
    public static boolean seekingsChanged;
    public static boolean wechatPayAnswered;

    public static int aliasSequence = 1;
    public static int wechatAuthFrom;
    public static int currentTab;
    public static int shareType;
    public static double minWithdrawAmount;
}

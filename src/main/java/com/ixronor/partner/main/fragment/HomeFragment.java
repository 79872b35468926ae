/*
 * Builds the app's home screen: an auto-scrolling banner of news items, up to five
 * server-configured content sections, shortcut tiles, a location label with live weather, and a
 * province/city picker popup. initData starts the banner, system-config and entry-switch requests,
 * starts location or restores a saved city, and parses the bundled city JSON into the lists and
 * maps the picker reads. Every network call runs on the io scheduler and reports on the main
 * thread, where its callback fills fields and views. The location listener, the saved "location"
 * config and the picker feed city names into queryWeather, whose asynchronous result writes the
 * weather label. Show and resume events re-request notice counts, and showing the fragment again
 * also rebuilds the sections.
 */
package com.ixronor.partner.main.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.AppContextUtils;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DarkModeUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ShareUtils;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseFragment;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.blinddate.activity.BlindDateActivity;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.healthcare.bean.CommodityBean;
import com.ixronor.partner.healthcare.bean.CommodityBean.Commodity;
import com.ixronor.partner.main.activity.CommodiyActivity;
import com.ixronor.partner.main.activity.DoctorActivity;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.main.activity.NewsActivity;
import com.ixronor.partner.main.activity.VideoActivity;
import com.ixronor.partner.main.adapter.CommodityPagerAdapter;
import com.ixronor.partner.main.adapter.DynamicPagerAdapter;
import com.ixronor.partner.main.adapter.NewsPagerAdapter;
import com.ixronor.partner.main.adapter.VideoPagerAdapter;
import com.ixronor.partner.main.bean.DynamicListBean;
import com.ixronor.partner.main.bean.NoticeCountBean;
import com.ixronor.partner.main.bean.SysConfigBean;
import com.ixronor.partner.main.bean.VideoNews;
import com.ixronor.partner.main.bean.VideoNews.News;
import com.ixronor.partner.news.activity.PhotoNewsDetailActivity;
import com.ixronor.partner.notice.activity.NoticeActivity;
import com.ixronor.partner.order.adapter.CityAdapter;
import com.ixronor.partner.order.bean.CityListBean;
import com.ixronor.partner.order.bean.CityListBean.Citys;
import com.ixronor.partner.order.bean.CityListBean.Province;
import com.ixronor.partner.order.bean.CityListBean.Regions;
import com.ixronor.partner.parcel.ParcelActivity;
import com.ixronor.partner.parcel.ParcelDetailActivity;
import com.ixronor.partner.parcel.bean.ParcelBean;
import com.ixronor.partner.usercenter.activity.InviteRewardActivity;
import com.ixronor.partner.view.CircleTopImageView;
import com.ixronor.partner.view.LazyScrollView;
import com.umeng.analytics.MobclickAgent;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as the click listener for the shortcut tiles and the picker's radio tabs, and as the AMap
 * weather search listener, so onClick and onWeatherLiveSearched handle events from several
 * sources.
 */
public class HomeFragment extends BaseFragment implements OnClickListener, WeatherSearch.OnWeatherSearchListener {
    /**
     * City name shown at the top; written by initData from the saved config, by the location
     * listener while following the device, and by the picker.
     */
    public TextView locationText;
    private View rootView;
    private ViewPager bannerPager;
    private LinearLayout scanningLinear, oldDateLayout, getMoneyLayout, healthLayout;
    private ImageView redParcelImage, datePickImage;
    private LazyScrollView scrollView;
    private FrameLayout activityFrame;
    /**
     * Number of banner items, recorded when the indicators are rebuilt.
     */
    private int bannerCount;
    private RadioGroup indicatorGroup;
    /**
     * One indicator per banner item; the auto-scroll handler and the page listener both pick the
     * checked one by taking the virtual page position modulo the item count.
     */
    private RadioButton[] indicatorButtons;
    private ImageView doctorRedDot, blindDateRedDot;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<News> newsList = new ArrayList<>(), videoList = new ArrayList<>();
    private ArrayList<News> bannerNewsList = new ArrayList<>(), healthNewsList = new ArrayList<>();
    private List<Commodity> commodityList = new ArrayList<>();
    /**
     * Read by showVideoSection: while it is empty, the video request carries see=no.
     */
    private String see;

    /**
     * Whether dark status bar icons are applied, so the scroll listener calls DarkModeUtils only
     * when scrollY crosses the threshold, not on every scroll event.
     */
    private Boolean statusBarDark = false;
    /**
     * Message 1 advances the banner one page and re-posts itself after 3000 ms, so once initBanner
     * posts the first message the loop keeps running until onDestroy removes pending messages.
     */
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Example with three items: current page 7 moves to page 8 and indicator 8 % 3
                    // = 2 is checked; onPageSelected sets the same indicator again.
                    int index = bannerPager.getCurrentItem();
                    bannerPager.setCurrentItem(index + 1);
                    indicatorButtons[(index + 1) % indicatorButtons.length].setChecked(true);
                    autoScrollHandler.sendEmptyMessageDelayed(1, 3000);
                    break;
            }
            // Passing the message on to the base class keeps the normal Handler dispatch after the
            // switch.
            super.dispatchMessage(msg);
        }
    };

    /**
     * Five fixed section slots; showSections uses each config entry's position in sysConfigList as
     * the slot index, so the entry order from the server decides which slot shows which content.
     */
    private LinearLayout[] sectionLayouts = new LinearLayout[5];
    private TextView[] sectionTitles = new TextView[5];
    private TextView[] sectionDescriptions = new TextView[5];
    private ViewPager[] sectionPagers = new ViewPager[5];

    /**
     * True when the saved "location" config is "1", meaning the label follows the device location;
     * the location listener only writes the label and queries weather while this is true.
     */
    public Boolean isLocating = false;//实时定位的boolean值

    /**
     * Inflates fragment_main, binds the views, registers this fragment for tile clicks, and
     * installs the scroll listener; no data is requested here, that happens in initData.
     */
    @Override
    public View createView() {
        rootView = View.inflate(getContext(), R.layout.fragment_main, null);
        scrollView = (LazyScrollView) rootView.findViewById(R.id.scrollview);
        bannerPager = (ViewPager) rootView.findViewById(R.id.recycle_viewpager);
        redParcelImage = (ImageView) rootView.findViewById(R.id.redparcel_img);
        activityFrame = (FrameLayout) rootView.findViewById(R.id.activity_framelayout);
        scanningLinear = (LinearLayout) rootView.findViewById(R.id.scanning_linear);
        getMoneyLayout = (LinearLayout) rootView.findViewById(R.id.getmoney_linear);
        healthLayout = (LinearLayout) rootView.findViewById(R.id.health_linear);
        indicatorGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        doctorRedDot = (ImageView) rootView.findViewById(R.id.doctor_red);
        blindDateRedDot = (ImageView) rootView.findViewById(R.id.blinddate_red);
        locationText = (TextView) rootView.findViewById(R.id.location);
        oldDateLayout = (LinearLayout) rootView.findViewById(R.id.olddate);
        weatherText = (TextView) rootView.findViewById(R.id.weather);
        datePickImage = (ImageView) rootView.findViewById(R.id.datepick);
        scanningLinear.setOnClickListener(this);
        getMoneyLayout.setOnClickListener(this);
        healthLayout.setOnClickListener(this);
        oldDateLayout.setOnClickListener(this);
        datePickImage.setOnClickListener(this);
        // Must run before showSections, which indexes the section arrays filled here.
        initSectionViews();
        scrollView.setOnScrollListener(new LazyScrollView.ScrollListener() {
            @Override
            public void onScrollStopped() {
            }

            @Override
            public void onScrolling() {
            }

            @Override
            public void onScrollChanged2(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // scrollY is in pixels; crossing 590 downward applies dark icons once, e.g. going
                // from 580 to 600 applies them and scrolling back to 500 clears them.
                if (scrollY >= 590) {
                    if (!statusBarDark) {
                        DarkModeUtils.setDarkStatusBarIcons(getActivity().getWindow());
                        statusBarDark = true;
                    }
                } else {
                    if (statusBarDark) {
                        DarkModeUtils.clearDarkStatusBarIcons(getActivity().getWindow());
                        statusBarDark = false;
                    }
                }
            }
        });

        // The location label opens the city picker popup.
        initLocationClick();
        return rootView;
    }

    /**
     * Fills the four section arrays in the same order, so slot i always pairs main_linear(i+1)
     * with main_type(i+1), main_decription(i+1) and view_pager(i+1).
     */
    private void initSectionViews() {
        sectionLayouts[0] = (LinearLayout) rootView.findViewById(R.id.main_linear1);
        sectionLayouts[1] = (LinearLayout) rootView.findViewById(R.id.main_linear2);
        sectionLayouts[2] = (LinearLayout) rootView.findViewById(R.id.main_linear3);
        sectionLayouts[3] = (LinearLayout) rootView.findViewById(R.id.main_linear4);
        sectionLayouts[4] = (LinearLayout) rootView.findViewById(R.id.main_linear5);

        sectionTitles[0] = (TextView) rootView.findViewById(R.id.main_type1);
        sectionTitles[1] = (TextView) rootView.findViewById(R.id.main_type2);
        sectionTitles[2] = (TextView) rootView.findViewById(R.id.main_type3);
        sectionTitles[3] = (TextView) rootView.findViewById(R.id.main_type4);
        sectionTitles[4] = (TextView) rootView.findViewById(R.id.main_type5);

        sectionDescriptions[0] = (TextView) rootView.findViewById(R.id.main_decription1);
        sectionDescriptions[1] = (TextView) rootView.findViewById(R.id.main_decription2);
        sectionDescriptions[2] = (TextView) rootView.findViewById(R.id.main_decription3);
        sectionDescriptions[3] = (TextView) rootView.findViewById(R.id.main_decription4);
        sectionDescriptions[4] = (TextView) rootView.findViewById(R.id.main_decription5);

        sectionPagers[0] = (ViewPager) rootView.findViewById(R.id.view_pager1);
        sectionPagers[1] = (ViewPager) rootView.findViewById(R.id.view_pager2);
        sectionPagers[2] = (ViewPager) rootView.findViewById(R.id.view_pager3);
        sectionPagers[3] = (ViewPager) rootView.findViewById(R.id.view_pager4);
        sectionPagers[4] = (ViewPager) rootView.findViewById(R.id.view_pager5);
    }

    /**
     * Clears and rebuilds one radio button per banner item and checks the first; with an empty or
     * null list the group is left empty and indicatorButtons keeps its previous value.
     * requestBanner calls it before initBanner so the indicators exist before auto-scroll or page
     * changes touch them.
     */
    private void initIndicators() {
        indicatorGroup.removeAllViews();
        if (bannerNewsList != null && bannerNewsList.size() > 0) {
            bannerCount = bannerNewsList.size();
            indicatorButtons = new RadioButton[bannerCount];
            for (int i = 0; i < indicatorButtons.length; i++) {
                indicatorButtons[i] = new RadioButton(getContext());
                // Each indicator is a 40 by 8 pixel bar with 10 pixel side margins; the
                // transparent button drawable leaves only the selector background to show the
                // checked state.
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(40, 8);
                params.setMargins(10, 0, 10, 0);
                indicatorButtons[i].setLayoutParams(params);
                indicatorButtons[i].setButtonDrawable(android.R.color.transparent);
                indicatorButtons[i].setBackgroundResource(R.drawable.selector_radiobtn);
                indicatorGroup.addView(indicatorButtons[i]);
            }
            // 默认选择第一个
            indicatorButtons[0].setChecked(true);
        }
    }

    private void initLocationClick() {
        locationText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCityPopup();
            }
        });
    }

    /**
     * Creates two rows of card views, one view per banner item in each row, and an empty bitmap
     * slot per item. A single item gets a one-page adapter; several items get a virtually endless
     * adapter plus the auto-scroll loop.
     */
    private void initBanner() {
        cardViews = new View[2][];
        cardViews[0] = new View[bannerNewsList.size()];
        cardViews[1] = new View[bannerNewsList.size()];
        for (int j = 0; j < cardViews.length; j++) {
            for (int i = 0; i < cardViews[j].length; i++) {
                cardViews[j][i] = View.inflate(getContext(), R.layout.trading_card_item, null);
            }
        }
        // Holds the last image Glide delivered for each banner item, so a click can pass a
        // compressed copy to the detail screen.
        bitmaps = new Bitmap[bannerNewsList.size()];
        if (bannerNewsList.size() == 1) {
            bannerPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return 1;
                }

                @Override
                public boolean isViewFromObject(View view, Object o) {
                    return view == o;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // With a count of 1 the position is 0, so this removes cardViews[0][0], the
                    // one view this adapter uses.
                    container.removeView(cardViews[position][0]);
                }

                @Override
                public Object instantiateItem(ViewGroup container, final int position) {
                    View view = cardViews[0][0];
                    final CircleTopImageView imageView = (CircleTopImageView) view.findViewById(R.id.rootview);
                    // The first banner image of the only item is loaded as a bitmap,
                    // center-cropped, and kept in bannerBitmap for the click handler.
                    Glide.with(getContext())
                            .load(bannerNewsList.get(0).getNewsBanner().get(0).getBanner_compress_url()).asBitmap()
                            .centerCrop().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                            bannerBitmap = resource;
                            imageView.setImageBitmap(resource);
                        }
                    });
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), PhotoNewsDetailActivity.class);
                            // Position is always 0 here because the adapter reports one page.
                            intent.putExtra("news_id", bannerNewsList.get(position).getNews_id());
                            intent.putExtra("sharetype", 1);
                            // The bitmap extra is attached only after the image has loaded; it is
                            // JPEG-compressed at quality 30 to keep the Intent payload small.
                            if (bannerBitmap != null) {
                                ByteArrayOutputStream byteoutputStream = new ByteArrayOutputStream();
                                bannerBitmap.compress(Bitmap.CompressFormat.JPEG, 30, byteoutputStream);
                                intent.putExtra("bitmap", byteoutputStream.toByteArray());
                            }
                            startActivity(intent);
                        }
                    });
                    container.addView(view);
                    return view;
                }
            });
        } else {
            bannerPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    // Integer.MAX_VALUE pages let the pager keep advancing; each virtual position
                    // is mapped back onto the real items with modulo arithmetic.
                    return Integer.MAX_VALUE;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // Same mapping as instantiateItem, so the view removed is the one that was
                    // added for this position.
                    container.removeView(cardViews[(position / bannerNewsList.size()) % 2][position % bannerNewsList.size()]);
                }

                @Override
                public Object instantiateItem(ViewGroup container, final int position) {
                    // Column is position % size and row is (position / size) % 2, so neighbouring
                    // cycles use different view objects. Example with three items: position 2 maps
                    // to row 0, column 2, and position 5 to row 1, column 2, so both can be
                    // attached at once.
                    View view = cardViews[(position / bannerNewsList.size()) % 2][position % bannerNewsList.size()];
                    final CircleTopImageView imageView = (CircleTopImageView) view.findViewById(R.id.rootview);
                    Glide.with(getContext())
                            .load(bannerNewsList.get(position % bannerNewsList.size()).getNewsBanner().get(0).getBanner_compress_url()).asBitmap()
                            .centerCrop().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                            // Cached per real item, not per virtual page, so any page showing that
                            // item can reuse the loaded image.
                            bitmaps[position % bannerNewsList.size()] = resource;
                            imageView.setImageBitmap(resource);
                        }
                    });

                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), PhotoNewsDetailActivity.class);
                            intent.putExtra("news_id", bannerNewsList.get(position % bannerNewsList.size()).getNews_id());
                            intent.putExtra("sharetype", 1);
                            // As in the single-item case, the compressed image is sent only if
                            // Glide has already delivered it.
                            if (bitmaps[position % bannerNewsList.size()] != null) {
                                ByteArrayOutputStream byteoutputStream = new ByteArrayOutputStream();
                                bitmaps[position % bannerNewsList.size()].compress(Bitmap.CompressFormat.JPEG, 30, byteoutputStream);
                                intent.putExtra("bitmap", byteoutputStream.toByteArray());
                            }
                            startActivity(intent);
                        }
                    });
                    container.addView(view, 0);
                    return view;
                }
            });
            // Auto-scroll starts only for two or more items; a single banner stays still.
            autoScrollHandler.sendEmptyMessageDelayed(1, 3000);
        }

        // Keeps the indicator in step when the user swipes; this listener is added each time
        // initBanner runs.
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Maps the virtual page to the real item, e.g. page 4 with three items checks
                // indicator 1.
                indicatorButtons[position % bannerNewsList.size()].setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Starts the banner, system-config and entry-switch requests and location, then sets the label
     * from the saved config and builds the picker data from the bundled city JSON.
     */
    @Override
    public void initData() {
        requestBanner();//轮播图
        requestSysConfig();//获取配置列表
        // Location starts here in every case; the isLocating flag set below only decides whether
        // its result is shown.
        checkLocationPermission();//获取定位权限
        requestEntrySwitch();
        // A saved value of "1" means follow the device; any other value is a city name chosen in
        // the picker, which is shown and used for the weather query directly.
        if (CommonUtils.getConfig(getContext(), "location").equals("1")) {
            isLocating = true;
            checkLocationPermission();
        } else {
            isLocating = false;
            locationText.setText(CommonUtils.getConfig(getContext(), "location"));
            queryWeather(CommonUtils.getConfig(getContext(), "location"));
        }

        //获取城市json
        String cityJson = AppConfig.cityData;
        // Parses the bundled city data with JSONObject, re-serializes it and maps it with Gson; on
        // a JSONException the adapters stay unset.
        try {
            JSONObject jsonObject = new JSONObject(cityJson);
            Gson gson = new Gson();
            CityListBean listBean = gson.fromJson(jsonObject.toString(), CityListBean.class);
            List<Province> rc = listBean.getProvince();

            // Produces provinceNames in file order, citiesByProvince from province name to its
            // city names, and regionsByCity from city name to its region names; a later city with
            // the same name replaces the earlier entry in regionsByCity.
            for (Province province : rc) {
                provinceNames.add(province.getName());
                // A fresh list per province, so each map entry owns its own city list; after the
                // loop cityNames refers to the last province's cities until the picker replaces
                // it.
                cityNames = new ArrayList<String>();
                for (Citys citys : province.getCitys()) {
                    cityNames.add(citys.getName());
                    ArrayList<String> tempRegions = new ArrayList<String>();
                    for (Regions regions : citys.getRegions()) {
                        tempRegions.add(regions.getName());
                    }
                    regionsByCity.put(citys.getName(), tempRegions);
                }
                citiesByProvince.put(province.getName(), cityNames);
            }
            provinceAdapter = new CityAdapter(provinceNames, getContext());
            // Starts empty; a province click fills it through setData.
            cityAdapter = new CityAdapter(new ArrayList<String>(), getContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tiles that need a user show the login dialog and return when nobody is logged in; radio1 and
     * radio2 are the picker's tabs and swap the visible list, while radio3 falls through to
     * default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scanning_linear:
                if (myapplication.loginUser == null) {
                    ShareUtils.showLoginDialog(getContext());
                    return;
                }
                startActivity(new Intent(getContext(), DoctorActivity.class));
                break;
            case R.id.getmoney_linear:
                if (myapplication.loginUser == null) {
                    ShareUtils.showLoginDialog(getContext());
                    return;
                }
                // Records the "gored" analytics event before the parcel request is sent.
                MobclickAgent.onEvent(myapplication.getAppContext(), "gored");
                requestParcelInfo();
                break;
            case R.id.health_linear:
                startActivity(new Intent(getContext(), BlindDateActivity.class));
                break;
            case R.id.olddate:
            case R.id.datepick:
                // The olddate tile and the date-pick image both open DoctorActivity with type 2,
                // unlike the scanning tile, which opens it without a type.
                Intent intent = new Intent(getContext(), DoctorActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.notice://消息
                if (myapplication.loginUser == null) {
                    ShareUtils.showLoginDialog(getContext());
                    return;
                }
                startActivity(new Intent(getContext(), NoticeActivity.class).putExtra("type", 1));
                break;
            case R.id.radio1:
                provinceList.setVisibility(View.VISIBLE);
                cityList.setVisibility(View.GONE);
                break;
            case R.id.radio2:
                provinceList.setVisibility(View.GONE);
                cityList.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the logged-in user's id, encoded by RequestEncoder, and on success stores the parcel
     * and routes through handleParcel; failures are ignored and the user stays on this screen.
     */
    private void requestParcelInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", myapplication.loginUser.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiService().getParcelInfo(RequestEncoder.encode(jsonObject.toString())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<ParcelBean>>() {
                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onFailure(Throwable e) {
                    }

                    @Override
                    public void onSuccess(BaseBean<ParcelBean> respose) {
                        parcel = respose.getData();
                        handleParcel();
                    }
                });
    }

    /**
     * Last parcel returned by requestParcelInfo, read by handleParcel and openParcelDetail.
     */
    ParcelBean parcel;

    /**
     * Routes by the parcel's rerType: 1, 3, 4, 5, 7 and 8 open the detail screen with flag 1, 2
     * opens the parcel list, 6 opens the detail only when startType is 3 and the list otherwise,
     * and any other value or a null parcel does nothing.
     */
    private void handleParcel() {
        if (parcel != null) {
            switch (parcel.getRerType()) {
                case 1:
                case 3:
                case 4:
                case 7:
                    openParcelDetail(1);
                    break;
                case 2:
                    startActivity(new Intent(getContext(), ParcelActivity.class));
                    break;
                case 5:
                    openParcelDetail(1);
                    break;
                case 6:
                    if (parcel.getStartType() == 3) {
                        openParcelDetail(1);
                    } else {
                        startActivity(new Intent(getContext(), ParcelActivity.class));
                    }
                    break;
                case 8:
                    openParcelDetail(1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Passes the parcel's red envelope id and the given flag to ParcelDetailActivity; it reads the
     * parcel field, so it runs only after requestParcelInfo succeeded.
     */
    private void openParcelDetail(int flag) {
        Intent intent = new Intent(getContext(), ParcelDetailActivity.class);
        intent.putExtra("redenvelopesid", parcel.getRed_envelopes_id());
        intent.putExtra("flag", flag);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Removing pending message 1 ends the auto-scroll loop so no message reaches the pager
        // after the fragment is gone.
        autoScrollHandler.removeMessages(1);
        // Destroys the AMap client and clears the field so no further location callbacks are made.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Stops every JCVideoPlayer instance when the fragment leaves the screen.
        JCVideoPlayer.releaseAllVideos();
        super.onStop();
    }

    /**
     * Hiding stops video playback; showing again refreshes notice counts for a logged-in user and
     * calls showSections, which re-sends every section request from the last config.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            JCVideoPlayer.releaseAllVideos();
        } else {
            if (myapplication.loginUser != null) {
                requestNoticeCount();
            }
            showSections();
        }
    }

    /**
     * Asks for unread notice counts with whetherRead 1 and updates the red parcel icon and the two
     * red dots from the reply.
     */
    private void requestNoticeCount() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", myapplication.loginUser.getUser_id());
            jsonObject.put("whetherRead", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiServiceWithoutInit().getNoticeCount(RequestEncoder.encode(jsonObject.toString())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onFailure(Throwable e) {
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> respose) {
                        // The data arrives untyped, so it is turned back into JSON and parsed into
                        // NoticeCountBean.
                        String o = CommonUtils.toJsonString(respose);
                        NoticeCountBean comentModel = new Gson().fromJson(o, NoticeCountBean.class);
                        if (comentModel != null) {
                            // A red envelope rerType of 3 shows the animated GIF; any other value
                            // shows the static money image.
                            if (comentModel.getRedEnvelopes().getRerType() != 3) {
                                redParcelImage.setImageResource(R.drawable.money);
                            } else {
                                // DiskCacheStrategy.SOURCE keeps the original GIF data on disk so
                                // it is not decoded from resources again.
                                Glide.with(getContext())
                                        .load(R.drawable.redparcel_gif)
                                        .asGif()
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .into(redParcelImage);
                            }

                            // Each red dot is visible only for a count above zero and hidden
                            // otherwise, so a refresh also clears an old dot.
                            if (comentModel.getChunyuCount() > 0) {
                                doctorRedDot.setVisibility(View.VISIBLE);
                            } else {
                                doctorRedDot.setVisibility(View.GONE);
                            }

                            if (comentModel.getRecruitmentCount() > 0) {
                                blindDateRedDot.setVisibility(View.VISIBLE);
                            } else {
                                blindDateRedDot.setVisibility(View.GONE);
                            }

                            // With zero new red envelopes and AppConfig.isLoggedIn false,
                            // InviteRewardActivity opens with type 2.
                            if (comentModel.getNewRedEnvelopesCount() == 0 && !AppConfig.isLoggedIn) {//没有新红包的时候
                                Intent intent = new Intent(getContext(), InviteRewardActivity.class);
                                intent.putExtra("type", 2);
                                startActivity(intent);
                            }
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes notice counts on every resume for a logged-in user.
        if (myapplication.loginUser != null) {
            requestNoticeCount();
        }
    }

    // 获取配置列表
    private List<SysConfigBean> sysConfigList = new ArrayList<>();

    /**
     * Replaces sysConfigList with the server's list and lays out the sections; until it succeeds
     * the list is empty, so showSections from onHiddenChanged does nothing.
     */
    private void requestSysConfig() {
        ApiClient.getApiService().getSysConfig().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<List<SysConfigBean>>>() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onFailure(Throwable e) {
            }

            @Override
            public void onSuccess(BaseBean<List<SysConfigBean>> response) {
                sysConfigList = response.getData();
                showSections();
            }
        });
    }

    /**
     * Maps each config entry to the slot with the same index, e.g. a list of dynamic then news
     * fills slot 0 with posts and slot 1 with news; an unrecognised value leaves its slot as it
     * is.
     */
    private void showSections() {
        for (int i = 0; i < sysConfigList.size(); i++) {
            switch (sysConfigList.get(i).getSys_value()) {
                case "dynamic":
                    showDynamicSection(i);
                    break;
                case "news":
                    showNewsSection(i);
                    break;
                case "small_video":
                    showVideoSection(i);
                    break;
                case "health_care"://养生
                    showHealthCareSection(i);
                    break;
                case "commodity":
                    showCommoditySection(i);
                    break;
            }
        }
    }

    /**
     * Shows the slot with its title and a link to NewsActivity, then loads five items from news
     * plate 1 into a NewsPagerAdapter.
     */
    private void showNewsSection(final int index) {
        sectionLayouts[index].setVisibility(View.VISIBLE);
        sectionTitles[index].setText("新闻");
        sectionDescriptions[index].setText("更多新闻");
        sectionDescriptions[index].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), NewsActivity.class));
            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", 1);
            jsonObject.put("pageSize", 5);
            jsonObject.put("newsPlate", 1);
            // With org.json a null value puts no startTime key in the body.
            jsonObject.put("startTime", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiService().getNewsList(RequestEncoder.encode(jsonObject.toString())).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<VideoNews>>() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onFailure(Throwable e) {
            }

            @Override
            public void onSuccess(BaseBean<VideoNews> respose) {
                // The reply is re-serialized and parsed with Gson into VideoNews before its news
                // list is used.
                String o = CommonUtils.toJsonString(respose);
                VideoNews dynamicMode = new Gson().fromJson(o, VideoNews.class);
                newsList = dynamicMode.getNews();
                ViewGroup.LayoutParams params = sectionPagers[index].getLayoutParams();
                // Each section type sets its own pager height: 380 dp for news, 330 dp for video
                // and health care, 350 dp for goods, 420 dp for posts.
                params.height = AppContextUtils.dpToPx(380);
                sectionPagers[index].setLayoutParams(params);
                sectionPagers[index].setAdapter(new NewsPagerAdapter(getContext(), newsList));
            }
        });
    }

    /**
     * Shows the slot with a link to VideoActivity type 1 and loads five items from plate "4",
     * sending the device id as imei; a reply without data leaves the slot's previous pager
     * content.
     */
    private void showVideoSection(final int index) {
        sectionLayouts[index].setVisibility(View.VISIBLE);
        sectionTitles[index].setText("小视频");
        sectionDescriptions[index].setText("更多视频");
        sectionDescriptions[index].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("imei", AppConfig.androidId);
            jsonObject.put("page", 1);
            jsonObject.put("pageSize", 5);
            jsonObject.put("newsPlate", "4");
            // The see flag is sent only as "no", and only while the field is empty.
            if (CommonUtils.isEmpty(see)) {
                jsonObject.put("see", "no");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiServiceWithoutInit().getVideoNewsList(RequestEncoder.encode(jsonObject.toString())).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<VideoNews>>() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onFailure(Throwable e) {
            }

            @Override
            public void onSuccess(BaseBean<VideoNews> respose) {
                if (respose.getData() == null) {
                    return;
                }
                videoList = respose.getData().getNews();

                ViewGroup.LayoutParams params = sectionPagers[index].getLayoutParams();
                params.height = AppContextUtils.dpToPx(330);
                sectionPagers[index].setLayoutParams(params);
                sectionPagers[index].setAdapter(new VideoPagerAdapter(getContext(), videoList));
            }
        });
    }

    /**
     * Same flow as the video section, but with plate "2" and a link to VideoActivity type 2, and
     * the result is stored in healthNewsList.
     */
    private void showHealthCareSection(final int index) {
        sectionLayouts[index].setVisibility(View.VISIBLE);
        sectionTitles[index].setText("养生");
        sectionDescriptions[index].setText("查看更多 ");
        sectionDescriptions[index].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("imei", AppConfig.androidId);
            jsonObject.put("page", 1);
            jsonObject.put("pageSize", 5);
            jsonObject.put("newsPlate", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiServiceWithoutInit().getVideoNewsList(RequestEncoder.encode(jsonObject.toString())).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<VideoNews>>() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onFailure(Throwable e) {
            }

            @Override
            public void onSuccess(BaseBean<VideoNews> respose) {
                if (respose.getData() == null) {
                    return;
                }
                healthNewsList = respose.getData().getNews();
                ViewGroup.LayoutParams params = sectionPagers[index].getLayoutParams();
                params.height = AppContextUtils.dpToPx(330);
                sectionPagers[index].setLayoutParams(params);
                sectionPagers[index].setAdapter(new VideoPagerAdapter(getContext(), healthNewsList));
            }
        });
    }

    /**
     * Loads five items from plate "3" for the top banner; only a non-empty list shows the banner
     * frame and builds it.
     */
    private void requestBanner() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("imei", AppConfig.androidId);
            jsonObject.put("page", 1);
            jsonObject.put("pageSize", 5);
            jsonObject.put("newsPlate", "3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiServiceWithoutInit().getVideoNewsList(RequestEncoder.encode(jsonObject.toString())).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<VideoNews>>() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onFailure(Throwable e) {
            }

            @Override
            public void onSuccess(BaseBean<VideoNews> respose) {
                if (respose.getData() == null) {
                    return;
                }
                bannerNewsList = respose.getData().getNews();
                if (bannerNewsList != null && bannerNewsList.size() > 0) {
                    activityFrame.setVisibility(View.VISIBLE);
                    // Indicators come first because initBanner starts the handler and the page
                    // listener, which both index indicatorButtons.
                    initIndicators();
                    initBanner();
                }
            }
        });
    }

    /**
     * Requests five goods; an empty or missing list hides the title, link and pager while the slot
     * itself stays visible.
     */
    private void showCommoditySection(int index) {
        sectionLayouts[index].setVisibility(View.VISIBLE);
        sectionTitles[index].setText("好货");
        sectionDescriptions[index].setText("查看更多");
        sectionDescriptions[index].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CommodiyActivity.class);
                startActivity(intent);
            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", 1);
            jsonObject.put("pageSize", 5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiService().getCommodityList(RequestEncoder.encode(jsonObject.toString())).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<CommodityBean>>() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onFailure(Throwable e) {
            }

            @Override
            public void onSuccess(BaseBean<CommodityBean> respose) {
                // Each level is checked for null and the list for size, so any missing part of the
                // reply takes the hide branch.
                if (respose.getData() != null && respose.getData().getCommodity() != null && respose.getData().getCommodity().size() > 0) {
                    sectionTitles[index].setVisibility(View.VISIBLE);
                    sectionDescriptions[index].setVisibility(View.VISIBLE);
                    sectionPagers[index].setVisibility(View.VISIBLE);
                    commodityList = respose.getData().getCommodity();
                    ViewGroup.LayoutParams params = sectionPagers[index].getLayoutParams();
                    params.height = AppContextUtils.dpToPx(350);
                    sectionPagers[index].setLayoutParams(params);
                    sectionPagers[index].setAdapter(new CommodityPagerAdapter(getContext(), commodityList));
                } else {
                    sectionTitles[index].setVisibility(View.GONE);
                    sectionDescriptions[index].setVisibility(View.GONE);
                    sectionPagers[index].setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows the slot with a link that casts the context to MainActivity and switches its tab, then
     * loads five type-1 posts, sending userId only when a user is logged in.
     */
    private void showDynamicSection(final int index) {
        sectionLayouts[index].setVisibility(View.VISIBLE);
        sectionTitles[index].setText("动态");
        sectionDescriptions[index].setText("更多动态");
        sectionDescriptions[index].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).switchToHealthCare();
            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            if (myapplication.loginUser != null) {
                jsonObject.put("userId", myapplication.loginUser.getUser_id());
            }
            jsonObject.put("type", 1);
            jsonObject.put("page", 1);
            jsonObject.put("pageSize", 5);
            jsonObject.put("startTime", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiService().getDynamicList(RequestEncoder.encode(jsonObject.toString())).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<Object>>() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onFailure(Throwable e) {
            }

            @Override
            public void onSuccess(BaseBean<Object> respose) {
                // The reply is re-serialized and parsed into DynamicListBean before its list feeds
                // the DynamicPagerAdapter.
                String o = CommonUtils.toJsonString(respose);
                DynamicListBean dynamicMode = new Gson().fromJson(o, DynamicListBean.class);
                ViewGroup.LayoutParams params = sectionPagers[index].getLayoutParams();
                params.height = AppContextUtils.dpToPx(420);
                sectionPagers[index].setLayoutParams(params);
                sectionPagers[index].setAdapter(new DynamicPagerAdapter(getContext(), dynamicMode.getList()));
            }
        });
    }

    /**
     * Chooses which entry tile is shown from the switch config: "1" shows the scanning tile and
     * hides olddate, "2" does the reverse, and any other value leaves both as laid out.
     */
    private void requestEntrySwitch() {
        ApiClient.getApiServiceWithoutInit().getSwitchConfig().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<Object>>() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onFailure(Throwable e) {
            }

            @Override
            public void onSuccess(BaseBean<Object> respose) {
                String o = CommonUtils.toJsonString(respose);
                try {
                    JSONObject jsonObject = new JSONObject(o);
                    // A missing switchValue throws JSONException, which is caught, so both tiles
                    // keep their current visibility.
                    if (jsonObject.getString("switchValue").equals("1")) {
                        oldDateLayout.setVisibility(View.GONE);
                        scanningLinear.setVisibility(View.VISIBLE);
                    } else if (jsonObject.getString("switchValue").equals("2")) {
                        oldDateLayout.setVisibility(View.VISIBLE);
                        scanningLinear.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    //显示选择城市的popuwindow
    private PopupWindow cityPopup;
    /**
     * The two picker lists: provinces first, then the cities of the picked province.
     */
    private ListView provinceList, cityList;
    /**
     * Positions of the last picked province and city, recorded by the list click handlers.
     */
    private int selectedProvinceIndex, selectedCityIndex;
    private CityAdapter provinceAdapter, cityAdapter;
    /**
     * Province row highlighted last; it is reset to white when another province is picked.
     */
    private View selectedCityView = null;
    /**
     * City row highlighted last, reset the same way on the next city pick.
     */
    private View selectedDistrictView = null;
    /**
     * Picker tabs: the first shows the chosen province, the second the chosen city, the third
     * starts hidden.
     */
    private RadioButton[] cityPopupRadios = new RadioButton[3];
    private ArrayList<String> provinceNames = new ArrayList<>();
    private ArrayList<String> cityNames = new ArrayList<>();
    private Map<String, ArrayList<String>> citiesByProvince = new HashMap<>();
    private Map<String, ArrayList<String>> regionsByCity = new HashMap<>();

    /**
     * A new popup is built on each open, 500 dp tall and anchored to the bottom of rootView; the
     * activity window is dimmed to 0.5 alpha while it shows and restored to 1.0 on dismiss.
     */
    private void showCityPopup() {
        View view = View.inflate(myapplication.getAppContext(), R.layout.popwindow_citylist, null);
        cityPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, AppContextUtils.dpToPx(500));

        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.white));
        // The background drawable, together with focusable and outside-touchable, lets a touch
        // outside the popup dismiss it.
        cityPopup.setBackgroundDrawable(dw);

        cityPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        cityPopup.setFocusable(true);
        cityPopup.setOutsideTouchable(true);

        initCityPopup(view);
        ShareUtils.setWindowAlpha(getActivity(), 0.5f);
        cityPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        cityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(getActivity(), 1.0f);
            }
        });
    }

    /**
     * Binds the tabs to the fragment's onClick, attaches the adapters built in initData, and hides
     * the second and third tabs until a province is chosen. The same adapters serve every opening,
     * so the city adapter still holds the last picked province's cities.
     */
    private void initCityPopup(View view) {
        cityPopupRadios[0] = (RadioButton) view.findViewById(R.id.radio1);
        cityPopupRadios[1] = (RadioButton) view.findViewById(R.id.radio2);
        cityPopupRadios[2] = (RadioButton) view.findViewById(R.id.radio3);
        for (RadioButton text : cityPopupRadios) {
            // Leaves 20 pixels between each tab's text and its compound drawable.
            text.setCompoundDrawablePadding(20);
            text.setOnClickListener(this);
        }
        provinceList = (ListView) view.findViewById(R.id.listview1);
        cityList = (ListView) view.findViewById(R.id.listview2);
        provinceList.setAdapter(provinceAdapter);
        cityList.setAdapter(cityAdapter);
        cityPopupRadios[1].setVisibility(View.INVISIBLE);
        cityPopupRadios[2].setVisibility(View.INVISIBLE);

        //省份列表
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Highlights the row, writes the province into the first tab, reveals and checks the
            // second tab, and swaps to the city list. A province with no cities is saved straight
            // away as the location: its name goes to the label, the "location" config and the
            // weather query, and the popup closes.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedProvinceIndex = position;
                if (selectedCityView != null) {
                    selectedCityView.setBackgroundResource(R.color.white);
                }
                view.setBackgroundResource(R.drawable.citylist_item);
                selectedCityView = view;
                cityPopupRadios[0].setText(provinceNames.get(position));
                cityPopupRadios[0].setTextColor(getResources().getColor(R.color.black));
                cityPopupRadios[1].setVisibility(View.VISIBLE);
                cityPopupRadios[1].setChecked(true);
                provinceList.setVisibility(View.GONE);
                cityList.setVisibility(View.VISIBLE);
                // cityNames is replaced so the city click handler indexes the same list the
                // adapter shows.
                cityNames = citiesByProvince.get(provinceNames.get(position));
                if (cityNames != null && cityNames.size() > 0) {
                    cityAdapter.setData(cityNames);
                } else {
                    locationText.setText(cityPopupRadios[0].getText().toString());
                    CommonUtils.saveConfig(getContext(), "location", cityPopupRadios[0].getText().toString());
                    queryWeather(cityPopupRadios[0].getText().toString());
                    cityPopup.dismiss();
                }
            }
        });

        //城市列表
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Saves the picked city under "location", shows it and queries its weather, then
            // closes the popup. Because the saved value is no longer "1", the next initData sets
            // isLocating to false and keeps this city.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCityIndex = position;
                if (selectedDistrictView != null) {
                    selectedDistrictView.setBackgroundResource(R.color.white);
                }
                view.setBackgroundResource(R.drawable.citylist_item);
                selectedDistrictView = view;
                cityPopupRadios[1].setText(cityNames.get(position));
                cityPopupRadios[1].setTextColor(getResources().getColor(R.color.black));
                locationText.setText(cityPopupRadios[1].getText().toString());
                CommonUtils.saveConfig(getContext(), "location", cityPopupRadios[1].getText().toString());
                queryWeather(cityPopupRadios[1].getText().toString());
                cityPopup.dismiss();
            }
        });
    }

    /**
     * Request code sent with the coarse-location permission request.
     */
    private static final int REQUIRE_PERMISSION = 1234;

    /**
     * Starts location at once when coarse location is granted; otherwise it asks through the
     * activity, so the result goes to the activity's callback and location does not start here.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUIRE_PERMISSION);
        } else {
            startLocation();
        }
    }

    /**
     * One AMap client at a time; startLocation destroys the old one before creating a new one.
     */
    public AMapLocationClient locationClient = null;
    /**
     * Stores the located place in AppConfig for other screens. On an error code or a null location
     * it falls back, while following the device, to the last located city, then the logged-in
     * user's city, then the default city.
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                if (location.getErrorCode() == 0) {
                    // Removes every 市 character from the city name, e.g. 杭州市 becomes 杭州, before it
                    // is shown and sent to the weather query; the full name is kept separately
                    // below.
                    AppConfig.locatedCity = location.getCity().replace("市", "");
                    AppConfig.locatedProvince = location.getProvince();
                    if (isLocating) {
                        locationText.setText(AppConfig.locatedCity);
                        queryWeather(AppConfig.locatedCity);
                    }
                    AppConfig.locatedCityFullName = location.getCity();
                    AppConfig.locatedDistrict = location.getDistrict();
                    AppConfig.locatedPoiName = location.getPoiName();
                    AppConfig.latitude = location.getLatitude();
                    AppConfig.longitude = location.getLongitude();
                } else {
                    if (isLocating) {
                        if (!CommonUtils.isEmpty(AppConfig.locatedCity)) {
                            locationText.setText(AppConfig.locatedCity);
                            queryWeather(AppConfig.locatedCity);
                        } else if (myapplication.loginUser != null && !CommonUtils.isEmpty(myapplication.loginUser.getCity())) {
                            locationText.setText(myapplication.loginUser.getCity());
                            queryWeather(myapplication.loginUser.getCity());
                        } else {
                            setDefaultCity();
                        }
                    }
                }
            } else {
                Log.e("AmapError", "location Error, location is null");
                if (isLocating) {
                    if (!CommonUtils.isEmpty(AppConfig.locatedCity)) {
                        locationText.setText(AppConfig.locatedCity);
                        queryWeather(AppConfig.locatedCity);
                    } else if (myapplication.loginUser != null && !CommonUtils.isEmpty(myapplication.loginUser.getCity())) {
                        locationText.setText(myapplication.loginUser.getCity());
                        queryWeather(myapplication.loginUser.getCity());
                    } else {
                        setDefaultCity();
                    }
                }
            }
        }
    };

    /**
     * Options applied last in startLocation: battery-saving mode, a single fix, address lookup on,
     * mock locations off.
     */
    public com.amap.api.location.AMapLocationClientOption locationOption = null;

    /**
     * Last fallback when no location, stored city or user city exists; shows 北京 and queries its
     * weather.
     */
    public void setDefaultCity() {
        locationText.setText("北京");
        queryWeather("北京");
    }

    /**
     * Replaces any running client, then starts twice: first with an option carrying only the
     * sign-in purpose, then with locationOption.
     */
    public void startLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(myapplication.getAppContext());
        locationClient.setLocationListener(locationListener);
        locationOption = new com.amap.api.location.AMapLocationClientOption();
        com.amap.api.location.AMapLocationClientOption option = new com.amap.api.location.AMapLocationClientOption();
//选择定位场景
        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        if (null != locationClient) {
            locationClient.setLocationOption(option);
            locationClient.stopLocation();
            locationClient.startLocation();
        }
        locationOption.setLocationMode(com.amap.api.location.AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationOption.setOnceLocation(true);
        // The address lookup is what fills the city, province, district and POI name that the
        // listener reads.
        locationOption.setNeedAddress(true);
        locationOption.setMockEnable(false);
        // The second setLocationOption and startLocation apply the battery-saving single-fix
        // settings after the first start.
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    //天气预报
    private TextView weatherText;  //天气
    /**
     * Two rows of banner card views, one view per item in each row, so neighbouring cycles of the
     * endless pager use different views.
     */
    private View[][] cardViews;
    /**
     * Image of the single-item banner, set when Glide delivers it.
     */
    Bitmap bannerBitmap;
    /**
     * Per-item images for the multi-item banner, indexed by the real item position.
     */
    Bitmap[] bitmaps;

    /**
     * 根据城市名称查询天气
     */
    public void queryWeather(String mCityName) {
        // Type 1 asks for live weather, so the result comes back in onWeatherLiveSearched; each
        // call creates a new WeatherSearch and returns before the result arrives.
        WeatherSearchQuery query = new WeatherSearchQuery(mCityName, 1);
        WeatherSearch weatherSearch = new WeatherSearch(getContext());
        weatherSearch.setOnWeatherSearchListener(this);
        weatherSearch.setQuery(query);
        weatherSearch.searchWeatherAsyn();
    }

    /**
     * 高德地图实时天气预报
     * 根据输入的城市查询当时天气
     */
    @Override
    public void onWeatherLiveSearched(LocalWeatherLiveResult aMapWeatherLive, int rCode) {
        // Only result code 1000 with a live result writes the label, in the form weather, two
        // spaces, temperature and ℃, e.g. 晴  25℃; any other outcome leaves the previous text.
        if (rCode == 1000) {
            if (aMapWeatherLive != null && aMapWeatherLive.getLiveResult() != null) {
                LocalWeatherLive weatherlive = aMapWeatherLive.getLiveResult();
                weatherText.setText(weatherlive.getWeather() + "  " + weatherlive.getTemperature() + "℃");
            }
        }
    }

    /**
     * 高德地图，当选择预报时会被调用
     * 根据输入的城市查询未来天气
     */
    @Override
    public void onWeatherForecastSearched(LocalWeatherForecastResult aMapWeatherForecast, int rCode) {

    }
}

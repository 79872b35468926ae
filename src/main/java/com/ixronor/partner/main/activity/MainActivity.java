/*
 * Hosts the app's four main tabs as fragments in one container and switches between them by hiding
 * and showing. The selected tab lives in the shared AppConfig.currentTab, so it survives
 * recreation. On startup it loads system config, requests location and storage permissions, and
 * offers to open notification settings. On every resume it reloads version info, share URLs and,
 * for a logged-in user, the message badge state. A newer server version opens an update dialog
 * that leads to either a blocking download with a progress dialog or a background download shown
 * in a notification; both end by launching the package installer on the saved APK.
 */
package com.ixronor.partner.main.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DarkModeUtils;
import com.ixronor.partner.Utiils.NotificationUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ShareUtils;
import com.ixronor.partner.Utiils.StorageUtils;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.dynamic.activity.PublishPhotoDynamicActivity;
import com.ixronor.partner.dynamic.activity.RecordedActivity;
import com.ixronor.partner.main.bean.NoticeCountBean;
import com.ixronor.partner.main.bean.SharesBean;
import com.ixronor.partner.main.bean.SysConfigBean;
import com.ixronor.partner.main.fragment.DynamicListFragment;
import com.ixronor.partner.main.fragment.HomeFragment;
import com.ixronor.partner.main.fragment.MessageFragment;
import com.ixronor.partner.main.fragment.UserCenterFragment;
import com.ixronor.partner.splash.bean.VersionBean;
import com.umeng.analytics.MobclickAgent;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Indexed by AppConfig.currentTab for tabs 0–3, plus index 4 for the message button variant
     * shown when there are unread notices; setupTabButtons relies on this order for icon sizes and
     * for checking the current tab.
     */
    private final RadioButton[] tabButtons = new RadioButton[5];
    private RadioButton lookWorldRadio;
    private RadioButton healthCareRadio;
    private RadioButton myCenterRadio;
    private RadioButton messageRadio;
    private RadioButton messageDotRadio;
    /**
     * Font scale captured when the views were built; onResume compares it with getFontSize() and
     * recreates the activity on a mismatch.
     */
    private float fontScale;
    /**
     * APK currently being written by a download; it is set before writing, reset to null on an
     * IOException, and checked by both progress methods before they launch the installer.
     */
    private File downloadFile;
    private NotificationManager notificationManager;
    /**
     * One notification id is used both to post download progress and to cancel that notification
     * when the download reaches 100.
     */
    private int notificationId = 12345;
    private Notification.Builder notificationBuilder;
    private Notification notification;
    private ImageView publishDynamicView;
    private PopupWindow publishPopup;
    // 定义FragmentManager管理Fragment
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private HomeFragment lookWorldFragment;
    private UserCenterFragment myCenterFragment;
    private DynamicListFragment healthCareFragment;
    private MessageFragment messageFragment;
    /**
     * Latest server version info; it is set only by a successful response that carries data, and
     * is read by the update dialog and the download methods.
     */
    private VersionBean versionBean;
    private Subscription subscription2;
    /**
     * Installed versionName with the dots removed and parsed as an integer, e.g. "1.2.3" becomes
     * 123; the server version is turned into a number the same way before comparing.
     */
    private int currentVersionCode;
    private View rootView;
    private TextView downloadPercentText;
    private Dialog downloadDialog;
    private ProgressBar downloadProgressBar;
    private TextView cancelDownloadText;
    /**
     * Shared by the update dialog and the enable-notifications dialog; whichever was created last
     * is the one that the back-key listener and the click handlers dismiss.
     */
    private AlertDialog updateDialog;
    /**
     * Subscription of the running APK download, unsubscribed in onDestroy.
     */
    private Subscription downloadSubscription;
    private Uri apkUri;
    /**
     * Created while the activity is constructed on the main thread, so messages posted to it let
     * updateDialogProgress, which runs on the download thread, change the percent text on the main
     * thread.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int progress = msg.arg1;
            downloadPercentText.setText(progress + "%");
        }
    };
    // 最后一次按下返回键的时间
    private long lastBackPressTime = 0;
    // 标记连续按下返回键的次数
    private int backPressCount = 0;
    /**
     * Attached only to the mandatory update dialog, so the back key cannot just cancel it. A first
     * press shows an exit hint; a second press within 2000 ms dismisses the dialog and finishes
     * the activity. It shares lastBackPressTime with onBackPressed. Returning true consumes the
     * key, while other keys return false and keep their default handling.
     */
    DialogInterface.OnKeyListener onKeyListener=new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // A repeat count of 0 ignores auto-repeat events from a held key, so holding back
            // counts as a single press.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    updateDialog.dismiss();
                    finish();
                }
                backPressCount++;
                return true;
            }else {
                Log.i("sdasdas","kkk");
                return false;
            }


        }
    };
    /**
     * 声明AMapLocationClient类对象
     */
    public AMapLocationClient locationClient = null;
    /**
     * 声明定位回调监听器
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Each successful fix is written into static AppConfig fields for other screens. A
            // null location is ignored and a non-zero error code is only logged, so the previous
            // values stay in place.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {

                    // The short city name has the character 市 removed, while the unmodified name
                    // is kept in locatedCityFullName.
                    AppConfig.locatedCity = amapLocation.getCity().replace("市", "");
                    AppConfig.locatedCityFullName = amapLocation.getCity();

                    AppConfig.locatedDistrict = amapLocation.getDistrict();
                    AppConfig.locatedPoiName = amapLocation.getPoiName();
                    AppConfig.latitude = amapLocation.getLatitude();
                    AppConfig.longitude = amapLocation.getLongitude();


                } else {

                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };
    /**
     * 声明AMapLocationClientOption对象
     */
    public AMapLocationClientOption locationOption = null;


    @Override
    protected View createContentView() {

        // Kept in rootView so that showPublishPopup can anchor its popup to it.
        rootView = View.inflate(this, R.layout.activity_main, null);
        return rootView;
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void initViews() {



        // Captured here so that onResume can detect a font size change made while this activity
        // was in the background.
        fontScale = getResources().getConfiguration().fontScale;

        // 初始化视图组件
        lookWorldRadio = (RadioButton) findViewById(R.id.tv_lookworid);
        healthCareRadio = (RadioButton) findViewById(R.id.tv_healthcare);
        myCenterRadio = (RadioButton) findViewById(R.id.tv_mycenter);
        messageRadio = (RadioButton) findViewById(R.id.tv_message);
        messageDotRadio = (RadioButton) findViewById(R.id.tv_message1);
        publishDynamicView = (ImageView) findViewById(R.id.publish_dynamic);

        // 添加点击监听器
        lookWorldRadio.setOnClickListener(this);
        healthCareRadio.setOnClickListener(this);
        messageRadio.setOnClickListener(this);
        myCenterRadio.setOnClickListener(this);

        messageDotRadio.setOnClickListener(this);

        publishDynamicView.setOnClickListener(this);

        lookWorldFragment = new HomeFragment();
        myCenterFragment = new UserCenterFragment();
        healthCareFragment = new DynamicListFragment();
        messageFragment = new MessageFragment();


        fragmentManager = getSupportFragmentManager();
        // 获取当前的Activity下的Fragment列表
        List<Fragment> fragments = fragmentManager.getFragments();
        // Fragments already attached are removed in the same transaction before four fresh
        // instances are added. This covers those the framework restores after recreate() or a
        // process restart, so the container never holds two copies of a tab.
        fragmentTransaction = fragmentManager.beginTransaction();
        // 删除原有的Fragment（关键）
        if (fragments != null) {
            Log.i("fragments",fragments.toString());
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragmentTransaction.remove(fragment);

                }
                Log.i("remove",fragments.toString());
            }
        }
        // All four fragments are added, then all but the current tab are hidden. Later tab
        // switches only hide and show, so each fragment keeps its state.
        fragmentTransaction.add(R.id.container, lookWorldFragment);
        fragmentTransaction.add(R.id.container, healthCareFragment);
        fragmentTransaction.add(R.id.container, myCenterFragment);
        fragmentTransaction.add(R.id.container, messageFragment);
        // Each AppConfig.currentTab value leaves only its own fragment visible; a value outside
        // 0–3 hides none of them.
        switch (AppConfig.currentTab) {
            case 0:
                fragmentTransaction.hide(healthCareFragment).hide(myCenterFragment).hide(messageFragment);
                break;
            case 1:
                fragmentTransaction.hide(lookWorldFragment).hide(myCenterFragment).hide(messageFragment);
                break;
            case 2:

                fragmentTransaction.hide(lookWorldFragment).hide(healthCareFragment).hide(myCenterFragment);
                break;
            case 3:

                fragmentTransaction.hide(lookWorldFragment).hide(healthCareFragment).hide(messageFragment);
                break;
        }
        // 提交事务
        fragmentTransaction.commit();


        // The button order must match the AppConfig.currentTab values, because setupTabButtons
        // checks tabButtons[currentTab].
        tabButtons[0] = lookWorldRadio;
        tabButtons[1] = healthCareRadio;
        tabButtons[2] = messageRadio;
        tabButtons[3] = myCenterRadio;
        tabButtons[4] = messageDotRadio;
        // 设置底部按钮图标大小并选中当前页
        setupTabButtons();
    }

    /**
     * Click listeners are attached in initViews, so this hook stays empty.
     */
    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        // System config loads independently of the permission requests. Location starts at once
        // only if coarse location is already granted; otherwise the grant is handled in
        // onRequestPermissionsResult.
        loadSysConfig();
        requestLocationPermission();
        requestStoragePermission(this);
        // When notifications are disabled, the redparcel config is stored as "0" and the user is
        // offered a shortcut to the notification settings.
        if(!NotificationUtils.isNotificationEnabled(this)){
            CommonUtils.saveConfig(this,"redparcel","0");
            showOpenNoticeDialog(this);
        }
    }

    /**
     * 申请地址权限
     */
    private void requestLocationPermission() {
        // Request code 1234 is the only code that onRequestPermissionsResult acts on.
        int permissionStatus = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    1234);
        } else {
            startLocation();
        }
    }

    /**
     * Static so other activities can call it; it only requests the storage permission, and nothing
     * in this class reads the result for request code 12345.
     */
    public static void requestStoragePermission(Activity activity) {
        int permissionStatus = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    12345);
        }
    }

    // 设置底部按钮图标大小，并选中当前页对应的按钮
    public void setupTabButtons() {
        // For each button, the top compound drawable (index 1) gets fixed pixel bounds: 62, 65, 68
        // or 60 wide and 60 high. The four drawables are then set back with setCompoundDrawables,
        // which uses those bounds instead of the intrinsic size. Every button must therefore have
        // a top drawable. The message button and its dot variant share the 68-pixel width.
        for (int i = 0; i < tabButtons.length; i++) {
            Drawable drawableTemp;
            Drawable[] drawables = tabButtons[i].getCompoundDrawables();
            switch (i) {
                case 0:
                    drawableTemp=drawables[1];
                    drawableTemp.setBounds(0, 0, 62, 60);
                    break;
                case 1:
                    drawableTemp=drawables[1];
                    drawableTemp.setBounds(0, 0, 65, 60);
                    break;
                case 2:
                case 4:
                    drawableTemp=drawables[1];
                    drawableTemp.setBounds(0, 0, 68, 60);
                    break;
                case 3:
                    drawableTemp=drawables[1];
                    drawableTemp.setBounds(0, 0, 60, 60);
                    break;
            }
            tabButtons[i].setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }

        // Checking the button for the saved tab keeps the bar in step with the fragment that
        // initViews left visible.
        tabButtons[AppConfig.currentTab].setChecked(true);
        Log.i("remove","initbutton");

    }


    @Override
    public void onClick(View v) {
        // Each tab button stores its index in AppConfig.currentTab and resets the status bar
        // icons. It then, in a new transaction, hides the other three fragments and shows its own.
        // Both message buttons lead to tab 2.
        int id = v.getId();
        switch (id) {
            case R.id.tv_lookworid:
                AppConfig.currentTab = 0;
                DarkModeUtils.clearDarkStatusBarIcons(getWindow());
                FragmentTransaction fragmentTransaction1 = fragmentManager.beginTransaction();
                fragmentTransaction1.hide(healthCareFragment).hide(myCenterFragment).hide(messageFragment).show(lookWorldFragment);
                fragmentTransaction1.commit();

                break;
            case R.id.tv_healthcare:
                AppConfig.currentTab = 1;
                DarkModeUtils.clearDarkStatusBarIcons(getWindow());
                FragmentTransaction fragmentTransaction2 = fragmentManager.beginTransaction();
                fragmentTransaction2.hide(lookWorldFragment).hide(myCenterFragment).hide(messageFragment).show(healthCareFragment);
                fragmentTransaction2.commit();

                break;
            case R.id.tv_message:
            case R.id.tv_message1:
                AppConfig.currentTab = 2;
                DarkModeUtils.clearDarkStatusBarIcons(getWindow());
                FragmentTransaction fragmentTransaction3 = fragmentManager.beginTransaction();
                fragmentTransaction3.hide(lookWorldFragment).hide(myCenterFragment).hide(healthCareFragment).show(messageFragment);
                fragmentTransaction3.commit();

                break;
            case R.id.tv_mycenter:
                AppConfig.currentTab = 3;
                DarkModeUtils.clearDarkStatusBarIcons(getWindow());
                FragmentTransaction fragmentTransaction4 = fragmentManager.beginTransaction();
                fragmentTransaction4.hide(healthCareFragment).hide(lookWorldFragment).hide(messageFragment).show(myCenterFragment);
                fragmentTransaction4.commit();
                break;

            case R.id.publish_dynamic:

                // Publishing requires a logged-in user; without one, the login dialog is shown
                // instead of the popup.
                if (myapplication.loginUser == null) {
                    ShareUtils.showLoginDialog(this);
                } else{
                    MobclickAgent.onEvent(myapplication.getAppContext(),"clickAdd");
                    showPublishPopup();
                }

                break;

        }
    }
    /**
     * Lets other code jump to tab 1. It checks the radio button itself, because no click happens
     * to update the bar.
     */
    public void switchToHealthCare(){
        // 切换到健康圈
        AppConfig.currentTab = 1;
        FragmentTransaction fragmentTransaction2 = fragmentManager.beginTransaction();
        fragmentTransaction2.hide(lookWorldFragment).hide(myCenterFragment).show(healthCareFragment);
        fragmentTransaction2.commit();
         healthCareRadio.setChecked(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Version, share URLs and badge state are refreshed on every resume. AppConfig.isFirstRun
        // in showUpdateDialogIfNeeded keeps the update dialog from reappearing each time.
        loadVersionCode();
        loadVersionInfo();
        loadShares();
        // A changed font scale rebuilds the activity; initViews then removes the old fragments and
        // restores the tab from AppConfig.currentTab.
        if(fontScale!=getFontSize()){

            recreate();
        }
        if(myapplication.loginUser!=null){

            // 用户登录后请求标记所有信息的接口
            loadNoticeCount();
        }
    }

    private void loadNoticeCount() {
        // Posts the user id with whetherRead set to 1 to markNoticeRead. The untyped payload is
        // serialized with CommonUtils.toJsonString and parsed back by Gson into a NoticeCountBean
        // stored in AppConfig.noticeCount. Failures are ignored, leaving the badge as it was.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("userId",myapplication.loginUser.getUser_id());
            jsonObject.put("whetherRead",1);

        } catch (JSONException e) {
            e.printStackTrace();

        }

        ApiClient.getApiServiceWithoutInit().markNoticeRead(RequestEncoder.encode(jsonObject.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }
                    @Override
                    public void onSuccess(BaseBean<Object> data) {
                        String noticeString=CommonUtils.toJsonString(data);
                        AppConfig.noticeCount= new Gson().fromJson(noticeString, NoticeCountBean.class);
                        if(AppConfig.noticeCount!=null){
                            // Any of the three counts above zero swaps the plain message button
                            // for its dot variant. Both buttons map to tab 2 in onClick, so only
                            // the icon changes.
                            if(AppConfig.noticeCount.getWhetherReadCount()>0||AppConfig.noticeCount.getDynamicMessageCount()>0||AppConfig.noticeCount.getSeekingNoCount()>0){
                                messageDotRadio.setVisibility(View.VISIBLE);
                                messageRadio.setVisibility(View.GONE);
                            }else{
                                messageDotRadio.setVisibility(View.GONE);
                                messageRadio.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }


    @Override
    public void onBackPressed() {
        // A playing video player consumes the first back press. Otherwise a first press shows an
        // exit hint, and a second press within 2000 ms finishes every activity registered in
        // myapplication.activityMap, then tells MobclickAgent that the process is ending.
        if (JCVideoPlayer.backPress()) {
            JCVideoPlayer.releaseAllVideos();
        } else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {

            // 关闭所有activity
            Iterator<Map.Entry<String, FragmentActivity>> iterator = myapplication.activityMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, FragmentActivity> entry = iterator.next();
                entry.getValue().finish();
            }
            MobclickAgent.onKillProcess(myapplication.getAppContext());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Videos are released whenever the activity leaves the foreground, so playback does not
        // continue behind another screen.
        JCVideoPlayer.releaseAllVideos();
    }

    private void loadVersionCode() {
        PackageManager manager = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // versionName must consist only of digits and dots, because parseInt throws
            // NumberFormatException otherwise; for "2.1.0" the result is 210.
            packageInfo = manager.getPackageInfo(this.getPackageName(), 0);
            currentVersionCode = Integer.parseInt(packageInfo.versionName.replace(".", ""));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载版本信息
     */
    private void loadVersionInfo() {

        // machineType 2 is the request's only field. On success with data the version is stored
        // and compared; a failure or missing data does nothing.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("machineType", 2);

        } catch (JSONException e) {
            e.printStackTrace();
        }

         ApiClient.getApiService().getVersionInfo(RequestEncoder.encode(jsonObject.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<VersionBean>>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(BaseBean<VersionBean> data) {
                        if (data.getData() != null) {
                            versionBean = data.getData();
                            checkVersionUpdate();
                        }
                    }
                });

    }

    private void loadShares() {

        // The request always carries version "1.0.0", whatever the installed version is.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", "1.0.0");

        } catch (JSONException e) {
            e.printStackTrace();
        }

         ApiClient.getApiService().getShares(RequestEncoder.encode(jsonObject.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<List<SharesBean>>>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(BaseBean<List<SharesBean>> data) {
                        List<SharesBean> list = data.getData();
                        // The map is replaced only when the list is non-empty, so an empty or
                        // missing list keeps the previous AppConfig.shareUrls; a repeated share
                        // type keeps its last URL.
                        if (list != null && list.size() > 0) {

                            AppConfig.shareUrls = new HashMap<>();
                            for (SharesBean sharesBean : list) {

                                AppConfig.shareUrls.put(sharesBean.getShare_address_type(), sharesBean.getShare_address_url());


                            }

                        }
                    }
                });

    }


    private void checkVersionUpdate() {
        if (versionBean == null) {
            Toast.makeText(MainActivity.this, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
        } else {
            // Both sides are compared as dot-stripped integers, e.g. a server "1.3.0" gives 130,
            // which is greater than an installed 120 and opens the dialog.
            if (Integer.parseInt(versionBean.getVersion().replace(".", "")) > currentVersionCode) {
                showUpdateDialogIfNeeded();
            }
        }

    }


    private void showUpdateDialogIfNeeded() {
        // AppConfig.isFirstRun limits the dialog to one showing until onDestroy sets it back to
        // true, even though onResume fetches version info again on every resume.
        if (AppConfig.isFirstRun) {
            // 显示更新弹窗
            showUpdateDialog();
            //将标志位更新为 false，表示以后不再显示更新弹窗
            AppConfig.isFirstRun = false;
        }

    }

    /**
     * Version type 3 makes the update mandatory: Update opens a progress dialog for a foreground
     * download. Other types download in the background with a notification. Touches outside never
     * close this dialog.
     */
    private void showUpdateDialog() {
        View view = View.inflate(this, R.layout.dialog_download, null);
        ImageView cancel = (ImageView) view.findViewById(R.id.cancel);
        TextView description = (TextView) view.findViewById(R.id.activitydescription);
        TextView update = (TextView) view.findViewById(R.id.update);
        description.setText(versionBean.getVersion_introduce());
        if (versionBean.getVersion_type() == 3) {
            cancel = (ImageView) view.findViewById(R.id.cancel);
        }

        // For type 3, the progress dialog is shown before the download starts, so its bar and text
        // already exist when updateDialogProgress runs.
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (versionBean.getVersion_type() == 3) {
                    updateDialog.dismiss();
                    showDownloadProgressDialog();
                    downloadWithDialog(versionBean.getDownload_url(), versionBean.getVersion());
                } else {
                    downloadInBackground();
                    updateDialog.dismiss();
                }

            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });
        updateDialog = new AlertDialog.Builder(this, R.style.NoBackGroundDialog).create();
        updateDialog.setView(view);
        // Type 3 hides the close icon and routes the back key through onKeyListener, so the dialog
        // can only be left by updating or by leaving the app.
        if (versionBean.getVersion_type() == 3) {
            cancel = (ImageView) view.findViewById(R.id.cancel);

            cancel.setVisibility(View.GONE);
            updateDialog.setOnKeyListener(onKeyListener);
        }
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
    }



    /**
     * Starts the notification-based download of versionBean's URL; the saved file is named after
     * the version.
     */
    private void downloadInBackground() {
        Toast.makeText(MainActivity.this, "文件在后台开始下载", Toast.LENGTH_SHORT).show();
        startDownload(versionBean.getDownload_url(), versionBean.getVersion());
    }


    /**
     * Progress dialog for the mandatory update. Its cancel text dismisses it and finishes this
     * activity, and onDestroy then unsubscribes the download.
     */
    private void showDownloadProgressDialog() {
        downloadDialog = new Dialog(this);
        // 去除标题
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 装载布局
        View view = View.inflate(this, R.layout.splash_down_dialog, null);
        // 进度条
        downloadProgressBar = (ProgressBar) view.findViewById(R.id.pb_down);
        // 占位文本
        downloadPercentText = (TextView) view.findViewById(R.id.tv_probar);
        // 取消下载
        cancelDownloadText = (TextView) view.findViewById(R.id.tv_cancel);
        cancelDownloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                finish();
            }
        });
        // 设置总大小
        downloadProgressBar.setMax(100);
        // 填充视图
        downloadDialog.setContentView(view);
        // 不可点击外部取消
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
    }


    @Override
    protected void onDestroy() {
        // Cancels pending subscriptions and the location client. It then sets AppConfig.isFirstRun
        // back to true, so a newly created main activity may show the update dialog again.
        if (subscription2 != null && !subscription2.isUnsubscribed()) {
            subscription2.unsubscribe();
        }
        if (downloadSubscription != null && !downloadSubscription.isUnsubscribed()) {
            downloadSubscription.unsubscribe();
        }
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        AppConfig.isFirstRun=true;
        super.onDestroy();
    }

    /**
     * Posts the notification at 0% before the request, so the download is visible from the start.
     */
    private void startDownload(String downloadUrl, String version) {
        updateNotificationProgress(0);
        downloadWithNotification(downloadUrl, version);
    }

    /**
     * Called from the download thread as well as the main thread. The manager and builder are
     * created on first use and then reused, so each later call only changes the progress and text.
     * At 100, with a file present, it cancels the notification and starts the installer instead of
     * posting.
     */
    private void updateNotificationProgress(int progress) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (notificationBuilder == null) {

            notificationBuilder = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setSound(null)

                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));


        }
        notificationBuilder.setProgress(100, progress, false);


        // When the download failed, downloadFile is null, so a value of 100 posts a 100%
        // notification instead of installing.
        if (progress == 100 && downloadFile != null) {
            // 下载完成，取消通知并安装
            notificationManager.cancel(notificationId);

            Intent intent = new Intent();

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);

            // Below API 24 a file URI is passed. From API 24 a FileProvider content URI under this
            // app's authority is used, and FLAG_GRANT_READ_URI_PERMISSION lets the installer read
            // it.
            if (Build.VERSION.SDK_INT < 24) {
                apkUri = Uri.fromFile(downloadFile);
            } else {

                apkUri = FileProvider.getUriForFile(this, "com.ixronor.partner.fileprovider", downloadFile);

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(intent);
            return;
        } else {
            notificationBuilder.setContentText("下载进度" + progress + "%");
        }

        notification = notificationBuilder.build();


        notificationManager.notify(notificationId, notification);
    }

    /**
     * Dialog counterpart of updateNotificationProgress, called from the download thread. A value
     * of 100 with a file present installs the APK and closes the dialog; other values set the bar
     * and hand the percentage to progressHandler for the text.
     */
    private void updateDialogProgress(int progress) {
        if (progress == 100 && downloadFile != null) {
            // 自动安装

            Intent intent = new Intent();

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);

            // Uses the same URI choice as updateNotificationProgress.
            if (Build.VERSION.SDK_INT < 24) {
                apkUri = Uri.fromFile(downloadFile);
            } else {
                apkUri = FileProvider.getUriForFile(this, "com.ixronor.partner.fileprovider", downloadFile);

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(intent);
            // 下载完毕 消失对话框
            downloadDialog.dismiss();


        } else {

            // 设置进度
            downloadProgressBar.setProgress(progress);

            // The bar is set directly, while the percent text goes through progressHandler.
            Message message = new Message();
            message.arg1 = progress;

            progressHandler.sendMessage(message);
        }
    }

    @NonNull
    private void downloadWithNotification(String url, String version) {
        // Subscribes on a new thread without observeOn, so onNext, writeBody and onCompleted all
        // run off the main thread. Errors are only printed, leaving the notification at its last
        // percentage.
        downloadSubscription = ApiClient.getApiServiceWithoutInit().downloadFile(url).subscribeOn(Schedulers.newThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                writeBody(responseBody);
            }

            @Override
            public void onCompleted() {
                // Installs only when a non-empty file was written; writeBody sets downloadFile to
                // null on an IOException.
                if (downloadFile != null && downloadFile.length() > 0) {

                    updateNotificationProgress(100);
                }

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            public void writeBody(ResponseBody body) {
                InputStream inputStream = null;
                BufferedOutputStream bufferedOutputStream = null;
                // The APK is saved in the download directory from StorageUtils as
                // update<version>.apk, e.g. update2.1.0.apk, overwriting any earlier file of that
                // name.
                String filePath = StorageUtils.getDiskDir("download");
                String fileName = "update" + version + ".apk";
                // contentLength() is -1 when the server sends no length; the percentage is then
                // negative, so no intermediate updates are posted.
                long totalSize = body.contentLength();
                try {
                    inputStream = body.byteStream();
                    downloadFile = new File(filePath, fileName);
                    bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(downloadFile));
                    byte[] buffer = new byte[1024 * 1024];// 设置1mb的缓存
                    int length;
                    int oldProgress = 0;
                    long downloadSize = 0;

                    while ((length = inputStream.read(buffer)) != -1) {
                        bufferedOutputStream.write(buffer, 0, length);
                        downloadSize = downloadSize + length;
                        // Truncated percentage of bytes received so far; e.g. 3,500,000 of
                        // 10,000,000 bytes gives 35.
                        int progress = (int) ((downloadSize / (float) totalSize) * 100);

                        // 避免频繁刷新下载进度
                        if (progress != 0 && progress != 100 && progress - oldProgress > 1) {
                            // An update is posted only when the value rose by at least 2 points
                            // since the last one: after 10, 11 is skipped and 12 is posted. 0 and
                            // 100 are left to the start and end calls.
                            updateNotificationProgress(progress);
                            oldProgress = progress;
                        }
                        bufferedOutputStream.flush();

                    }
                    // Reports completion once the stream ends; with downloadFile set, this cancels
                    // the notification and launches the installer.
                    updateNotificationProgress(100);


                } catch (IOException e) {
                    e.printStackTrace();
                    // Setting downloadFile to null stops both completion paths from installing a
                    // partial file.
                    downloadFile = null;
                } finally {
                    // Closing the response body also releases the network stream read above.
                    if (body != null) {
                        body.close();
                    }
                    if (bufferedOutputStream != null) {
                        try {
                            bufferedOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });


    }

    @NonNull
    private void downloadWithDialog(String url, String version) {
        // Downloads and names the file the same way as downloadWithNotification, but progress goes
        // to the dialog. Completion is reported only from onCompleted, not at the end of
        // writeBody.
        downloadSubscription = ApiClient.getApiServiceWithoutInit().downloadFile(url).subscribeOn(Schedulers.newThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                writeBody(responseBody);
            }

            @Override
            public void onCompleted() {
                if (downloadFile != null && downloadFile.length() > 0) {

                    updateDialogProgress(100);
                }

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            public void writeBody(ResponseBody body) {
                InputStream inputStream = null;
                BufferedOutputStream bufferedOutputStream = null;
                String filePath = StorageUtils.getDiskDir("download");
                String fileName = "update" + version + ".apk";
                long totalSize = body.contentLength();
                try {
                    inputStream = body.byteStream();
                    downloadFile = new File(filePath, fileName);
                    bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(downloadFile));
                    byte[] buffer = new byte[1024 * 1024];// 设置1mb的缓存
                    int length;
                    int oldProgress = 0;
                    long downloadSize = 0;

                    while ((length = inputStream.read(buffer)) != -1) {
                        bufferedOutputStream.write(buffer, 0, length);
                        downloadSize = downloadSize + length;
                        int progress = (int) ((downloadSize / (float) totalSize) * 100);

                        // 避免频繁刷新下载进度
                        if (progress != 0 && progress != 100 && progress - oldProgress > 1) {

                            // 通知进度
                            updateDialogProgress(progress);
                            oldProgress = progress;
                        }
                        bufferedOutputStream.flush();

                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    downloadFile = null;
                } finally {
                    if (body != null) {
                        body.close();
                    }
                    if (bufferedOutputStream != null) {
                        try {
                            bufferedOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });


    }



    /**
     * Rebuilds AppConfig.systemConfig from the key/value list whenever the list is non-null, so an
     * empty list yields an empty map. A repeated key keeps its last value, and a failure leaves
     * the previous map.
     */
    private void loadSysConfig() {
         ApiClient.getApiService()
                .getSysConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<List<SysConfigBean>>>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable e) {
                    }

                    @Override
                    public void onSuccess(BaseBean<List<SysConfigBean>> data) {

                        List<SysConfigBean> configBeanList = data.getData();
                        if (configBeanList != null) {
                            AppConfig.systemConfig = new HashMap<>();
                            for (SysConfigBean configBean : configBeanList) {
                                AppConfig.systemConfig.put(configBean.getSys_key(), configBean.getSys_value());
                            }
                        }

                    }
                });
    }

    /**
     * 启动定位
     */
    private void startLocation() {
        //初始化定位
        locationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);
        //初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();
        // 先以签到场景启动一次定位
        AMapLocationClientOption purposeOption=new AMapLocationClientOption();
        // The client is first started once with the SignIn purpose option, then given
        // locationOption and started again below.
        purposeOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        if (locationClient != null) {
            locationClient.setLocationOption(purposeOption);
            locationClient.stopLocation();
            locationClient.startLocation();
        }
        //设置定位模式为低功耗模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // The second option asks for battery-saving mode, a single fix and address fields, which
        // the listener reads as city, district and POI name. It also rejects mock locations.
        locationOption.setOnceLocation(true);
        locationOption.setNeedAddress(true);
        locationOption.setMockEnable(false);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * 定位权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the coarse location request (1234) is handled. An empty grantResults array, which
        // the platform delivers when the request is interrupted, does nothing.
        if (requestCode == 1234) {
            if (grantResults.length > 0) {
                // On a grant, the home fragment starts its own location instead of this activity's
                // startLocation.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //用户同意使用location
                    lookWorldFragment.startLocation();
                } else {
                    //用户不同意
                    if (lookWorldFragment.isLocating) {

                        // On a denial while the home fragment waits for a fix, the city falls back
                        // to AppConfig.locatedCity, then to the logged-in user's city, then to the
                        // fragment's default city. Weather is queried for the chosen name.
                        if (!CommonUtils.isEmpty(AppConfig.locatedCity)) {

                            // 地址定位失败，设置定位城市
                            lookWorldFragment.locationText.setText(AppConfig.locatedCity);
                            lookWorldFragment.queryWeather(AppConfig.locatedCity);


                        } else if (myapplication.loginUser != null && !CommonUtils.isEmpty(myapplication.loginUser.getCity())) {
                            lookWorldFragment.locationText.setText(myapplication.loginUser.getCity());
                            lookWorldFragment.queryWeather(myapplication.loginUser.getCity());
                        } else {
                            lookWorldFragment.setDefaultCity();
                        }

                    }

                }
            }
        }
    }

    /*
     * 发布动态弹框
     */
    private void showPublishPopup() {
        // Full-screen popup with photo and video choices. The window behind is dimmed to 0.15
        // alpha while it is shown, and restored to 1 whenever it is dismissed.
        View contentView = View.inflate(myapplication.getAppContext(), R.layout.popwindow_publish_dynamic, null);
        publishPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A transparent background drawable is set so the popup reacts to outside touches and the
        // back key.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        publishPopup.setBackgroundDrawable(dw);

        contentView.findViewById(R.id.publish_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MobclickAgent.onEvent(myapplication.getAppContext(),"clickPic");
                startActivity(new Intent(MainActivity.this, PublishPhotoDynamicActivity.class));
                publishPopup.dismiss();
            }
        });
        contentView.findViewById(R.id.publist_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MobclickAgent.onEvent(myapplication.getAppContext(),"clickVedio");
                // 跳转到视频页面
                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {//有录音和相机权限
                    // Recording opens only when the camera, storage and audio permissions are all
                    // granted. Otherwise all three are requested with code 2, and the popup closes
                    // either way.
                    startActivity(new Intent(MainActivity.this, RecordedActivity.class));
                } else {//没有录音和相机权限 去申请
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO
                    }, 2);
                }
                publishPopup.dismiss();
            }
        });


        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishPopup.dismiss();
            }
        });

        // 设置弹出窗体可点击
        publishPopup.setFocusable(true);
        publishPopup.setOutsideTouchable(true);
        // Dimming happens before the popup is shown; the dismiss listener set below restores full
        // opacity.
        ShareUtils.setWindowAlpha(this, 0.15f);

        publishPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

        publishPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(MainActivity.this, 1f);
            }
        });
    }
    // 提示去打开系统通知设置
    private void showOpenNoticeDialog(Context context) {
        // Reuses the updateDialog field, so the dialog shown last is the one later dismissed
        // through it. The click listeners are attached after show(), which works because they only
        // respond to taps.
        View view = View.inflate(context, R.layout.dialog_opennotice, null);
        updateDialog = new AlertDialog.Builder(context).setView(view).create();
        updateDialog.show();
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView open = (TextView) view.findViewById(R.id.open);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
            }
        });

        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
                openNotificationSettings(context);


            }
        });



    }

    /**
     * 跳转到应用通知设置页面
     */
    private  void openNotificationSettings(Context context) {
        Intent intent = new Intent();

        // Android 8.0 and later read the package from EXTRA_APP_PACKAGE; 5.0 to 7.1 use the
        // app_package and app_uid extras. Older versions open the app details page through a
        // package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0 及以上版本
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Android 5.0 - Android 7.1
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            // Android 5 以下版本跳转到应用详情页
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }

        // FLAG_ACTIVITY_NEW_TASK allows the start even when the context passed in is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}

/*
 * Shows the signed-in user's own space: one refreshable list that switches between a paged
 * photo/video album and a paged list of dynamic entries, a strip of recent visitors, and uploads
 * of new album media. initData starts four independent requests whose JSON bodies are encoded with
 * RequestEncoder; each response is turned back into JSON and parsed with Gson on the main thread.
 * The flag field decides which adapter the shared XRefreshLoadmoreListView shows and which request
 * pull-to-refresh and load-more trigger, with a separate page counter and refresh flag for each
 * tab. Media arrives through startActivityForResult (camera, gallery video, multi-image selector,
 * recorded video) and is handled in onActivityResult. Each upload puts the returned items in front
 * of photoListBean and refreshes the photo adapter.
 */
package com.ixronor.partner.usercenter.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.MediaUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.dynamic.activity.DynamicDetailActivity;
import com.ixronor.partner.dynamic.bean.DynamicBean;
import com.ixronor.partner.main.bean.DynamicListBean;
import com.ixronor.partner.usercenter.adapter.MySpacePhotoAdapter;
import com.ixronor.partner.usercenter.adapter.DynamicListAdapter;
import com.ixronor.partner.usercenter.bean.PersonalPhotoBean;
import com.ixronor.partner.usercenter.bean.RecentVisitorBean;
import com.ixronor.partner.usercenter.bean.UploadSuccessBean;
import com.ixronor.partner.videorecord.util.CacheFileUtils;
import com.ixronor.partner.view.CircleImageView;
import com.ixronor.partner.view.XRefreshLoadmoreListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *  我的空间
 */

public class MySpaceActivity extends BaseActivity {

    private View contentView;
    private LinearLayout photos_linear;
    private TextView photos_tv;
    private TextView photos_number;
    private TextView photos_bottom;
    private LinearLayout dynamic_linear;
    private TextView dynamic_tv;
    private TextView dynamic_number;
    private TextView dynamic_bottom;
    private XRefreshLoadmoreListView listView;
    private TextView isupload;
    private LinearLayout visitor_linear;
    private TextView visitor_tv;
    /**
     * Eight avatar slots: the visitor loop fills only indices 0 to 6, and index 7 opens the full
     * recent-visitor list.
     */
    private CircleImageView[] visitor_imageView = new CircleImageView[8];
    private MySpacePhotoAdapter photoAdapter;
    private DynamicListAdapter dynamicAdapter;
    /**
     * Album total from the server, shown in photos_number; it is raised locally after each
     * successful upload so the label changes without a refetch.
     */
    private int photo_number;
    /**
     * Dynamic total from the latest dynamic-list response, shown in parentheses on the dynamic
     * tab.
     */
    private int dynamic_number1;
    /**
     * Start time sent with photo refresh requests. It is only ever set to null here, and
     * org.json's put with a null value removes the key, so photo requests carry no startTime.
     */
    private String startTime2;
    /**
     * Start time returned by the latest dynamic-list response and sent back on the next dynamic
     * refresh. It is null on the first request, so that request has no startTime key.
     */
    private String newStartTime2;
    /**
     * Local paths waiting for uploadPhotos, filled from the camera or the image selector and
     * emptied when the upload request finishes or fails.
     */
    private List<String> imagesPick = new ArrayList<String>();//已选择过来的图片
    /**
     * Camera target file in the external cache; takePhoto recreates it empty, and onActivityResult
     * reads it back under request code 11.
     */
    File outputImageFile;
    private Uri photoUri;
    /**
     * Filesystem path of the chosen or recorded video, used by uploadVideo both for metadata and
     * as the transcoding source.
     */
    private String videoPath;
    /**
     * Remaining album quota from the server; uploads lower it and openImageSelector uses it to cap
     * the selection.
     */
    private int canuploadnum;//能上传的图片个数
    private String currentPath;//当前图片路径
    /**
     * Maximum video length in milliseconds, compared against METADATA_KEY_DURATION;
     * requestVideoLength keeps it equal to videoLenght1 × 1000.
     */
    private int videoLenght = 30*1000;//默认30秒
    /**
     * The same limit in seconds, used only in the toast texts.
     */
    private int videoLenght1 = 30;//默认30秒
    /**
     * Album model shared with photoAdapter. A photo refresh replaces it with an empty bean, and
     * paging and uploads add to it.
     */
    PersonalPhotoBean photoListBean = new PersonalPhotoBean();
    /**
     * Backing list for dynamicAdapter. Each switch to the dynamic tab gives this same list to a
     * new adapter, so loaded pages survive tab changes.
     */
    private ArrayList<DynamicBean> dynamic = new ArrayList<>();
    private int page1 =1;//照片分页页数
    private int page2 =1;//动态分页页数
    /**
     * True while the next photo response is a refresh, which replaces the album list and sends
     * startTime. False during load-more, which appends instead.
     */
    private boolean isPhotoRefresh = true;
    /**
     * Same role for dynamic requests: it decides whether startTime is sent and whether a short
     * page may turn load-more off.
     */
    private boolean isDynamicRefresh = true;
    private int flag = 1;//1代表照片墙，2代表动态
    /**
     * Scratch list for selector results; they are copied into imagesPick and the list is emptied
     * right after the upload starts.
     */
    private ArrayList<String> pathList = new ArrayList<>();

    @Override
    protected View createContentView() {
        contentView = View.inflate(this, R.layout.activity_my_space,null);
        return contentView;
    }

    @Override
    protected void initViews() {
        photos_linear = (LinearLayout) findViewById(R.id.photos_linear);
        photos_tv = (TextView) findViewById(R.id.photos_tv);
        photos_number = (TextView) findViewById(R.id.photos_number);
        photos_bottom = (TextView) findViewById(R.id.photos_bottom);
        dynamic_linear = (LinearLayout) findViewById(R.id.dynamic_linear);
        dynamic_tv = (TextView) findViewById(R.id.dynamic_tv);
        dynamic_number = (TextView) findViewById(R.id.dynamic_number);
        dynamic_bottom = (TextView) findViewById(R.id.dynamic_bottom);
        listView = (XRefreshLoadmoreListView) findViewById(R.id.xrefresh);
        isupload = (TextView)findViewById(R.id.isupload);
        visitor_linear = (LinearLayout) findViewById(R.id.visitor_linear);
        visitor_tv = (TextView) findViewById(R.id.visitor_tv);
        visitor_imageView[0] = (CircleImageView) findViewById(R.id.circle_image1);
        visitor_imageView[1] = (CircleImageView) findViewById(R.id.circle_image2);
        visitor_imageView[2] = (CircleImageView) findViewById(R.id.circle_image3);
        visitor_imageView[3] = (CircleImageView) findViewById(R.id.circle_image4);
        visitor_imageView[4] = (CircleImageView) findViewById(R.id.circle_image5);
        visitor_imageView[5] = (CircleImageView) findViewById(R.id.circle_image6);
        visitor_imageView[6] = (CircleImageView) findViewById(R.id.circle_image7);
        visitor_imageView[7] = (CircleImageView) findViewById(R.id.circle_image8);

    }

    /**
     * Both adapters exist before any request is sent, so the response callbacks always have an
     * adapter to update. The photo adapter is attached first because flag starts at 1 (photo tab).
     * The four requests are asynchronous and their callbacks can arrive in any order.
     */
    @Override
    protected void initData() {
        photoAdapter = new MySpacePhotoAdapter(this,photoListBean);
        listView.setAdapter(photoAdapter);
        dynamicAdapter = new DynamicListAdapter(this,dynamic);
        // Until this response arrives, the 30 second default limit applies to picked videos.
        requestVideoLength();
        requestPhotoList();//请求照片列表
        requestDynamicList();//请求动态列表
        requestRecentVisitors();//请求最近访客
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The eighth slot opens the full recent-visitor list; requestRecentVisitors gives avatars
        // and click handlers only to slots 0 to 6.
        visitor_imageView[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MySpaceActivity.this,RecentVisitorActivity.class));
            }
        });
        // Switches to the photo tab: recolors both tab labels and binds a fresh photo adapter that
        // receives the current album and quota.
        photos_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photos_tv.setTextColor(getResources().getColor(R.color.dynamic_green));
                photos_number.setTextColor(getResources().getColor(R.color.dynamic_green));
                photos_bottom.setVisibility(View.VISIBLE);
                dynamic_tv.setTextColor(getResources().getColor(R.color.dynamic_gray));
                dynamic_number.setTextColor(getResources().getColor(R.color.dynamic_gray));
                dynamic_bottom.setVisibility(View.INVISIBLE);
                flag=1;
                photoAdapter = new MySpacePhotoAdapter(MySpaceActivity.this,photoListBean);
                photoAdapter.updateAlbum(photoListBean,canuploadnum);
                listView.setAdapter(photoAdapter);
                listView.setPullLoadEnable(true);
                // Load-more stays on only when a full page of 9 items is already loaded; with 5
                // loaded items it is turned off.
                if (photoListBean.getUserAlbumList()!=null&&photoListBean.getUserAlbumList().size()>=9){
                    listView.setPullLoadEnable(true);
                }else{
                    listView.setPullLoadEnable(false);
                }

            }
        });
        // Switches to the dynamic tab and binds a new adapter over the already loaded dynamic
        // list.
        dynamic_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photos_tv.setTextColor(getResources().getColor(R.color.dynamic_gray));
                photos_number.setTextColor(getResources().getColor(R.color.dynamic_gray));
                photos_bottom.setVisibility(View.INVISIBLE);
                dynamic_tv.setTextColor(getResources().getColor(R.color.dynamic_green));
                dynamic_number.setTextColor(getResources().getColor(R.color.dynamic_green));
                dynamic_bottom.setVisibility(View.VISIBLE);
                flag=2;
                dynamicAdapter = new DynamicListAdapter(MySpaceActivity.this,dynamic);
                listView.setAdapter(dynamicAdapter);
                // Dynamic pages hold 10 entries, so fewer than 10 loaded entries turns load-more
                // off.
                if (dynamic.size()<10){
                    listView.setPullLoadEnable(false);
                }else{
                    listView.setPullLoadEnable(true);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Only dynamic entries open a detail screen. The clicked position is used directly
                // as an index into dynamic, the list the dynamic adapter shows.
                if(flag==2){
                    Intent intent = new Intent(MySpaceActivity.this,DynamicDetailActivity.class);
                    intent.putExtra("dynamicid",""+dynamic.get(arg2).getMyDynamicId());
                    startActivity(intent);//跳转到动态详情页
                }
            }
        });
        // Pull-to-refresh and load-more act only on the tab selected by flag.
        listView.setXListViewListener(new XRefreshLoadmoreListView.RefreshLoadListener() {
            @Override
            public void onRefresh2() {
                if(flag==1){
                    isPhotoRefresh = true;
                    // A new empty bean is created before the request. The response's album list is
                    // set into it and then passed to the adapter through updateAlbum.
                    photoListBean = new PersonalPhotoBean();
                    page1 = 1;
                    listView.setPullLoadEnable(true);
                    requestPhotoList();//网络请求照片
                    // The request body is built synchronously inside requestPhotoList, so this
                    // assignment only affects later refreshes.
                    startTime2 = null;
                }else if(flag == 2){
                    isDynamicRefresh = true;
                    // Cleared before the request, so the first page is added to an empty list
                    // rather than after stale entries.
                    dynamic.clear();
                    page2=1;
                    listView.setPullLoadEnable(true);
                    requestDynamicList();//请求网络获得动态列表
                }

            }

            @Override
            public void onLoadMore() {
                if(flag==1){
                    isPhotoRefresh =false;
                    // Sends the next page number. With isPhotoRefresh false, the response is
                    // appended and startTime is left out.
                    page1 = page1+1;
                    requestPhotoList();//请求网络获得照片列表
                }else if(flag == 2){
                    isDynamicRefresh =false;
                    page2 = page2+1;
                    requestDynamicList();//请求网络获得动态列表
                }

            }
        });
    }


    /**
     * 请求最近来访
     */
    private void requestRecentVisitors() {
        // Only the user id is sent. If put throws, the stack trace is printed and an empty object
        // is still encoded and sent.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userId", myapplication.loginUser.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonString = jsonObj.toString();
        String encode = RequestEncoder.encode(jsonString);
        // Failures are ignored, so the visitor strip keeps whatever state it had.
        ApiClient.getApiService().getRecentVisitors(encode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<Object>>() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onFailure(Throwable e) {

            }

            @Override
            public void onSuccess(BaseBean<Object> baseBean) {
                String resultStr = CommonUtils.toJsonString(baseBean);
                Gson gson = new Gson();
                RecentVisitorBean dataBean = gson.fromJson(resultStr,RecentVisitorBean.class);
                // The count is wrapped in a colored font tag and later rendered through
                // Html.fromHtml, so a count of 3 shows the number 3 highlighted inside the
                // sentence.
                String str = "最近<font color='#ff5c5c'>" + dataBean.getRecentCount() + "</font>人来访";
                // A count of zero hides the whole visitor strip; the text below is still set
                // either way.
                if (dataBean.getRecentCount() == 0){
                    visitor_linear.setVisibility(View.GONE);
                }else{
                    visitor_linear.setVisibility(View.VISIBLE);
                    final ArrayList<RecentVisitorBean.RecentList> visitor = dataBean.getRecentList();
                    // Fills at most 7 slots. With 3 visitors, slots 0 to 2 show avatars and slots
                    // 3 to 6 are hidden. Slot 7 keeps the click handler set in initListeners.
                    for (int i = 0; i < 7; i++) {
                        if (i < visitor.size()){
                            visitor_imageView[i].setVisibility(View.VISIBLE);
                            com.bumptech.glide.Glide.with(MySpaceActivity.this).load(visitor.get(i).getUser_head_portrait()).asBitmap().centerCrop().into(visitor_imageView[i]);
                            // Copy of the loop index for the click handler, so each avatar opens
                            // the matching visitor's space.
                            final int finalI = i;
                            visitor_imageView[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(MySpaceActivity.this, UserSpaceActivity.class);
                                    intent.putExtra("userid",visitor.get(finalI).getVisit_user_id());
                                    startActivity(intent);//跳转到TA的空间
                                }
                            });
                        }else{
                            visitor_imageView[i].setVisibility(View.GONE);
                        }
                    }
                }
                visitor_tv.setText(Html.fromHtml(str));

            }
        });
    }

    /**
     * 请求动态列表
     */

    private void requestDynamicList() {
        // userId and myUserId both carry the logged-in user's id, so this requests the user's own
        // entries, 10 per page.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userId", myapplication.loginUser.getUser_id());
            jsonObj.put("myUserId", myapplication.loginUser.getUser_id());
            // startTime is sent only on refreshes. On the very first call newStartTime2 is still
            // null, so put removes the key.
            if(isDynamicRefresh) {
                jsonObj.put("startTime", newStartTime2);
            }
            jsonObj.put("page", page2);
            jsonObj.put("pageSize", 10);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonString = jsonObj.toString();
        String encode = RequestEncoder.encode(jsonString);
        ApiClient.getApiService().getDynamicList(encode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<Object>>() {
            @Override
            public void onFinished() {
                // Only refreshes end the refresh indicator here; load-more is ended in onSuccess
                // or onFailure.
                if (isDynamicRefresh){
                    listView.stopRefresh();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (isDynamicRefresh){
                    listView.stopRefresh();
                }else {
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onSuccess(BaseBean<Object> baseBean) {
                // The load-more indicator is ended on every successful response, whether it was a
                // refresh or a load-more.
                listView.stopLoadMore();
                String resultStr = CommonUtils.toJsonString(baseBean);
                Gson gson = new Gson();
                DynamicListBean dataBean = gson.fromJson(resultStr,DynamicListBean.class);
                // Stored so the next dynamic refresh sends it back as startTime.
                newStartTime2 = dataBean.getStartTime();
                dynamic_number1 = dataBean.getCount();
                dynamic_number.setText("(" + dynamic_number1 + ")");
                ArrayList<DynamicBean> list = dataBean.getList();
                if(list != null){
                    // A short page ends paging only during load-more. After a refresh, load-more
                    // keeps its current setting even if fewer than 10 entries came back.
                    if(list.size()<10){
                        if (!isDynamicRefresh){
                            listView.setPullLoadEnable(false);
                        }
                    }
                    // Appends to the shared list and passes it to the adapter. Because a refresh
                    // empties the list first, both refresh and load-more end up appending.
                    dynamic.addAll(list);
                    dynamicAdapter.setDynamics(dynamic);
                }else{
                    // A missing list during load-more also ends paging.
                    if (!isDynamicRefresh){
                        listView.setPullLoadEnable(false);
                    }
                }
            }
        });
    }


    /**
     * 请求视频长度
     */
    private void requestVideoLength() {
            // Reads the server configuration; if it fails, the 30 second defaults remain.
            ApiClient.getApiServiceWithoutInit().getConfig().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<Object>>() {
                @Override
                public void onFinished() {

                }

                @Override
                public void onFailure(Throwable e) {

                }

                @Override
                public void onSuccess(BaseBean<Object> baseBean) {
                    String resultStr = CommonUtils.toJsonString(baseBean);
                    try {
                        JSONObject jsonObject = new JSONObject(resultStr);
                        // The raw-text check stops getInt from running when the key is absent. A
                        // config with videoLength 60 sets the limits to 60 s and 60000 ms. If the
                        // value is not an int, getInt throws JSONException, which is printed and
                        // leaves both limits unchanged.
                        if (resultStr.contains("videoLength")){
                            videoLenght1  = jsonObject.getInt("videoLength");
                            videoLenght  = videoLenght1 * 1000;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

    }

    /**
     * 请求照片墙
     */

    private void requestPhotoList() {
        // Photo pages hold 9 items. startTime is added only for refreshes, and while startTime2 is
        // null put leaves the key out.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("page", page1);
            jsonObj.put("pageSize", 9);
            jsonObj.put("userId", myapplication.loginUser.getUser_id());
            if(isPhotoRefresh) {
                jsonObj.put("startTime", startTime2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonString = jsonObj.toString();
        String encode = RequestEncoder.encode(jsonString);
        ApiClient.getApiService().getPhotoList(encode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<Object>>() {
            @Override
            public void onFinished() {
                // Ends only the refresh indicator; load-more is stopped in onSuccess or onFailure.
                if(isPhotoRefresh) {
                    listView.stopRefresh();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.i("upload","失败");
                if(isPhotoRefresh) {
                    listView.stopRefresh();
                }else {
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onSuccess(BaseBean<Object> baseBean) {
                // The load-more indicator is ended on every successful photo response.
                listView.stopLoadMore();
                String resultStr = CommonUtils.toJsonString(baseBean);
                Gson gson = new Gson();
                PersonalPhotoBean dataBean = gson.fromJson(resultStr,PersonalPhotoBean.class);
                // Quota and total are taken from every page, so they always follow the latest
                // response.
                canuploadnum = dataBean.getCanUploadNum();//能上传的图片数
                photo_number = dataBean.getCount();
                photos_number.setText("(" + photo_number + ")");
                // A missing or empty list turns load-more off. So does a page with fewer than 9
                // items: 4 items on page 2 means no further page is requested.
                if (dataBean.getUserAlbumList() != null&& dataBean.getUserAlbumList().size()>0){
                    if (dataBean.getUserAlbumList().size()<9){
                        listView.setPullLoadEnable(false);
                    }
                    // A refresh replaces the album list; load-more appends to the list set by an
                    // earlier page.
                    if (isPhotoRefresh) {
                        photoListBean.setUserAlbumList(dataBean.getUserAlbumList());
                    }else{
                        photoListBean.getUserAlbumList().addAll(dataBean.getUserAlbumList());
                    }
                }else {
                    listView.setPullLoadEnable(false);
                }
                // The adapter is updated even when no items came back, so a changed quota still
                // reaches it.
                photoAdapter.updateAlbum(photoListBean,canuploadnum);
            }
        });
    }

    /**
     *  上传图片
     */
    private void uploadPhotos() {
        // Image uploads send uploadType UA_FILE and video uploads send UAV_FILE, each with the
        // user id.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uploadType", "UA_FILE");
            jsonObject.put("userId", myapplication.loginUser.getUser_id());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        String encode = RequestEncoder.encode(jsonStr);
        List<MultipartBody.Part> parts = new ArrayList<>();
        // MediaUtils compresses and rotates each picked image, and every file goes under the same
        // multipart field "files", so all picks travel in one request. currentPath ends up holding
        // the last compressed file.
        for (String image:imagesPick){
            currentPath = MediaUtils.compressAndRotate(image);
            File file = new File(currentPath);
            RequestBody fileRequest = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part part = MultipartBody.Part.createFormData("files", file.getName(), fileRequest);
            parts.add(part);
        }
        ApiClient.getApiService().uploadFiles(encode,parts).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<Object>>() {
            @Override
            public void onFinished() {
                // Emptied here and in onFailure, so the next upload sends only new picks, whatever
                // happened to this one.
                imagesPick.clear();
            }

            @Override
            public void onFailure(Throwable e) {
                Log.i("upload","失败");
                imagesPick.clear();
            }

            @Override
            public void onSuccess(BaseBean<Object> baseBean) {
                String resultStr = CommonUtils.toJsonString(baseBean);
                Gson gson = new Gson();
                UploadSuccessBean dataBean = gson.fromJson(resultStr,UploadSuccessBean.class);
                // New items are collected first and the existing album is added after them, so
                // uploads appear at the top.
                ArrayList<PersonalPhotoBean.UserAlbumList> userAlbumLists = new ArrayList<>();
                if (dataBean.getData()!=null&& dataBean.getData().size()>0){
                    // The counters move by the number of returned items: 3 returned items with a
                    // quota of 5 leave a quota of 2 and add 3 to the total.
                    photo_number = photo_number+dataBean.getData().size();
                    canuploadnum = canuploadnum - dataBean.getData().size();
                    photos_number.setText("(" + photo_number + ")");
                    for (UploadSuccessBean.Data data :dataBean.getData() ) {
                        PersonalPhotoBean.UserAlbumList userAlbumList = new PersonalPhotoBean.UserAlbumList();
                        userAlbumList.setAlbum_file_type(data.getAlbumFileType());
                        userAlbumList.setAlbum_file_url(data.getUserPhotoUrl());
                        userAlbumList.setAlbum_file_high(data.getUserPhotoUrlHigh());
                        userAlbumList.setAlbum_file_wide(data.getUserPhotoUrlWide());
                        userAlbumLists.add(userAlbumList);
                    }
                    // Covers an upload into an album whose list was never set.
                    if (photoListBean.getUserAlbumList()!=null){
                        userAlbumLists.addAll(photoListBean.getUserAlbumList());
                    }
                    photoListBean.setUserAlbumList(userAlbumLists);
                    photoAdapter.updateAlbum(photoListBean,canuploadnum);
                }

            }
        });
        
    }

    /**
     * 上传视频
     */
    private void uploadVideo() {
        // Dimensions and rotation are read from the video's metadata before anything is sent, and
        // the retriever is released right after reading.
        JSONObject jsonObject = new JSONObject();
        MediaMetadataRetriever media1 = new MediaMetadataRetriever();
        media1.setDataSource(this, Uri.parse(videoPath));
        String videoWidth = media1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);// 视频宽度
        String videoHeight = media1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);// 视频高度
        String rotation = media1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);// 视频旋转方向
        try { media1.release(); } catch (IOException e) { e.printStackTrace(); }
        try {
            jsonObject.put("uploadType", "UAV_FILE");
            // For 90° or 270° rotation, width and height are swapped so the server receives the
            // displayed size: a 1920×1080 stream with rotation 90 is sent as width 1080 and height
            // 1920.
            if ("90".equals(rotation)||"270".equals(rotation)){
                jsonObject.put("width", videoHeight);
                jsonObject.put("height", videoWidth);
            }else {
                jsonObject.put("width", videoWidth);
                jsonObject.put("height", videoHeight);
            }
            jsonObject.put("userId", myapplication.loginUser.getUser_id());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The upload label stays visible through transcoding and upload and is hidden in every
        // exit callback.
        isupload.setVisibility(View.VISIBLE);
        String jsonStr = jsonObject.toString();
        String encode = RequestEncoder.encode(jsonStr);
        List<MultipartBody.Part> parts = new ArrayList<>();
        // Fixed output path in the cache's record folder, so each video upload overwrites the same
        // compressed file.
        final String videoPath1 = CacheFileUtils.getFilePath("record/", "compress.mp4");
        // The upload starts only after transcoding succeeds; onError just hides the label and
        // sends nothing.
        MediaUtils.transcodeVideo(MySpaceActivity.this, videoPath, videoPath1, new MediaUtils.CompressListener() {
            @Override
            public void onSuccess() {//加上压缩的文件发送网络请求
                File file = new File(videoPath1);
                RequestBody fileRequest = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                MultipartBody.Part part = MultipartBody.Part.createFormData("files", file.getName(), fileRequest);
                // The single part is added only here because the compressed file exists only after
                // transcoding. parts and encode are captured from the enclosing method.
                parts.add(part);
                ApiClient.getApiService().uploadFiles(encode,parts).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                        isupload.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Log.i("upload","失败");
                        isupload.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> baseBean) {
                        isupload.setVisibility(View.GONE);
                        String resultStr = CommonUtils.toJsonString(baseBean);
                        Gson gson = new Gson();
                        UploadSuccessBean dataBean = gson.fromJson(resultStr,UploadSuccessBean.class);
                        ArrayList<PersonalPhotoBean.UserAlbumList> userAlbumLists = new ArrayList<>();
                        if (dataBean.getData()!=null&& dataBean.getData().size()>0){
                            // A video upload always moves both counters by exactly one, however
                            // many items the server returns.
                            photo_number = photo_number+1;
                            canuploadnum = canuploadnum - 1;
                            photos_number.setText("(" + photo_number + ")");
                            for (UploadSuccessBean.Data data :dataBean.getData() ) {
                                PersonalPhotoBean.UserAlbumList userAlbumList = new PersonalPhotoBean.UserAlbumList();
                                userAlbumList.setAlbum_file_type(data.getAlbumFileType());
                                userAlbumList.setAlbum_file_url(data.getUserPhotoUrl());
                                userAlbumList.setAlbum_file_high(data.getUserPhotoUrlHigh());
                                userAlbumList.setAlbum_file_wide(data.getUserPhotoUrlWide());
                                // Video items also carry a cover image and a length from the
                                // response, which photo uploads do not set.
                                userAlbumList.setAlbum_file_cover(data.getCommentContentCover());
                                userAlbumList.setAlbum_file_video_length(data.getVoiceLength());
                                userAlbumLists.add(userAlbumList);
                            }
                            if (photoListBean.getUserAlbumList()!=null){
                                userAlbumLists.addAll(photoListBean.getUserAlbumList());
                            }
                            photoListBean.setUserAlbumList(userAlbumLists);
                            photoAdapter.updateAlbum(photoListBean,canuploadnum);
                        }
                    }
                });
            }

            @Override
            public void onError() {
                isupload.setVisibility(View.GONE);
            }
        });
    }


    /**
     * 选取本地视频方法
     */
    public void pickLocalVideo(){
        // Opens the system video picker. The result returns under request code 1, where the
        // duration must fall between 3 seconds and the configured maximum named in the toast.
        Intent inent=new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(inent, 1);
        CommonUtils.showToastMessage("可选择3~"+videoLenght1+"秒之内的视频上传");
    }

    /**
     * 拍照上传
     */
    private void takePhoto() {
        //创建File对象，用于储存拍照后的图片
        outputImageFile = new File(getExternalCacheDir(), "output_image.jpg");
        // Deletes any earlier capture and creates an empty file, so the camera writes into a fresh
        // file at a fixed path.
        try {
            if (outputImageFile.exists()) {
                outputImageFile.delete();
            }
            outputImageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Below API 24 a file Uri can go to the camera app. From API 24, passing a file Uri to
        // another app throws FileUriExposedException, so a content Uri from the app's FileProvider
        // is used instead.
        if (Build.VERSION.SDK_INT < 24) {
            photoUri = Uri.fromFile(outputImageFile);
        } else {
            photoUri = FileProvider.getUriForFile(this,
                    "com.ixronor.partner.fileprovider", outputImageFile);
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // Grants the camera app access to the content Uri. The picture lands in outputImageFile
        // and is read back under request code 11.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 11);
    }

    /**
     * 检查存储卡写入权限
     */
    public void checkStoragePermission() {
        // Permission request code 1 leads to the image selector after a grant, continued in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
        } else {
            openImageSelector();
        }
    }

    /**
     * 检查相机权限
     */
    public void checkCameraPermission() {
        // Permission request code 2 leads to the camera after a grant, continued in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA }, 2);
        } else {
            takePhoto();
        }
    }

    //打开图片选择器
    private void openImageSelector() {
        Intent intent = new Intent(MySpaceActivity.this, MultiImageSelectorActivity.class);
        // 是否显示摄像头
        intent.putExtra("show_camera", false);
        // 最大可选择图片数量
        if (canuploadnum>=9){
            intent.putExtra("max_select_count", 9);
        }else{
            intent.putExtra("max_select_count", canuploadnum);
        }
        // 选择模式
        intent.putExtra("select_count_mode", 1);
        // The chosen paths return under request code 12 in the "select_result" extra.
        startActivityForResult(intent, 12);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        // Codes match those used by the two check methods. An empty grantResults array counts as
        // denied.
        switch (requestCode){
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImageSelector();
                } else {
                    Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Request codes: 1 is a gallery video, 11 a camera photo, 12 the multi-image selector, and
        // 456 a recorded video path. Only RESULT_OK results are handled.
        switch (requestCode){
            case 456:
                // Recorded videos go straight to uploadVideo, without the duration check applied
                // to gallery picks.
                if(resultCode==RESULT_OK&&data!=null){
                    // 返回视频文件地址
                    videoPath = data.getStringExtra("path");
                    uploadVideo();//拍视频上传
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    Uri uri2 = data.getData();
                    // The picked content Uri is turned into a filesystem path through the
                    // MediaStore DATA column, because uploadVideo needs a path to transcode.
                    Cursor returnCursor = getContentResolver().query(uri2, null, null, null, null);
                    returnCursor.moveToFirst();
                    String vpath = returnCursor.getString(returnCursor.getColumnIndex(MediaStore.Video.Media.DATA));//视频选择返回的Uri地址
                    returnCursor.close();
                    Uri mVideoURL=null;
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        // From API 24 the path is wrapped in a FileProvider content Uri before its
                        // metadata is read; older versions parse the path directly.
                        if (Build.VERSION.SDK_INT < 24) {
                            mmr.setDataSource(this, Uri.parse(vpath));
                        } else {
                            mVideoURL = FileProvider.getUriForFile(this,
                                    "com.ixronor.partner.fileprovider", new File(vpath));
                            Log.i("videoUrl",uri2.getPath());
                            mmr.setDataSource(this, mVideoURL);
                        }
                        // Duration is in milliseconds. With the default limit of 30000, clips of
                        // 2500 ms or 45000 ms are rejected and a 12000 ms clip is uploaded. A
                        // missing duration makes parseInt throw, which lands in the catch below.
                        int duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        if (duration < 3000 || duration > videoLenght){
                            CommonUtils.showToastMessage("请选择3~"+videoLenght1+"秒内的视频");
                            mmr.release();
                        }else{
                            mmr.release();
                            videoPath = vpath;
                            uploadVideo();
                        }

                    } catch (Exception ex) {
                        // Any failure while reading the file shows a generic video-error toast and
                        // releases the retriever.
                        ex.printStackTrace();
                        CommonUtils.showToastMessage("视频文件错误");
                        try { mmr.release(); } catch (IOException e1) { e1.printStackTrace(); }
                    }
                }
                break;
            case 11:
                if (resultCode == RESULT_OK) {
                    // The camera wrote into outputImageFile, so that path is queued and uploaded.
                    currentPath = outputImageFile.getAbsolutePath();
                    imagesPick.add(currentPath);
                    uploadPhotos();
                }
                break;
            case 12:
                if (resultCode == RESULT_OK) {
                    if (data != null) {//如果是接收选择图片 将返回的数据显示出来
                        // Selected paths pass through pathList into imagesPick. pathList is
                        // emptied only after uploadPhotos has already built its parts
                        // synchronously.
                        pathList.addAll(data.getStringArrayListExtra("select_result"));
                        //填写选择结果集
                        Log.e("6666",":" + pathList.toString());
                        imagesPick.addAll(pathList);
                        uploadPhotos();
                        pathList.clear();
                    }
                }
                break;
            default:
                break;

        }
    }

}

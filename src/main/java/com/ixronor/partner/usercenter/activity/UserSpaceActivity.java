/*
 * Shows another user's space: a header with avatar, name and a city·sex·birth-year line, plus one
 * list view that switches between a photo album tab and a dynamics tab. Both tabs are loaded at
 * start. Each tab has its own page counter, start-time cursor and refresh flag, and the shared
 * pull-to-refresh/load-more listener routes to loadPhotos or loadDynamics by currentTab. Photo
 * pages hold 9 items and dynamics pages 10; a shorter page switches load-more off. Each request
 * sends a JSON payload encoded by RequestEncoder and parses the reply by converting it back to
 * JSON and reading it with Gson.
 */
package com.ixronor.partner.usercenter.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.dynamic.activity.DynamicDetailActivity;
import com.ixronor.partner.dynamic.bean.DynamicBean;
import com.ixronor.partner.main.bean.DynamicListBean;
import com.ixronor.partner.usercenter.adapter.DynamicListAdapter;
import com.ixronor.partner.usercenter.adapter.PersonalPhotoAdapter;
import com.ixronor.partner.usercenter.bean.PersonalPhotoBean;
import com.ixronor.partner.usercenter.bean.UserSpaceInfoBean;
import com.ixronor.partner.view.CircleImageView;
import com.ixronor.partner.view.XRefreshLoadmoreListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserSpaceActivity extends BaseActivity {

    private XRefreshLoadmoreListView listView;
    /**
     * 1 means the photo tab and 2 the dynamics tab; it routes refresh/load-more and decides
     * whether item clicks open a detail screen.
     */
    private int currentTab = 1;// 默认标签页1

    private LinearLayout leaveLayout;
    private LinearLayout focusLayout;
    private LinearLayout chatLayout;
    private LinearLayout photosTab;
    private TextView photosBottomLine;
    private LinearLayout dynamicTab;
    private TextView dynamicBottomLine;
    private CircleImageView headImage;
    private TextView nameText;
    private TextView infoText;
    private PersonalPhotoAdapter photoAdapter;
    private DynamicListAdapter dynamicAdapter;
    /**
     * Paging cursors sent as startTime on refreshes; only dynamicStartTime is taken from
     * responses, after each successful dynamics load.
     */
    private String photoStartTime;
    private String dynamicStartTime;
    private int userId;

    /**
     * Holds the accumulated album; pull-to-refresh replaces it with a new instance, which is
     * passed to the adapter again after each successful load.
     */
    PersonalPhotoBean personalPhotoBean = new PersonalPhotoBean();
    /**
     * Shared with dynamicAdapter; loaded pages are appended to it and pull-to-refresh clears it.
     */
    private ArrayList<DynamicBean> dynamicList = new ArrayList<>();
    /**
     * One-based page numbers; load-more increments them before requesting, and a failed load-more
     * decrements them so the same page is requested again.
     */
    private int photoPage = 1;
    private int dynamicPage = 1;
    /**
     * True for the first load and for pull-to-refresh, false for load-more. They decide whether
     * startTime is sent, which list spinner is stopped, and for photos whether a page replaces or
     * extends the album.
     */
    private boolean isPhotoRefresh = true;
    private boolean isDynamicRefresh = true;

    @Override
    protected View createContentView() {
        return View.inflate(UserSpaceActivity.this, R.layout.activity_user_space, null);
    }

    @Override
    protected void initViews() {
        listView = (XRefreshLoadmoreListView) findViewById(R.id.xrefresh);
        photosTab = (LinearLayout) findViewById(R.id.photos_linear);
        photosBottomLine = (TextView) findViewById(R.id.photos_bottom);
        dynamicTab = (LinearLayout) findViewById(R.id.dynamic_linear);
        dynamicBottomLine = (TextView) findViewById(R.id.dynamic_bottom);
        leaveLayout = (LinearLayout) findViewById(R.id.leave_linear);
        focusLayout = (LinearLayout) findViewById(R.id.focus_linear);
        chatLayout = (LinearLayout) findViewById(R.id.chat_linear);
        headImage = (CircleImageView) findViewById(R.id.head_img);
        nameText = (TextView) findViewById(R.id.name_tv);
        infoText = (TextView) findViewById(R.id.textView);
    }

    @Override
    protected void initData() {
        // Falls back to user id 1 when the intent carries no "userid" extra.
        userId = getIntent().getIntExtra("userid", 1);
        // The photo tab is shown first; dynamicAdapter stays null until the dynamics tab is
        // opened, which is why loadDynamics checks it.
        photoAdapter = new PersonalPhotoAdapter(UserSpaceActivity.this, personalPhotoBean, userId);
        listView.setAdapter(photoAdapter);
        // The three requests are independent, so their responses can arrive in any order.
        loadPhotos();
        loadDynamics();
        loadUserInfo();
    }

    @Override
    protected void initListeners() {
        leaveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        focusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showToastMessage("敬请期待");
            }
        });
        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showToastMessage("敬请期待");
            }
        });
        photosTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photosBottomLine.setVisibility(View.VISIBLE);
                dynamicBottomLine.setVisibility(View.INVISIBLE);
                currentTab = 1;
                // A new adapter over the current album is installed on each switch; the test below
                // leaves load-more on only when at least 9 photos are held, e.g. 8 photos turn it
                // off.
                photoAdapter = new PersonalPhotoAdapter(UserSpaceActivity.this, personalPhotoBean, userId);
                listView.setAdapter(photoAdapter);
                listView.setPullLoadEnable(true);
                if (personalPhotoBean.getUserAlbumList() != null && personalPhotoBean.getUserAlbumList().size() >= 9) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
            }
        });
        dynamicTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photosBottomLine.setVisibility(View.INVISIBLE);
                dynamicBottomLine.setVisibility(View.VISIBLE);
                currentTab = 2;
                // The adapter wraps the shared dynamicList, so pages loaded while this tab is open
                // are pushed to it through setDynamics.
                dynamicAdapter = new DynamicListAdapter(UserSpaceActivity.this, dynamicList);
                listView.setAdapter(dynamicAdapter);
                // Fewer than 10 loaded items means there is no further page, e.g. 7 items turn
                // load-more off.
                if (dynamicList.size() < 10) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicks on the photo tab are ignored; on the dynamics tab the clicked position
                // indexes dynamicList.
                if (currentTab == 2) {
                    Intent intent = new Intent(UserSpaceActivity.this, DynamicDetailActivity.class);
                    intent.putExtra("dynamicid", "" + dynamicList.get(i).getMyDynamicId());
                    startActivity(intent);
                }
            }
        });


        listView.setXListViewListener(new XRefreshLoadmoreListView.RefreshLoadListener() {
            @Override
            public void onRefresh2() {
                if (currentTab == 1) {
                    isPhotoRefresh = true;
                    // A fresh bean replaces the album; the adapter receives it through
                    // updatePhotos when the reload succeeds.
                    personalPhotoBean = new PersonalPhotoBean();
                    photoPage = 1;
                    listView.setPullLoadEnable(true);
                    loadPhotos();
                    photoStartTime = null;
                } else if (currentTab == 2) {
                    isDynamicRefresh = true;
                    // The list is cleared and the adapter told at once, so old posts disappear
                    // before the reload returns.
                    dynamicList.clear();
                    dynamicAdapter.setDynamics(dynamicList);
                    dynamicPage = 1;
                    listView.setPullLoadEnable(true);
                    loadDynamics();
                }

            }

            @Override
            public void onLoadMore() {
                if (currentTab == 1) {
                    // Clearing the refresh flag makes the response extend the list and leaves
                    // startTime out of the request.
                    isPhotoRefresh = false;
                    photoPage++;
                    loadPhotos();
                } else if (currentTab == 2) {
                    isDynamicRefresh = false;
                    dynamicPage++;
                    loadDynamics();
                }

            }
        });
    }

    private void loadDynamics() {
        JSONObject jsonObject = new JSONObject();
        try {
            // userId carries the logged-in viewer's id and myUserId the id of the user being
            // viewed.
            jsonObject.put("userId", myapplication.loginUser.getUser_id());
            jsonObject.put("myUserId", userId);
            if (isDynamicRefresh) {
                // org.json's put removes the key when the value is null, so the first load, made
                // before any cursor is known, sends no startTime.
                jsonObject.put("startTime", dynamicStartTime);
            }
            jsonObject.put("page", dynamicPage);
            jsonObject.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String encode = RequestEncoder.encode(jsonObject.toString());
        ApiClient.getApiService().getDynamicList(encode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                        // Stops whichever spinner this request started: the refresh indicator for
                        // refreshes, the load-more footer otherwise.
                        if (isDynamicRefresh) {
                            listView.stopRefresh();
                        } else {
                            listView.stopLoadMore();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (isDynamicRefresh) {
                            listView.stopRefresh();
                        } else {
                            // A failed load-more rolls the page back, e.g. a failed page 3 returns
                            // the counter to 2, so the next load-more asks for page 3 again.
                            dynamicPage--;
                            listView.stopLoadMore();
                        }

                    }

                    @Override
                    public void onSuccess(BaseBean<Object> bean) {
                        // The untyped response body is turned back into JSON and parsed as
                        // DynamicListBean.
                        String jsonString = CommonUtils.toJsonString(bean);
                        Gson gson = new Gson();
                        DynamicListBean dynamicListBean = gson.fromJson(jsonString, DynamicListBean.class);
                        dynamicStartTime = dynamicListBean.getStartTime();
                        ArrayList<DynamicBean> list = dynamicListBean.getList();
                        if (list != null) {
                            // Only a short load-more page switches load-more off; a short page
                            // after a refresh leaves it on until the tab is reopened or a later
                            // page is short.
                            if (list.size() < 10 && !isDynamicRefresh) {
                                listView.setPullLoadEnable(false);
                            }
                            // New items are always appended; after a refresh the list was cleared
                            // first, so the result is the fresh first page.
                            dynamicList.addAll(list);
                            // 动态标签页未打开时尚无适配器
                            if (dynamicAdapter != null) {
                                dynamicAdapter.setDynamics(dynamicList);
                            }
                        } else {
                            if (!isDynamicRefresh) {
                                listView.setPullLoadEnable(false);
                            }
                        }
                    }
                });
    }

    private void loadPhotos() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", photoPage);
            jsonObject.put("pageSize", 9);
            // Unlike loadDynamics, userId here is the viewed user.
            jsonObject.put("userId", userId);
            if (isPhotoRefresh) {
                // As with the dynamics cursor, a null photoStartTime leaves startTime out of the
                // request.
                jsonObject.put("startTime", photoStartTime);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String encode = RequestEncoder.encode(jsonObject.toString());
        ApiClient.getApiService().getUserDynamics(encode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                        // Only the refresh indicator is stopped here; the load-more footer is
                        // stopped in onSuccess and onFailure.
                        if (isPhotoRefresh) {
                            listView.stopRefresh();
                        }

                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Log.i("upload", "失败");
                        if (isPhotoRefresh) {
                            listView.stopRefresh();
                        } else {
                            photoPage--;
                            listView.stopLoadMore();
                        }

                    }

                    @Override
                    public void onSuccess(BaseBean<Object> bean) {
                        // The load-more footer is stopped on every success, refresh or not.
                        listView.stopLoadMore();
                        String jsonString = CommonUtils.toJsonString(bean);
                        Gson gson = new Gson();
                        PersonalPhotoBean photoData = gson.fromJson(jsonString, PersonalPhotoBean.class);
                        // A missing or empty page switches load-more off in either mode.
                        if (photoData.getUserAlbumList() != null && photoData.getUserAlbumList().size() > 0) {
                            // Fewer than 9 photos marks the last page, e.g. a page of 4 turns
                            // load-more off but is still shown.
                            if (photoData.getUserAlbumList().size() < 9) {
                                listView.setPullLoadEnable(false);
                            }
                            if (isPhotoRefresh) {
                                // A refresh replaces the album list, while load-more appends to
                                // it, which needs an earlier page to have set that list.
                                personalPhotoBean.setUserAlbumList(photoData.getUserAlbumList());
                            } else {
                                personalPhotoBean.getUserAlbumList().addAll(photoData.getUserAlbumList());
                            }
                            // The bean is passed again because pull-to-refresh may have swapped in
                            // a new instance.
                            photoAdapter.updatePhotos(personalPhotoBean, userId);
                        } else {
                            listView.setPullLoadEnable(false);
                        }

                    }
                });
    }

    private void loadUserInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Sends the viewed user's id and the logged-in visitor's id.
            jsonObject.put("userId", userId);
            jsonObject.put("visitUserId", myapplication.loginUser.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String encode = RequestEncoder.encode(jsonObject.toString());
        ApiClient.getApiService().getUserSpaceInfo(encode)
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
                    public void onSuccess(BaseBean<Object> bean) {
                        String jsonString = CommonUtils.toJsonString(bean);
                        Gson gson = new Gson();
                        UserSpaceInfoBean userInfo = gson.fromJson(jsonString, UserSpaceInfoBean.class);
                        // The avatar is loaded as a bitmap and center-cropped into the circular
                        // view.
                        Glide.with(UserSpaceActivity.this).load(userInfo.getUserHeadPortrait()).asBitmap().centerCrop().into(headImage);
                        nameText.setText(userInfo.getUserName());
                        // Non-empty parts are joined with "·" only between them: city "Hangzhou"
                        // and sex "女" give "Hangzhou·女", and an empty city gives just "女".
                        String info = "";
                        if (!CommonUtils.isEmpty(userInfo.getCity())) {
                            info = info + userInfo.getCity();
                        }
                        if (!CommonUtils.isEmpty(userInfo.getUserSex())) {
                            if (CommonUtils.isEmpty(info)) {
                                info = info + userInfo.getUserSex();
                            } else {
                                info = info + "·" + userInfo.getUserSex();
                            }
                        }
                        if (!CommonUtils.isEmpty(userInfo.getMyBirthday())) {
                            if (CommonUtils.isEmpty(info)) {
                                // The birth year is the text before the first "-" in the birthday,
                                // followed by "年生".
                                info = info + userInfo.getMyBirthday().split("-")[0] + "年生";
                            } else {
                                info = info + "·" + userInfo.getMyBirthday().split("-")[0] + "年生";
                            }
                        }
                        infoText.setText(info);
                    }
                });
    }

}

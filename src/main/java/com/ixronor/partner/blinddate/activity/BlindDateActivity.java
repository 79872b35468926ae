/*
 * Shows marriage-seeking posts one per page in a ViewPager, together with filters, a one-time
 * notes dialog and a button that leads either to publishing a post or to the user's own posts.
 * loadSeekingList fetches ten posts per request, sending the establish time of the last loaded
 * post as a cursor. It then either builds the adapter when firstLoad is set or passes the grown
 * list to it. Paging near the end loads more, guarded by loadingMore. Clearing marriageSeekingList
 * and setting firstLoad restarts from the first page, as onResume and onActivityResult do. Network
 * calls subscribe on the io scheduler and deliver results on the main thread.
 */
package com.ixronor.partner.blinddate.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DarkModeUtils;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ShareUtils;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.blinddate.adapter.MarriageSeekingAdapter;
import com.ixronor.partner.blinddate.bean.BlinddateBean;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.main.bean.NoticeCountBean;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BlindDateActivity extends BaseActivity implements View.OnClickListener{

    private View rootView;
    private TextView backTv, selectionTv, myBlinddateTv, currentTv, totalTv;
    private ViewPager viewPager;
    private MarriageSeekingAdapter adapter;
    private AlertDialog descriptionDialog;
    private LinearLayout noDataLayout;
    private ImageView redDot;
    /**
     * True until an adapter is built for the current result set; set again whenever the list
     * restarts, so the next response creates a fresh adapter and resets the counters.
     */
    private boolean firstLoad = true;
    /**
     * Set while a follow-up page request is in flight so further page changes fire no duplicate
     * load; cleared on both success and failure.
     */
    private boolean loadingMore = false;
    private boolean hasMarriageSeeking = false; //当前用户是否已经发布相亲

    /**
     * Every post loaded so far for the current filter; its last entry supplies the paging cursor.
     */
    private ArrayList<BlinddateBean.MyMarriageSeeking> marriageSeekingList = new ArrayList<>();
    /**
     * Filter fields chosen in SelectionActivity, merged into every list request; null means no
     * filter.
     */
    JSONObject searchParams;
    /**
     * The back key on the notes dialog closes the whole activity. Only the first key event (repeat
     * count zero) counts, and returning false leaves the event to normal handling as well.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                finish();
            }
            return false;
        }
    };

    @Override
    protected View createContentView() {
        DarkModeUtils.setDarkStatusBarIcons(getWindow());
        rootView = View.inflate(this, R.layout.activity_blinddate, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        backTv = (TextView) findViewById(R.id.back_tv);
        selectionTv = (TextView) findViewById(R.id.selection_tv);
        myBlinddateTv = (TextView) findViewById(R.id.my_blinddate);
        viewPager = (ViewPager) findViewById(R.id.recycle_viewpager);
        currentTv = (TextView) findViewById(R.id.current_tv);
        totalTv = (TextView) findViewById(R.id.total_tv);
        noDataLayout = (LinearLayout) findViewById(R.id.nodata);
        redDot = (ImageView) findViewById(R.id.blinddate_red);
    }

    @Override
    protected void initData() {
        // Reports a "marry" analytics event through Umeng each time the screen is set up.
        MobclickAgent.onEvent(myapplication.getContext(), "marry");
        loadPrecautions();

        loadSeekingList();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page indicator is one-based.
                currentTv.setText((position + 1) + "");

                // With ten or more posts loaded, selecting the third-last page triggers the next
                // load; with 10 posts that is position 7. A list shorter than ten is treated as
                // complete and never pages.
                if(!loadingMore && marriageSeekingList.size() >= 10 && position == marriageSeekingList.size() - 3){
                    loadingMore = true;
                    loadSeekingList();
                }

                // Views are recorded only for a logged-in user.
                if(myapplication.loginUser != null){
                    recordSeekingView(marriageSeekingList.get(position).getMy_marriage_seeking_id());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        currentTv.setText("1");
    }

    /**
     * 记录用户的阅览行为
     * @param marriageSeekingId
     */
    private void recordSeekingView(int marriageSeekingId){
        // Sends the user id and the post id followed by a comma; the response and any failure are
        // ignored.
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("userId", myapplication.loginUser.getUser_id());
            requestJson.put("myMarriageSeekingId", marriageSeekingId + ",");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiServiceWithoutInit().recordMarriageSeekingView(RequestEncoder.encode(requestJson.toString())).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<Object>>(){

            @Override
            public void onFinished() {

            }

            @Override
            public void onFailure(Throwable e) {

            }

            @Override
            public void onSuccess(BaseBean<Object> stringBaseBean) {

            }
        });
    }
    @Override
    protected void initListeners() {
        backTv.setOnClickListener(this);
        selectionTv.setOnClickListener(this);
        myBlinddateTv.setOnClickListener(this);
    }

    /**
     * 初始化注意事项
     */
    private void loadPrecautions(){

        // Requests the rich-text notes of table type 3, then shows them in a dialog unless the
        // "isread" flag in the "read" preferences is already set.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("umeditorTableType", 3);
        } catch (JSONException e) {
        }
        ApiClient.getApiService().getUmeditorContent(RequestEncoder.encode(jsonObject.toString())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<String>>() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onFailure(Throwable e) {

            }

            @Override
            public void onSuccess(BaseBean<String> stringBaseBean) {

                if(stringBaseBean.getData() != null){
                    SharedPreferences sp = getSharedPreferences("read", 0);
                    // A value of 0 means the notes were never confirmed.
                    int index = sp.getInt("isread",0);
                    if (index == 0) {
                        showDescriptionDialog(stringBaseBean.getData());
                    }
                }

            }
        });
    }

    private void showDescriptionDialog(String content){

        // Shows the HTML notes in a WebView inside a dialog that touches outside cannot dismiss.
        // Confirming stores the flag so the dialog does not appear again, while the back key
        // closes the activity instead.
        View descriptionView = View.inflate(BlindDateActivity.this, R.layout.dialog_shuoming, null);

        WebView description = (WebView)descriptionView.findViewById(R.id.activitydescription);
        TextView comfirm = (TextView)descriptionView.findViewById(R.id.comfirm);
        description.loadData(content, "text/html; charset=UTF-8", null);


        comfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                descriptionDialog.dismiss();
                SharedPreferences sp = getSharedPreferences("read", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("isread", 1);
                // commit writes synchronously, so the flag is stored before the click handler
                // returns.
                editor.commit();
            }
        });

        descriptionDialog = new AlertDialog.Builder(this, R.style.NoBackGroundDialog).create();
        descriptionDialog.setView(descriptionView);
        descriptionDialog.setCanceledOnTouchOutside(false);
        descriptionDialog.setOnKeyListener(keyListener);
        descriptionDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The publish-button label and the notice dot need a user id, so they are refreshed only
        // when logged in, on every resume.
        if(myapplication.loginUser != null) {
            refreshPublishButton();
            loadNoticeCount();
        }

        // When another screen marks the posts as changed, the list is cleared so no cursor is
        // sent, the first page is reloaded, and the flag is reset.
        if(AppConfig.seekingsChanged){
            marriageSeekingList.clear();
            firstLoad = true;
            loadSeekingList();
            AppConfig.seekingsChanged = false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_tv:
                finish();
                break;
            case R.id.selection_tv:
                Intent selectionIntent = new Intent(this, SelectionActivity.class);
                // Passes the last filter JSON back so the selection screen receives the previous
                // choice.
                selectionIntent.putExtra("selection", selection);
                startActivityForResult(selectionIntent, 1234);
                break;
            case R.id.my_blinddate:
                if(myapplication.loginUser == null){
                    ShareUtils.showLoginDialog(this);
                }else{
                    // Users with at least one post go to their posts; others go to the publish
                    // screen.
                    if(hasMarriageSeeking){
                        startActivity(new Intent(this, MyMarrySeekActivity.class));
                    }else {
                        startActivity(new Intent(this, PublishMarryActivity.class));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 刷新发布按钮
     */
    private void refreshPublishButton(){
        // Fetches the first page of the user's own posts only to set the button: no posts gives
        // the 发布 label, any post gives 我的, and hasMarriageSeeking follows.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", myapplication.loginUser.getUser_id());
            jsonObject.put("pageSize", 10);
            jsonObject.put("page", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiService().getMyMarriageSeekingList(RequestEncoder.encode(jsonObject.toString())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<Object>>() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onFailure(Throwable e) {
            }

            @Override
            public void onSuccess(BaseBean<Object> stringBaseBean) {
                // The generic response is turned back into JSON and parsed as BlinddateBean; a
                // null post list counts as empty.
                String jsonString = CommonUtils.toJsonString(stringBaseBean);
                Gson gson = new Gson();
                BlinddateBean blinddateBean = gson.fromJson(jsonString, BlinddateBean.class);
                ArrayList<BlinddateBean.MyMarriageSeeking> seekinglist= new ArrayList<>();
                if(blinddateBean.getMyMarriageSeeking() != null) {
                    seekinglist.addAll(blinddateBean.getMyMarriageSeeking());
                }
                if(seekinglist.size() == 0){
                    hasMarriageSeeking = false;
                    myBlinddateTv.setText("发布");
                }else {
                    hasMarriageSeeking = true;
                    myBlinddateTv.setText("我的");
                }
            }
        });
    }

    private void loadNoticeCount(){
        // Asks for notice counts with whetherRead 1 and shows the red dot only when the
        // recruitment count is above zero; a null parse leaves the dot as it was.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId",myapplication.loginUser.getUser_id());
            jsonObject.put("whetherRead", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiServiceWithoutInit().getNoticeCount(RequestEncoder.encode(jsonObject.toString())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<Object>>() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onFailure(Throwable e) {

            }

            @Override
            public void onSuccess(BaseBean<Object> stringBaseBean) {
                String jsonString = CommonUtils.toJsonString(stringBaseBean);
                Gson gson = new Gson();
                NoticeCountBean noticeCountBean = gson.fromJson(jsonString, NoticeCountBean.class);
                if(noticeCountBean != null){
                    if(noticeCountBean.getRecruitmentCount() > 0){
                        redDot.setVisibility(View.VISIBLE);
                    }else{
                        redDot.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void loadSeekingList(){
        JSONObject jsonObject = new JSONObject();
        try {
            // myUserId is sent only when someone is logged in.
            if(myapplication.loginUser != null){
                jsonObject.put("myUserId", myapplication.loginUser.getUser_id());
            }
            // The establish time of the last loaded post is sent as the cursor; an empty list
            // sends none and so fetches from the start. page is always 1, so the cursor is what
            // changes between requests. If formatting fails, the request goes without a cursor.
            if(marriageSeekingList.size() > 0) {
                try {
                    jsonObject.put("establishDate", DateUtils.formatDateTime(marriageSeekingList.get(marriageSeekingList.size() - 1).getEstablish_time()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            jsonObject.put("pageSize", 10);
            jsonObject.put("page", 1);
            // Each filter field is copied in as a string and replaces any same-named key set
            // above.
            if(searchParams != null){
                Iterator iterator = searchParams.keys();
                while (iterator.hasNext()){
                    String key = (String) iterator.next();
                    jsonObject.put(key, searchParams.getString(key));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiService().getMarriageSeekingList(RequestEncoder.encode(jsonObject.toString())).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseBean<Object>>() {

            @Override
            public void onFinished() {

            }

            @Override
            public void onFailure(Throwable e) {
                loadingMore = false;
            }

            @Override
            public void onSuccess(BaseBean<Object> stringBaseBean) {
                loadingMore = false;
                String jsonString = CommonUtils.toJsonString(stringBaseBean);
                Gson gson = new Gson();
                BlinddateBean blinddateBean = gson.fromJson(jsonString, BlinddateBean.class);
                if(blinddateBean.getMyMarriageSeeking() != null) {
                    // New posts are appended. The first non-empty response builds the adapter and
                    // shows the total from that response's count, and later responses pass the
                    // grown list to updateSeekings.
                    marriageSeekingList.addAll(blinddateBean.getMyMarriageSeeking());
                    // 配置并加载adapter
                    if(marriageSeekingList.size() != 0){
                        if(firstLoad){
                            currentTv.setText("1");
                            totalTv.setText("/" + blinddateBean.getCount());
                            adapter = new MarriageSeekingAdapter(BlindDateActivity.this, marriageSeekingList);
                            viewPager.setAdapter(adapter);
                            firstLoad = false;
                        }else{
                            adapter.updateSeekings(marriageSeekingList);
                        }
                    }

                }

                // An empty list after the append detaches the adapter and shows the no-data view.
                if(marriageSeekingList.size() == 0){
                    viewPager.setAdapter(null);
                    noDataLayout.setVisibility(View.VISIBLE);
                }else{
                    noDataLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Raw filter JSON last returned by SelectionActivity; it starts empty.
     */
    private String selection = "";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results of the selection request that carry data are handled; a return without data
        // keeps the current list and filter.
        if (requestCode == 1234 && data != null) {
            selection  = data.getStringExtra("selection");

            // Clearing first drops the cursor, so the reload starts from the first page under the
            // new filter.
            marriageSeekingList.clear();
            // The string "{}" means no filter. If parsing fails, searchParams keeps its previous
            // value.
            if(selection.equals("{}")){
                searchParams = null;
            }else{
                try {
                    searchParams = new JSONObject(selection);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            firstLoad = true;
            currentTv.setText("1");
            loadSeekingList();
        }
    }
}

/*
 * Shows the signed-in user's own marriage-seeking posts as pages of a ViewPager, with a
 * "current/total" counter. Each onResume clears the list and fetches the first batch.
 * onPageSelected fetches the next batch when the user nears the end, using the establish time of
 * the last loaded item as the cursor. Both paths go through loadMySeekings, whose firstLoad flag
 * decides whether a new adapter is built or the existing one is given the grown list.
 * currentPosition is shared by the page listener, the share button and the first-load path, so a
 * reload reopens the page the user last viewed.
 */
package com.ixronor.partner.blinddate.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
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
import com.ixronor.partner.blinddate.adapter.MarriageSeekingPagerAdapter;
import com.ixronor.partner.blinddate.bean.BlinddateBean;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyMarrySeekActivity extends BaseActivity implements View.OnClickListener{

    private TextView backText, publishText, shareText;
    private TextView currentText, totalText;
    private ViewPager pager;
    private MarriageSeekingPagerAdapter adapter;
    private View rootView;

    private BlinddateBean blinddateBean;
    /**
     * All posts loaded so far, in server order. Later batches are appended, and onResume empties
     * the list before reloading.
     */
    private ArrayList<BlinddateBean.MyMarriageSeeking> seekings = new ArrayList<>();

    private BlinddateBean.MyMarriageSeeking selectedSeeking;

    /**
     * True until a non-empty response has built the adapter. While it is true, loadMySeekings
     * sends no establishDate and onSuccess creates a new adapter instead of updating the old one.
     */
    private boolean firstLoad = true;
    /**
     * Index of the page last selected. It is kept across onResume so the reloaded pager jumps back
     * to it.
     */
    private int currentPosition = 0;

    @Override
    protected View createContentView() {
        DarkModeUtils.setDarkStatusBarIcons(this.getWindow());
        rootView = View.inflate(this, R.layout.activity_my_marry_seek, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        backText = (TextView) findViewById(R.id.back_tv);
        publishText =(TextView) findViewById(R.id.my_blinddate);
        pager = (ViewPager) findViewById(R.id.recycle_viewpager);
        currentText = (TextView) findViewById(R.id.current_tv);
        totalText = (TextView) findViewById(R.id.total_tv);
        shareText = (TextView) findViewById(R.id.share_tv);
    }

    @Override
    protected void initData() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based, so page index 0 shows "1".
                currentText.setText(position+1+"");
                // Paging starts only once a full batch of 10 is held. With 10 items, selecting
                // index 7 (10 - 3) requests the next batch; after a second full batch (20 items)
                // the trigger moves to index 17.
                if(seekings.size()>=10){
                    if(position == seekings.size()-3){
                        loadMySeekings();
                    }
                }
                selectedSeeking = seekings.get(position);
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The pager opens on its first page without firing onPageSelected, so the counter is
        // seeded here.
        currentText.setText("1");
    }

    @Override
    protected void initListeners() {
        backText.setOnClickListener(this);
        publishText.setOnClickListener(this);
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a tap made before the first response has built the adapter, or one whose
                // position the current list no longer covers.
                if (adapter == null || currentPosition >= seekings.size()) {
                    return;
                }
                ShareUtils.showSharePopup(rootView, seekings.get(currentPosition), MyMarrySeekActivity.this,adapter.getCurrentPosition());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning here, for example from PublishMarryActivity, reloads from scratch so new posts
        // appear. Resetting firstLoad makes the next response rebuild the adapter.
        firstLoad = true;
        seekings.clear();
        loadMySeekings();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_tv:
                finish();
                break;
            case R.id.my_blinddate:
                startActivity(new Intent(this, PublishMarryActivity.class));
                break;
            default:
                break;
        }
    }

    private void loadMySeekings() {
        //获取相亲信息
        JSONObject param = new JSONObject();
        try {
            if (myapplication.loginUser != null) {
                param.put("userId", myapplication.loginUser.getUser_id());
            }
            // Later batches are keyed by the establish time of the last item already held, not by
            // page number, so page stays 1 on every call.
            if (!firstLoad){
                try {
                    param.put("establishDate", DateUtils.formatDateTime(seekings.get(seekings.size()-1).getEstablish_time()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            param.put("pageSize", 10);
            param.put("page",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
       // The request runs on the io scheduler and the result is handled on the main thread, so
       // onSuccess may touch views. A failed request leaves the list and the views unchanged.
       ApiClient.getApiService()
                .queryMyMarriageSeeking(RequestEncoder.encode(param.toString()))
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
                        // The generic payload is serialised back to JSON and parsed again with
                        // Gson to get a typed BlinddateBean.
                        String string = CommonUtils.toJsonString(data);
                        Gson gson = new Gson();
                        blinddateBean = gson.fromJson(string, BlinddateBean.class);
                        if (blinddateBean.getMyMarriageSeeking() != null) {
                            seekings.addAll(blinddateBean.getMyMarriageSeeking());
                            // An empty result changes nothing on screen, and firstLoad stays true
                            // for the next call.
                            if (seekings.size() != 0) {
                                totalText.setText("/" + seekings.size());
                                if (firstLoad) {
                                    adapter = new MarriageSeekingPagerAdapter(MyMarrySeekActivity.this, seekings);
                                    pager.setAdapter(adapter);
                                    // Restores the page viewed before the reload; on the very
                                    // first load this is 0.
                                    pager.setCurrentItem(currentPosition);
                                    firstLoad = false;
                                } else {
                                    // Later batches reuse the adapter and pass it the enlarged
                                    // list. The total in the counter has already been updated
                                    // above.
                                    adapter.setSeekings(seekings);
                                }
                            }
                        }
                    }
                });
    }
}

/*
 * Shows the answers received for one marriage-seeking post in a pull-to-refresh list and marks
 * them read on the server. Pages of 10 are requested with page fixed at 1; after the first page,
 * the creation time of the last loaded answer is sent as a cursor. Results are appended to the
 * answers list that the adapter displays, and a refresh empties it and starts again with no
 * cursor. Leaving the screen stops any voice clip that AppConfig reports as playing.
 */
package com.ixronor.partner.blinddate.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.blinddate.adapter.RecruitmentAdapter;
import com.ixronor.partner.blinddate.bean.MySeekAnswerBean;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.view.XRefreshLoadmoreListView;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的征婚应征
 **/
public class MyAnswerActivity extends BaseActivity {


    /**
     * Taken from the "marryid" extra, defaulting to 1 when absent. Both the list request and the
     * mark-read request use it.
     */
    private int marryId;

    private XRefreshLoadmoreListView listView;
    private LinearLayout noDataView;

    private RecruitmentAdapter answerAdapter;

    /**
     * The activity owns this list and hands it to the adapter; loads append to it and refresh
     * clears it.
     */
    private ArrayList<MySeekAnswerBean.Recruitment> answers = new ArrayList<>();

    private View rootView;

    @Override
    protected View createContentView() {
        rootView = View.inflate(this, R.layout.activity_my_answer, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        listView = (XRefreshLoadmoreListView) findViewById(R.id.xrefresh);
        noDataView = (LinearLayout) findViewById(R.id.nodata);

        answerAdapter = new RecruitmentAdapter(this, answers);
        listView.setAdapter(answerAdapter);
        listView.setXListViewListener(new XRefreshLoadmoreListView.RefreshLoadListener() {
            @Override
            public void onRefresh2() {
                // Clearing first makes loadAnswers send no cursor, so the first page comes back.
                // Load-more is re-enabled because an earlier short page may have turned it off.
                answers.clear();
                answerAdapter.setRecruitments(answers);
                listView.setPullLoadEnable(true);
                loadAnswers();
            }

            @Override
            public void onLoadMore() {
                loadAnswers();
            }
        });
    }

    @Override
    protected void initData() {
        marryId = getIntent().getIntExtra("marryid", 1);
        loadAnswers();
        // The read flag is sent once when the screen opens, and its outcome is ignored.
        markAnswersRead();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void loadAnswers() {
        final JSONObject object = new JSONObject();
        try {
            object.put("myMarriageSeekingId", marryId);
            object.put("pageSize", 10);
            object.put("page", 1);
            // After the first page, the last item's formatted establish time is sent as
            // establishDate while page stays 1, so paging rests on this cursor rather than on the
            // page number.
            if (answers.size() > 0) {
                object.put("establishDate", DateUtils.formatDateTime(answers.get(answers.size() - 1).getEstablish_time()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        ApiClient.getApiService().getMySeekAnswers(RequestEncoder.encode(object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // Both spinners are stopped on failure as well, so the list does not stay
                        // in a loading state.
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> o) {
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        String jsonString = CommonUtils.toJsonString(o);
                        // An empty object means there is no more data, so load-more is turned off
                        // and nothing is added.
                        if (jsonString.equals("{}")) {
                            listView.setPullLoadEnable(false);
                        } else {
                            Gson gson = new Gson();
                            MySeekAnswerBean bean = gson.fromJson(jsonString, MySeekAnswerBean.class);
                            // A page shorter than 10 is taken as the last one. For example, 25
                            // answers arrive as 10, 10 and 5, and the third page disables
                            // load-more.
                            if (bean.getRecruitment().size() < 10) {
                                //最后一页数据不足10条
                                listView.setPullLoadEnable(false);
                            }
                            answers.addAll(bean.getRecruitment());
                            answerAdapter.setRecruitments(answers);
                        }
                        // The no-data view is shown only when nothing has been loaded at all.
                        if (answers.size() == 0) {
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void markAnswersRead() {
        final JSONObject object = new JSONObject();
        try {
            object.put("myMarriageSeekingId", marryId);
            // Marks answers read for the whole post rather than for each answer, sending
            // whetherRead as 2.
            object.put("whetherRead", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getApiService().markRecruitmentsRead(RequestEncoder.encode(object.toString()))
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
                    public void onSuccess(BaseBean<Object> o) {

                    }
                });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each link in the chain is checked for null before stopping, since no voice clip may have
        // been played.
        if (AppConfig.playingVoice != null && AppConfig.playingVoice.mediaPlayer != null && AppConfig.playingVoice.mediaPlayer.isPlaying()) {
            AppConfig.playingVoice.mediaPlayer.stop();
        }
    }

}

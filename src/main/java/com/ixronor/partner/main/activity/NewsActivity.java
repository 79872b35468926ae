/*
 * Shows a paged list of news items in a pull-to-refresh, load-more list and opens a detail screen
 * for a tapped item. Pulling down resets page to 1 and calls loadFirstPage, which replaces the
 * list. Reaching the end increments page and calls loadNextPage, which appends to it. Both build a
 * JSON request with a fixed plate value, the device id from AppConfig, the page and a page size of
 * 10, encode it with RequestEncoder, and handle the reply on the main thread. The startTime from
 * the first page is stored and sent with each later page, and a reply with fewer than 10 items
 * turns load-more off.
 */
package com.ixronor.partner.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.main.adapter.NewsListAdapter;
import com.ixronor.partner.main.bean.VideoNews;
import com.ixronor.partner.news.activity.PhotoNewsDetailActivity;
import com.ixronor.partner.view.XRefreshLoadmoreListView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewsActivity extends BaseActivity {

    private View rootView;
    private XRefreshLoadmoreListView listView;
    private NewsListAdapter adapter;
    /**
     * Shared with the adapter. loadFirstPage replaces this reference with the list from the
     * response, loadNextPage appends to whatever list it then holds, and item clicks index into it
     * by position.
     */
    private List<VideoNews.News> newsList = new ArrayList<>();
    /**
     * One-based page number. It is advanced before a load-more request and stepped back if that
     * request fails.
     */
    private int page = 1;
    /**
     * Set only by a first-page response and sent unchanged with every following page request. It
     * is null until a first page has returned data.
     */
    private String startTime;

    @Override
    protected View createContentView() {
        rootView = View.inflate(this, R.layout.activity_news, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        listView = (XRefreshLoadmoreListView) rootView.findViewById(R.id.freshandloadmore);
        ((TextView) rootView.findViewById(R.id.title_tv)).setText("新闻");
        rootView.findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsActivity.this.finish();
            }
        });
    }

    @Override
    protected void initData() {
        adapter = new NewsListAdapter(newsList, this);
        listView.setAdapter(adapter);
        loadFirstPage();
    }

    @Override
    protected void initListeners() {
        listView.setXListViewListener(new XRefreshLoadmoreListView.RefreshLoadListener() {
            @Override
            public void onRefresh2() {
                page = 1;
                loadFirstPage();
            }

            @Override
            public void onLoadMore() {
                page++;
                loadNextPage();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Images the adapter has already loaded, keyed by news id. Only an image already
                // in this cache is passed on; nothing is fetched here.
                Map<String, Bitmap> cache = adapter.getBitmapCache();

                Intent intent = new Intent(NewsActivity.this, PhotoNewsDetailActivity.class);
                intent.putExtra("news_id", newsList.get(position).getNews_id());
                Bitmap bitmap = cache.get(newsList.get(position).getNews_id());

                if (bitmap != null) {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // Quality 30 keeps the JPEG byte array small for the Intent extra. An item
                    // with no cached image opens the detail screen with no bitmap extra at all.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 30, output);
                    byte[] result = output.toByteArray();

                    intent.putExtra("bitmap", result);
                }

                intent.putExtra("sharetype", 3);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends the current page, which refresh and initData leave at 1, without a startTime. The
     * startTime from this reply becomes the one loadNextPage uses.
     */
    private void loadFirstPage() {

        JSONObject object = new JSONObject();
        try {
            object.put("newsPlate", "1");
            object.put("imei", AppConfig.androidId);
            object.put("page", page);
            object.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getApiService().getNewsList(RequestEncoder.encode(object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<VideoNews>>() {
                    @Override
                    public void onFinished() {
                        listView.stopRefresh();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listView.stopRefresh();
                    }

                    @Override
                    public void onSuccess(BaseBean<VideoNews> videoNewsBaseBean) {

                        // startTime is kept even when the news list in the same reply is empty.
                        if (videoNewsBaseBean.getData() != null) {
                            startTime = videoNewsBaseBean.getData().getStartTime();
                        }

                        if (videoNewsBaseBean.getData() != null && videoNewsBaseBean.getData().getNews() != null && videoNewsBaseBean.getData().getNews().size() != 0) {

                            // A short page means nothing more follows. For example, 7 items turns
                            // load-more off, while exactly 10 turns it on, so a refresh can
                            // re-enable paging that an earlier short page disabled.
                            if (videoNewsBaseBean.getData().getNews().size() < 10) {
                                newsList = videoNewsBaseBean.getData().getNews();
                                adapter.setNewsList(newsList);
                                adapter.notifyDataSetChanged();
                                listView.setPullLoadEnable(false);
                            } else {
                                newsList = videoNewsBaseBean.getData().getNews();
                                adapter.setNewsList(newsList);
                                adapter.notifyDataSetChanged();
                                listView.setPullLoadEnable(true);
                            }

                        } else {
                            // An empty or missing list leaves the rows already shown in place and
                            // only stops further load-more.
                            listView.setPullLoadEnable(false);
                        }
                    }
                });
    }

    /**
     * Requests the page already advanced by onLoadMore, passing the stored startTime. It goes
     * through getWeChatApi, not the service used for the first page, and any items are appended to
     * newsList.
     */
    private void loadNextPage() {
        JSONObject object = new JSONObject();
        try {
            object.put("newsPlate", "1");
            object.put("imei", AppConfig.androidId);
            object.put("page", page);
            object.put("pageSize", 10);
            object.put("startTime", startTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getWeChatApi().getNewsList(RequestEncoder.encode(object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<VideoNews>>() {
                    @Override
                    public void onFinished() {
                        listView.stopLoadMore();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // Undoes the increment from onLoadMore. If page 3 fails, page returns to
                        // 2, and the next load-more asks for 3 again.
                        page--;
                        listView.stopLoadMore();
                    }

                    @Override
                    public void onSuccess(BaseBean<VideoNews> videoNewsBaseBean) {
                        if (videoNewsBaseBean.getData() != null && videoNewsBaseBean.getData().getNews() != null && videoNewsBaseBean.getData().getNews().size() != 0) {

                            if (videoNewsBaseBean.getData().getNews().size() < 10) {
                                newsList.addAll(videoNewsBaseBean.getData().getNews());
                                adapter.setNewsList(newsList);
                                adapter.notifyDataSetChanged();
                                listView.setPullLoadEnable(false);
                            } else {
                                // A full page of 10 appends and leaves the load-more setting
                                // untouched; only a short or empty page changes it here.
                                newsList.addAll(videoNewsBaseBean.getData().getNews());
                                adapter.setNewsList(newsList);
                                adapter.notifyDataSetChanged();
                            }

                        } else {
                            listView.setPullLoadEnable(false);
                        }
                    }
                });
    }

}

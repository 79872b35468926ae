/*
 * Shows a paged, refreshable list of video news for one of two sections chosen by the int extra
 * type. It releases inline playback when the playing row scrolls out of view or the screen pauses
 * or is destroyed. The section decides both the title and the newsPlate value sent with each
 * request. Refresh resets page and calls loadFirstPage, which replaces videoList; load-more
 * advances page and calls loadNextPage, which appends. Besides startTime, a server-supplied see
 * value travels between requests: it starts as no, is replaced by any reply that carries one, and
 * is reset on refresh.
 */
package com.ixronor.partner.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.main.adapter.VideoNewsAdapter;
import com.ixronor.partner.main.bean.VideoNews;
import com.ixronor.partner.news.activity.PhotoNewsDetailActivity;
import com.ixronor.partner.view.XRefreshLoadmoreListView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideoActivity extends BaseActivity {

    private View rootView;
    private XRefreshLoadmoreListView listView;
    private VideoNewsAdapter adapter;
    private List<VideoNews.News> videoList = new ArrayList<>();
    /**
     * type is read from the Intent in initViews. Values 1 and 2 each select a section; any other
     * value leaves the title as it is and sends no newsPlate.
     */
    private int page = 1, type;
    private String startTime;
    public int firstVisible = 0,visibleCount = 0,totalCount = 0,lastVisible = 0;

    /**
     * Sent with every request. A non-null value in any reply replaces it, and refresh puts it back
     * to no.
     */
    private String see = "no";

    @Override
    protected View createContentView() {
        rootView = View.inflate(this, R.layout.activity_news, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        listView = (XRefreshLoadmoreListView) rootView.findViewById(R.id.freshandloadmore);
        TextView textView = (TextView) rootView.findViewById(R.id.title_tv);
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            textView.setText("小视频");
        } else if (type == 2) {
            textView.setText("养生");
        }

        rootView.findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoActivity.this.finish();
            }
        });
    }

    @Override
    protected void initData() {
        adapter = new VideoNewsAdapter(videoList, this);
        listView.setAdapter(adapter);
        loadFirstPage();
    }

    @Override
    protected void initListeners() {
        listView.setXListViewListener(new XRefreshLoadmoreListView.RefreshLoadListener() {
            @Override
            public void onRefresh2() {
                page = 1;
                see = "no";
                // Load-more is re-enabled before the request because a full first page here does
                // not switch it on by itself. Without this, a list once ended by a short page
                // could not page again.
                listView.setPullLoadEnable(true);
                loadFirstPage();
            }

            @Override
            public void onLoadMore() {
                page++;
                loadNextPage();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // -1 means no row is playing video, so there is nothing to release.
                if (adapter.getSelectedPosition() == -1) {

                } else {
                    // Example: a selected row 5 with 3 visible rows is released at
                    // firstVisibleItem 6, when it has scrolled above, and at 2, when rows 2 to 4
                    // show and row 5 is still below. At 3 to 5 the row is on screen and keeps
                    // playing.
                    if (firstVisibleItem > adapter.getSelectedPosition() || firstVisibleItem <= adapter.getSelectedPosition() - visibleItemCount) {
                        //如果你可见的第一个列表项Id大于本视频项的Id（即本视频项已经跑了的）
                        //或者你可见的最后一个列表项Id小于本视频项的Id（即本视频项还没跑到）
                        //就可以释放视频了
                        JCVideoPlayer.releaseAllVideos();
                        // Resetting to -1 keeps the release from repeating on every later scroll
                        // event.
                        adapter.setSelectedPosition(-1);
                    }
                }

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Cached thumbnails keyed by news id. The tapped item's image, if cached, is sent
                // as a JPEG byte array at quality 30.
                Map<String, Bitmap> cache = adapter.getBitmapCache();

                Intent intent = new Intent(VideoActivity.this, PhotoNewsDetailActivity.class);
                intent.putExtra("news_id", videoList.get(position).getNews_id());
                Bitmap bitmap = cache.get(videoList.get(position).getNews_id());

                if (bitmap != null) {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 30, output);
                    byte[] result = output.toByteArray();

                    intent.putExtra("bitmap", result);
                }

                intent.putExtra("sharetype", 3);
                startActivity(intent);
            }
        });
    }

    private void loadFirstPage() {

        JSONObject object = new JSONObject();
        try {
            // Only types 1 and 2 put a newsPlate; any other type sends the request without that
            // key.
            if (type == 1) {
                object.put("newsPlate", "4");
            } else if (type == 2) {
                object.put("newsPlate", "2");
            }
            object.put("see", see);
            object.put("imei", AppConfig.androidId);
            object.put("page", page);
            object.put("pageSize", 10);
        } catch (JSONException e1) {
            e1.printStackTrace();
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

                        // startTime and see are taken from the reply even when its news list is
                        // empty.
                        if (videoNewsBaseBean.getData() != null) {
                            startTime = videoNewsBaseBean.getData().getStartTime();
                        }

                        if (videoNewsBaseBean.getData() != null && videoNewsBaseBean.getData().getSee() != null) {
                            see = videoNewsBaseBean.getData().getSee();
                        }

                        // Fewer than 10 items marks the end; for example, 6 items turns load-more
                        // off. A full 10 leaves load-more as onRefresh2 set it. An empty or
                        // missing list keeps the old rows and turns load-more off.
                        if (videoNewsBaseBean.getData() != null && videoNewsBaseBean.getData().getNews() != null && videoNewsBaseBean.getData().getNews().size() != 0) {
                            if (videoNewsBaseBean.getData().getNews().size() < 10) {
                                videoList = videoNewsBaseBean.getData().getNews();
                                adapter.setNewsList(videoList);
                                adapter.notifyDataSetChanged();
                                listView.setPullLoadEnable(false);
                            } else {
                                videoList = videoNewsBaseBean.getData().getNews();
                                adapter.setNewsList(videoList);
                                adapter.notifyDataSetChanged();
                            }

                        } else {
                            listView.setPullLoadEnable(false);
                        }
                    }
                });
    }

    /**
     * Sends the page advanced by onLoadMore with the stored startTime and the current see, through
     * getWeChatApi, and appends any result to videoList. startTime is not updated by this reply.
     */
    private void loadNextPage() {
        JSONObject object = new JSONObject();
        try {
            if (type == 1) {
                object.put("newsPlate", "4");
            } else if (type == 2) {
                object.put("newsPlate", "2");
            }
            object.put("imei", AppConfig.androidId);
            object.put("page", page);
            object.put("pageSize", 10);
            object.put("startTime", startTime);
            object.put("see", see);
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
                        // Steps page back so the failed page is asked for again. For example, if
                        // page 4 fails, page becomes 3, and the next load-more requests 4.
                        page--;
                        listView.stopLoadMore();
                    }

                    @Override
                    public void onSuccess(BaseBean<VideoNews> videoNewsBaseBean) {

                        if (videoNewsBaseBean.getData() != null && videoNewsBaseBean.getData().getSee() != null) {
                            see = videoNewsBaseBean.getData().getSee();
                        }

                        if (videoNewsBaseBean.getData() != null && videoNewsBaseBean.getData().getNews() != null && videoNewsBaseBean.getData().getNews().size() != 0) {

                            if (videoNewsBaseBean.getData().getNews().size() < 10) {
                                videoList.addAll(videoNewsBaseBean.getData().getNews());
                                adapter.setNewsList(videoList);
                                adapter.notifyDataSetChanged();
                                listView.setPullLoadEnable(false);
                            } else {
                                videoList.addAll(videoNewsBaseBean.getData().getNews());
                                adapter.setNewsList(videoList);
                                adapter.notifyDataSetChanged();
                            }

                        } else {
                            listView.setPullLoadEnable(false);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any inline playback when the activity is destroyed; onPause does the same whenever
        // the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }
}

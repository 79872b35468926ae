/*
 * Shows one news article with its photo and video fragments, a comment list, and a bottom bar for
 * text comments or hold-to-record voice comments. initData reads the news id, share type and an
 * optional thumbnail from the intent, then loadNewsDetail sends an encoded request whose result
 * goes to newsDetailCallback. On the first load that response fills the list header and builds the
 * fragment views; on every load it refreshes the comments. Text and voice comments both end in
 * commentCallback, which prepends the returned comment, clears firstLoad and reloads, so later
 * responses only refresh comments. Two bottom popups handle sharing and a three-step font size
 * kept in shared preferences, and videos are released on scroll, pause and recording.
 */
package com.ixronor.partner.news.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.ixronor.partner.ImageBrower.ImageBrowser;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.AudioRecorder;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DarkModeUtils;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.Utiils.PopupHelper;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ShareUtils;
import com.ixronor.partner.Utiils.ShareUtils2;
import com.ixronor.partner.Utiils.TimeUtils;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.api.NewsReportApi;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.news.adapter.CommentAdapter;
import com.ixronor.partner.news.bean.NewsDetaiBean;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhotoNewsDetailActivity extends BaseActivity implements View.OnClickListener {


    private TextView titleView,nameView,timeView;
    private LinearLayout bottomView;
    private LinearLayout contentContainer;
    /**
     * fontSizeProgress holds the seek bar's last progress so it can be snapped on release;
     * scrollThreshold is the screen height in pixels and lastScrollOffset is the list offset at
     * the last video release, both used by the scroll listener.
     */
    private int shareType,fontSizeProgress,scrollThreshold,lastScrollOffset;
    /**
     * Filled from the first detail response and the first rendered fragments, and passed to the
     * share calls; they stay null until then.
     */
    private String newsTitle,firstParagraph,coverUrl;
    private ImageView backButton, keyboardButton, voiceButton, fontSetButton,recordingIcon;
    private ImageView shareButton,authorAvatar;

    private TextView pressSpeakButton;
    private EditText commentEdit;
    private Button sendButton;
    private RelativeLayout rootView;
    private TextView coverView;
    private ListView contentList;
    private PopupWindow sharePopup, fontPopup;
    private Context context;
    private String newsId;
    private TextView timerecord,authorView,headerTimeView;
    private PopupHelper recordingPopup;
    /**
     * touchDownY is the Y of the last press on the record button; touchDistance is how far the
     * finger has since moved up, in pixels, and decides whether releasing cancels the recording.
     */
    private float touchDownY, touchCurrentY, touchDistance;
    private AudioRecorder voiceRecorder;
    private CommentAdapter attributeAdapter;
    private TextView noCommentsText;
    /**
     * True until a comment posts successfully; while true, a detail response also fills the header
     * and builds the fragment views, and after that only the comments are refreshed.
     */
    private Boolean firstLoad = true;
    /**
     * Paragraph views created in renderNewsFragments, kept so saveFontSize can resize them in
     * place.
     */
    private ArrayList<TextView> fragmentTextViews = new ArrayList<>();
    /**
     * Initial backing list handed to the adapter; later comments arrive through updateAttributes.
     */
    private List<NewsDetaiBean.NewsAttribute>
            attributes  = new ArrayList<>();
    /**
     * Comments as last shown; commentCallback prepends a new comment to this list before
     * reloading.
     */
    private List<NewsDetaiBean.NewsAttribute> attributeList  = new ArrayList<>();

    private BaseSubscriber<BaseBean<NewsDetaiBean>> newsDetailCallback = new
            BaseSubscriber<BaseBean<NewsDetaiBean>>() {
                @Override
                public void onFinished() {
                }
                /*
                * 请求失败的处理
                * */
                @Override
                public void onFailure(Throwable t) {
                    Log.i("Photonewsdetail",String.valueOf(t.getMessage()));
                }
                /*
                * 请求成功的处理
                * */
                @Override
                public void onSuccess(BaseBean<NewsDetaiBean> response) {
                   final NewsDetaiBean.NewsDetails newsDetail = response.getData().getNewsDetails();
                    //渲染页面
                    if (newsDetail != null) {
                         // Header fields are set only on the first load, so the reload after
                         // posting a comment leaves them alone.
                         if(firstLoad) {
                             newsTitle = newsDetail.getNews_title();
                             titleView.setText(newsDetail.getNews_title());
                             authorView.setText(newsDetail.getUser_name());
                             headerTimeView.setText(DateUtils.formatRelativeTime(newsDetail.getEstablish_time()));
                             nameView.setText(newsDetail.getUser_name());
                             timeView.setText(DateUtils.formatRelativeTime(newsDetail.getEstablish_time()).toString());
                             Glide.with(PhotoNewsDetailActivity.this).load(newsDetail.getUser_head_portrait())
                                     .asBitmap().centerCrop().into(authorAvatar);
                           }
                    }
                    // A null comment list leaves the adapter showing the previous comments; a
                    // non-null one replaces them wholesale.
                    if(response.getData().getNewsAttribute()!=null){
                        attributeList =response.getData().getNewsAttribute();
                        attributeAdapter.updateAttributes(attributeList);
                        attributeAdapter.notifyDataSetChanged();
                    }
                    // This only shows the empty hint; commentCallback hides it once a comment is
                    // added.
                    if(response.getData().getNewsAttribute()==null||response.getData().getNewsAttribute().size()<1){
                        noCommentsText.setVisibility(View.VISIBLE);
                    }
                    // Fragments are built only once, because rebuilding on a reload would append a
                    // second copy to contentContainer.
                    if(response.getData().getNewsFragment().size()>0&&firstLoad) {
                        renderNewsFragments(contentContainer, response.getData().getNewsFragment());
                    }

                }
            };
    /**
     * Shared by text and voice comment uploads.
     */
    private BaseSubscriber<BaseBean<String>> commentCallback = new
            BaseSubscriber<BaseBean<String>>() {
                @Override
                public void onFinished() {
                }

                @Override
                public void onFailure(Throwable t) {
                    ShareUtils.showToast(PhotoNewsDetailActivity.this, "评论发送失败");
                }

                @Override
                public void onSuccess(BaseBean<String> response) {
                    Gson gson = new Gson();
                    List<NewsDetaiBean.NewsAttribute> comments = new ArrayList<>();
                    String commentData = response.getData();
                    // The new comment comes back encoded; it is decoded with the same
                    // RequestEncoder used for requests and parsed into one NewsAttribute.
                    String jsonString = RequestEncoder.decode(commentData);
                    NewsDetaiBean.NewsAttribute newsAttribute = gson.fromJson(jsonString,
                            NewsDetaiBean.NewsAttribute.class);
                    // A null parse result is skipped, so the list keeps its old contents.
                    if (newsAttribute != null) {
                        comments.add(newsAttribute);
                    }
                    // The new comment goes first, followed by the existing ones. For example, [c3]
                    // plus [c2, c1] gives [c3, c2, c1], so the comment shows at the top at once,
                    // before the reload below returns the server's list.
                    comments.addAll(attributeList);
                    attributeList = comments;
                    attributeAdapter.updateAttributes(attributeList);
                    attributeAdapter.notifyDataSetChanged();
                    noCommentsText.setVisibility(View.GONE);
                    // Clearing firstLoad before reloading makes the next detail response refresh
                    // only the comments, leaving the header and fragments untouched.
                    firstLoad = false;
                    loadNewsDetail();
                }
            };

    @Override
    protected View createContentView() {
        // ADJUST_PAN makes the soft keyboard pan the window over the bottom comment bar instead of
        // resizing the layout.
        DarkModeUtils.setDarkStatusBarIcons(getWindow());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return View.inflate(this, R.layout.activity_news_detail, null);
    }
    @Override
    protected void initViews() {
        context = this;
        backButton = findViewById(R.id.back_tv);
        fontSetButton = findViewById(R.id.fontset);
        contentList = findViewById(R.id.container_listview);
        pressSpeakButton = findViewById(R.id.pressspeak_btn);
        rootView = findViewById(R.id.rootview);
        bottomView = findViewById(R.id.bottom_view);
        keyboardButton = findViewById(R.id.keyborad_tv);
        voiceButton = findViewById(R.id.voice_tv);
        commentEdit = findViewById(R.id.comment_edit);
        sendButton = findViewById(R.id.send_btn);
        coverView = findViewById(R.id.cover);
        // The article sits in list headers above the comments. headView holds the title, author,
        // time and fragment container, and emptyHeadView follows it, so list position 1 is just
        // past the article; setSelection(1) scrolls there.
        View headView = View.inflate(PhotoNewsDetailActivity.this,R.layout.activity_news_detail_listview_head,null);
        View emptyHeadView = View.inflate(PhotoNewsDetailActivity.this,R.layout.empty_headview,null);
        titleView = headView.findViewById(R.id.news_title);
        // The stored size is 0, 2 or 4. The title uses it plus 20 sp (the default 2 gives 22 sp),
        // and paragraphs use it plus 18.
        int fontSize = getFontSizeSetting();
        titleView.setTextSize(fontSize + 20);
        nameView = headView.findViewById(R.id.name_tv);
        timeView = headView.findViewById(R.id.time_tv);
        contentContainer = headView.findViewById(R.id.content);
        authorAvatar = headView.findViewById(R.id.newsdetail_img);
        authorView = headView.findViewById(R.id.newsdetail_name);
        headerTimeView = headView.findViewById(R.id.newsdetail_time);
        noCommentsText = headView.findViewById(R.id.nocomments);
        attributeAdapter = new CommentAdapter(attributes);
        contentList.setAdapter(attributeAdapter);
        contentList.addHeaderView(headView);
        contentList.addHeaderView(emptyHeadView);
        shareButton = findViewById(R.id.share_img);

    }
    @Override
    protected void initData() {

        // Screen height in pixels, used as the scroll distance after which playing videos are
        // released.
        scrollThreshold = CommonUtils.getScreenHeight(this);
        newsId = getIntent().getStringExtra("news_id");
        // The share type from the caller is also sent with the read report; the share buttons only
        // act on 1 and 3.
        shareType = getIntent().getIntExtra("sharetype", 0);//传入分享类型
        NewsReportApi.reportNewsRead(shareType, newsId);
        //传入图片
        byte[] bis = getIntent().getByteArrayExtra("bitmap");
        if (bis != null)
            shareBitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);

        // Starts the first detail request while firstLoad is still true, so its response builds
        // the whole page.
        loadNewsDetail();
        // Builds the recording popup and recorder, then checks permissions before the hold-to-talk
        // touch handling is attached.
        initVoiceRecorder();
    }

    /**
     * Estimates how far the list has scrolled, in pixels, by assuming every row is as tall as the
     * first visible child: position times height, plus the part of that child scrolled off the
     * top. For example, position 3, height 200 and top -50 give 3*200 + 50 = 650. Returns 0 when
     * the list has no children.
     */
    public int getScrollOffset() {
        int scrollOffset = 0;
        View view = contentList.getChildAt(0);
        if (view != null) {
            int firstPosition = contentList.getFirstVisiblePosition();
            int top = -view.getTop();
            int height = view.getHeight();
            scrollOffset = firstPosition * height + top;
        }
        return scrollOffset;
    }


    @Override
    protected void initListeners() {
        contentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling starts or stops, videos are released only if the offset has moved
                // more than one screen height from where they were last released; lastScrollOffset
                // only advances on a release.
                int currentScrollOffset = getScrollOffset();
                int offsetDifference = Math.abs(currentScrollOffset - lastScrollOffset);

                if (offsetDifference > scrollThreshold) {
                    JCVideoPlayer.releaseAllVideos();
                    lastScrollOffset = currentScrollOffset;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // Any scroll that takes the article header (position 0) off the top releases
                // videos, since every player is added inside that header.
                if(firstVisibleItem!=0){
                    JCVideoPlayer.releaseAllVideos();
                }

            }});
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Switches the bar to text input. Without a logged-in user it shows the login prompt
        // instead and leaves voice mode in place.
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JCVideoPlayer.releaseAllVideos();
                if(myapplication.loginUser!=null) {
                    commentEdit.setVisibility(View.VISIBLE);
                    pressSpeakButton.setVisibility(View.GONE);
                    keyboardButton.setVisibility(View.GONE);
                    voiceButton.setVisibility(View.VISIBLE);
                    commentEdit.setText("");
                    // Scrolls to just past the article so the comments are in view while typing.
                    contentList.setSelection(1);
                }else{
                    ShareUtils.showLoginDialog(PhotoNewsDetailActivity.this);
                }

            }
        });
        // Switches back to hold-to-talk mode without a login check; the login check happens when
        // the record button is pressed.
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JCVideoPlayer.releaseAllVideos();
                commentEdit.setVisibility(View.GONE);
                pressSpeakButton.setVisibility(View.VISIBLE);
                keyboardButton.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.GONE);
                // Clearing the text also fires the watcher below, which hides the send button and
                // brings back share.
                commentEdit.setText("");
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePopup(bottomView);
                // The cover view dims the page while a popup is open; each popup's dismiss
                // listener hides it again.
                coverView.setVisibility(View.VISIBLE);
            }
        });
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send and share swap places. Any non-empty text, even spaces only, shows send;
                // the empty check on sending uses trim.
                if (!s.toString().equals("")) {
                    sendButton.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    shareButton.setVisibility(View.VISIBLE);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input is rejected here. postComment builds the request body
                // synchronously, before the box is cleared below, so the entered text is what gets
                // sent.
                if (commentEdit.getText().toString().trim().equals("")) {
                    ShareUtils.showToast(PhotoNewsDetailActivity.this, "请输入评论");
                } else {
                    postComment(newsId);
                    contentList.setSelection(1);
                    commentEdit.setText("");
                    hideSoftInput();
                }
            }
        });

        fontSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showFontPopup(bottomView);
               coverView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Reads the stored size step (0, 2 or 4, as written by saveFontSize) and defaults to 2 when
     * nothing has been saved.
     */
    private int getFontSizeSetting(){
        SharedPreferences sp = getSharedPreferences("fontnewssize",0);
        int fontSizeSetting = sp.getInt("size", 2);
        return fontSizeSetting;
    }
    private void postComment(String newsId) {
        ApiClient.getApiService()
                .addComment(buildCommentJson(newsId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commentCallback);
    }

    /**
     * Builds the text comment body: commentType 1 marks text (voice sends "2"), and attributeType
     * 2 matches the voice request. The whole JSON string then goes through RequestEncoder.encode.
     * It reads myapplication.loginUser, so a logged-in user is a precondition.
     */
    private String buildCommentJson(String newsId) {
        JSONObject json = new JSONObject();
        try {
            json.put("newsId", newsId);
            json.put("userId", myapplication.loginUser.getUser_id());
            json.put("attributeType", 2);
            json.put("commentContent", commentEdit.getText().toString());
            json.put("commentType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonString =  RequestEncoder.encode(json.toString());
        return jsonString;
    }
    /**
     * imageUrls and imageViews are filled in step for non-GIF images, so an index into one matches
     * the other and opens the browser at that picture. GIFs are in neither list.
     */
    private List<String> imageUrls = new ArrayList<>();
    private List<ImageView> imageViews = new ArrayList<>();
    /**
     * These are cleared by the first fragment text and the first image or video, so firstParagraph
     * and coverUrl come from the top of the article.
     */
    private boolean firstText = true;
    private boolean firstMedia = true;
    /**
     * Appends each fragment's files and then its text paragraph to the container, in the order
     * received. Files of type 1 become images and type 2 become videos; other types add nothing.
     */
    private void renderNewsFragments(final LinearLayout container,
                                     List<NewsDetaiBean.NewsFragment> newsFragments) {
        // Media heights scale to the container's width as measured at this moment.
        int width = container.getWidth();
        for (NewsDetaiBean.NewsFragment newsFragment : newsFragments) {
            if (newsFragment.getFragmentFile() != null) {
                for (NewsDetaiBean.FragmentFile fragmentFile : newsFragment.getFragmentFile()) {
                    if (fragmentFile.getFragment_type() == 1) {
                        // Height over width from the file's reported size. For example, 400 high
                        // by 600 wide gives 0.667, so on a 1080-pixel container the view is 720
                        // pixels tall. The + 0.0 forces floating-point division.
                        double heightRatio = (fragmentFile.getFragment_url_high() + 0.0) / fragmentFile
                                .getFragment_url_wide();
                        final ImageView imageView = new ImageView(this);
                        LinearLayout.LayoutParams layoutParams = new
                                LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.MATCH_PARENT, (int) ((heightRatio *
                                        width)));
                        layoutParams.setMargins(0, 38, 0, 0);
                        imageView.setLayoutParams(layoutParams);
                        // FIT_XY fills the computed box, and because the box already has the
                        // file's aspect ratio the picture keeps its proportions.
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        // URLs containing .gif load as animations, with the source kept in the
                        // disk cache. Other images load as bitmaps into a target that sets them on
                        // the view.
                        if(fragmentFile.getFragment_url().contains(".gif")){
                            Glide.with(context)
                                    .load(fragmentFile.getFragment_url())
                                    .asGif()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(imageView);
                        }else{
                            imageViews.add(imageView);
                            imageUrls.add(fragmentFile.getFragment_url());
                            Glide.with(context)
                                    .load(fragmentFile.getFragment_url())
                                    .asBitmap()
                                    .centerCrop()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<?
                                                super Bitmap>
                                                glideAnimation) {
                                            imageView.setImageBitmap(resource);
                                        }
                                    });
                        }

                        // The article's first media file becomes the cover URL passed to the
                        // link-share option.
                        if(firstMedia){
                            coverUrl = fragmentFile.getFragment_url();
                            firstMedia = false;
                        }

                        container.addView(imageView);

                    } else if (fragmentFile.getFragment_type() == 2) {
                        double heightRatio = (fragmentFile.getFragment_url_high() + 0.0) / fragmentFile
                                .getFragment_url_wide();
                        final JCVideoPlayerStandard jcVideoPlayerStandard = new JCVideoPlayerStandard
                                (this);
                        LinearLayout.LayoutParams layoutParams = new
                                LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.MATCH_PARENT, (int) ((heightRatio *
                                        width)));
                        layoutParams.setMargins(0, 38, 0, 0);
                        jcVideoPlayerStandard.setLayoutParams(layoutParams);
                        jcVideoPlayerStandard.setUp(fragmentFile.getFragment_url(), 1, "");
                        // The thumbnail loads only when a cover is given; otherwise the player
                        // keeps its default thumb image.
                        if(fragmentFile.getFileCover()!=null) {
                            Glide.with(context)
                                    .load(fragmentFile.getFileCover())
                                    .asBitmap()
                                    .centerCrop()
                                    .into(jcVideoPlayerStandard.thumbImageView);
                        }
                        container.addView(jcVideoPlayerStandard);
                        // For a video, the cover is its thumbnail URL, which is null when none was
                        // provided.
                        if(firstMedia){
                            coverUrl = fragmentFile.getFileCover();
                            firstMedia = false;
                        }
                    }
                }
            }
            // Every fragment gets a paragraph view, even one with empty text, added after its
            // media.
            final TextView textView = new TextView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                            .WRAP_CONTENT);
            layoutParams.setMargins(20, 60, 20, 0);
            fragmentTextViews.add(textView);
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(getResources().getColor(R.color.news_detail_black));
            int fontSize = getFontSizeSetting();
            // Body text is the stored step plus 18 sp. Letter spacing is only set from API 21,
            // where setLetterSpacing exists.
            textView.setTextSize(fontSize + 18);
            textView.setLineSpacing(1.2f,1.2f);
            if(Build.VERSION.SDK_INT>=21){
                textView.setLetterSpacing(0.08f);
            }
            textView.setText(newsFragment.getFragment_text_describe());
            container.addView(textView);
            if(firstText){
                firstParagraph = newsFragment.getFragment_text_describe();
                firstText = false;
            }
        }

        // Click listeners are attached after all fragments, so each image captures its final index
        // in imageUrls.
        for(int i =0;i<imageViews.size();i++) {
            final int position = i;
            imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageBrowser imageBrowser = new ImageBrowser(PhotoNewsDetailActivity.this, imageUrls, position);
                    imageBrowser.show();
                }
            });
        }
    }

    /**
     * Runs the request on the IO scheduler and delivers the result on the main thread, since the
     * callback touches views.
     */
    private void loadNewsDetail() {
        ApiClient.getApiService()
                .getNewsDetail(buildNewsDetailJson())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(newsDetailCallback);
    }


    /**
     * The request body holds only the news id, encoded the same way as every other request here.
     */
    private String buildNewsDetailJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("newsId", newsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonString = RequestEncoder.encode(json.toString());
        return jsonString;
    }


    /**
     * Sends the encoded JSON and the recorded file as one multipart request; the response goes to
     * the same callback as text comments.
     */
    private void uploadVoiceComment() {
        ApiClient.getApiService()
                .addVoiceComment(buildVoiceCommentJson(),buildVoiceFilePart())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commentCallback);
    }

    private MultipartBody.Part buildVoiceFilePart() {
        // Uploads whatever file sits at this fixed path under external storage, in the form field
        // "files"; the filePath reported by onRecordFinished is not used here.
        String recordPath = Environment.getExternalStorageDirectory() + "/record/aaa.3gp";
        File file = new File(recordPath);
        RequestBody filePart = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("files", file.getName(),
                filePart);
        return part;
    }

    /**
     * Like the text comment body, but commentType is the string "2", uploadType is NA_FILE and
     * there is no content field. It also needs a logged-in user.
     */
    private String buildVoiceCommentJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("newsId", newsId);
            json.put("attributeType", 2);
            json.put("userId", myapplication.loginUser.getUser_id());
            json.put("commentType", "2");
            json.put("uploadType", "NA_FILE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonString = RequestEncoder.encode(json.toString());
        return jsonString;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    /**
     * The popup is built and wired only on the first call and reused afterwards, so the
     * contentView inflated on later calls goes unused. It is shown at the bottom centre of the
     * window that holds the given view.
     */
    private void showSharePopup(View view) {
        View contentView = View.inflate(myapplication.getAppContext(), R.layout.ways_of_share, null);
        // 3.创建popwindow
        if (sharePopup == null) {
            sharePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.white));
            sharePopup.setBackgroundDrawable(dw);
            sharePopup.setFocusable(true);
            sharePopup.setOutsideTouchable(true);
            bindShareOptions(contentView);
        }
        // 4.显示popwindow
        sharePopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The dismiss listener is set again on every show and removes the dim cover however the
        // popup closes.
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                coverView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Thumbnail from the intent for the first two share options; null when none was passed.
     */
    Bitmap shareBitmap = null;

    /**
     * Wires the three share buttons. The first two call the same helper and differ only in the
     * boolean flag. The third uses the link-share helper with AppConfig.tencentApi and coverUrl
     * instead of a bitmap. Each passes shareType through and does nothing unless it is 1 or 3, and
     * the share text is the title and first paragraph.
     */
    private void bindShareOptions(View view) {
        view.findViewById(R.id.wechat_frends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareType == 1)
                    ShareUtils2.shareWebpageToWechat(PhotoNewsDetailActivity.this, newsId, 1,
                            true, "?newsId=" + newsId, newsTitle, firstParagraph, shareBitmap);
                else if (shareType == 3) {
                    ShareUtils2.shareWebpageToWechat(PhotoNewsDetailActivity.this, newsId, 3,
                            true, "?newsId=" + newsId, newsTitle, firstParagraph, shareBitmap);
                }
            }
        });
        view.findViewById(R.id.wechat_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (shareType == 1)
                    ShareUtils2.shareWebpageToWechat(PhotoNewsDetailActivity.this, newsId, 1,
                            false, "?newsId=" + newsId, newsTitle, firstParagraph, shareBitmap);
                else if (shareType == 3) {
                    ShareUtils2.shareWebpageToWechat(PhotoNewsDetailActivity.this, newsId, 3,
                            false, "?newsId=" + newsId, newsTitle, firstParagraph, shareBitmap);
                }
            }
        });
        view.findViewById(R.id.qq_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareType == 1)
                    ShareUtils2.shareLinkToQq(PhotoNewsDetailActivity.this, AppConfig.tencentApi
                            , newsId, 1, "?newsId=" + newsId, newsTitle, firstParagraph, coverUrl);
                else if (shareType == 3) {
                    ShareUtils2.shareLinkToQq(PhotoNewsDetailActivity.this, AppConfig.tencentApi
                            , newsId, 3, "?newsId=" + newsId, newsTitle, firstParagraph, coverUrl);
                }
            }
        });
    }

    /**
     * Built lazily like the share popup, with the seek bar wired once on the first show.
     */
    private void showFontPopup(View view) {

        View contentView = View.inflate(myapplication.getAppContext(), R.layout.fontsize_set, null);
        // 3.创建popwindow
        if (fontPopup == null) {
            fontPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.white));
            fontPopup.setBackgroundDrawable(dw);
            fontPopup.setFocusable(true);
            fontPopup.setOutsideTouchable(true);
            bindFontSeekBar(contentView);
        }
        // 4.显示popwindow
        fontPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        fontPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                coverView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Maps the three stored steps 0, 2 and 4 to seek bar progress 0, 100 and 200. The small,
     * normal and big buttons jump straight to a step, and a drag snaps on release.
     */
    private void bindFontSeekBar(View view) {
        final SeekBar seekBar = view.findViewById(R.id.seekbar);

        int fontSize = getFontSizeSetting();
        // Any other stored value leaves the bar at its layout default.
        switch (fontSize){
            case 0: seekBar.setProgress(0);break;
            case 2: seekBar.setProgress(100);break;
            case 4: seekBar.setProgress(200);break;
        }
        view.findViewById(R.id.small).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBar.setProgress(0);
                saveFontSize(0);
            }
        });
        view.findViewById(R.id.normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBar.setProgress(100);
                saveFontSize(2);

            }
        });
        view.findViewById(R.id.big).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBar.setProgress(200);
                saveFontSize(4);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fontSizeProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snaps to the nearest step: below 50 is small, 50 to 149 is normal, and 150 and
                // above is big. For example, releasing at 120 sets 100 and saves 2.
                if (fontSizeProgress < 50) {
                    seekBar.setProgress(0);
                    saveFontSize(0);
                } else if (fontSizeProgress < 150) {
                    seekBar.setProgress(100);
                    saveFontSize(2);
                } else {
                    seekBar.setProgress(200);
                    saveFontSize(4);
                }
            }
        });
    }

    private void initVoiceRecorder() {
        View voiceContent = View.inflate(this, R.layout
                .layout_microphone, null);
        recordingPopup = new PopupHelper(this,
                voiceContent);
        recordingIcon = (ImageView) voiceContent.findViewById(R.id.iv_recording_icon);
        timerecord = (TextView) voiceContent.findViewById(R.id.tv_recording_time);
        voiceRecorder = new AudioRecorder();
        voiceRecorder.setRecordListener(new AudioRecorder.RecordListener() {
            // Called during recording with a volume and the elapsed milliseconds. The icon level
            // is 3000 + 6000 * volume / 100, so volume 50 gives 6000. After 60000 ms the recorder
            // is stopped, which leads to onRecordFinished and the upload.
            @Override
            public void onVolumeChanged(double volume, long recordTime) {
                //指定声音图标
                recordingIcon.getDrawable().setLevel((int) (3000 + 6000 * volume / 100));
                //显示录音时长
                if (recordTime <= 60000) {
                    timerecord.setText(TimeUtils.formatRemainingSeconds(recordTime));
                } else {
                    //超出60S，自动发送
                    voiceRecorder.stopRecording();
                }
            }

            @Override
            public void onRecordFinished(String filePath) {
                // A finished recording resets the timer text, uploads the voice comment and
                // scrolls past the article to the comments.
                timerecord.setText(TimeUtils.formatRemainingSeconds(0));

                uploadVoiceComment();
                contentList.setSelection(1);
            }

        });
        checkRecordPermission();
    }

    /**
     * Attaches the hold-to-talk handler only when both storage writing and audio recording are
     * granted. Otherwise it requests both with code 66, and onRequestPermissionsResult attaches
     * the handler later if both are granted.
     */
    private void checkRecordPermission() {
        // 动态申请权限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED) {
            setupVoiceTouch();
        } else {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest
                    .permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                    66);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 66) {
            // Both results must equal 0 (PERMISSION_GRANTED), in the order requested: storage,
            // then audio.
            if (grantResults.length > 1 && grantResults[0] == 0 && grantResults[1] == 0) {
                //SD卡读写权限和录音权限已拿到，执行相应操作

                setupVoiceTouch();

            } else {
                Toast.makeText(context, "已拒绝权限！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hold-to-talk: pressing starts recording after stopping videos and any playing voice,
     * releasing sends the recording, and sliding far up before release cancels it.
     */
    public  void setupVoiceTouch(){
        pressSpeakButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The distance is recomputed on every event from the last press point; moving more
                // than 500 pixels upward switches the label to the cancel hint.
                touchCurrentY = event.getY();
                touchDistance = touchDownY - touchCurrentY;
                if (touchDistance > 500) {
                    pressSpeakButton.setText("松开手指 取消发送");
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        JCVideoPlayer.releaseAllVideos();
                        if(AppConfig.playingVoice!=null){
                            if (AppConfig.playingVoice.mediaPlayer.isPlaying()) {
                                AppConfig.playingVoice.stop();
                            }
                        }
                        // Without a login the press only shows the login prompt, and the up and
                        // cancel branches skip everything, so no recording starts or stops.
                        if(myapplication.loginUser!=null) {
                            Log.i("down", event.getY() + "");
                            touchDownY = event.getY();
                            recordingPopup.show(rootView, Gravity.CENTER, 0, 0);
                            pressSpeakButton.setText("松开结束");
                            voiceRecorder.startRecording();
                        }else{
                            ShareUtils.showLoginDialog(PhotoNewsDetailActivity.this);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if(myapplication.loginUser!=null) {
                            Log.i("up", event.getY() + "");
                            touchCurrentY = event.getY();
                            Log.i("distance", (touchDownY - touchCurrentY) + "");
                            // Uses the distance computed at the top of this event. Past 500 pixels
                            // the recording is dropped; otherwise stopping it leads to
                            // onRecordFinished and the upload.
                            if (touchDistance > 500) {
                                voiceRecorder.cancelRecording();
                            } else {
                                voiceRecorder.stopRecording();
                            }
                            //录音结束
                            recordingPopup.dismiss();
                            pressSpeakButton.setText("按住说话评论");
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if(myapplication.loginUser!=null) {
                            voiceRecorder.cancelRecording();
                            recordingPopup.dismiss();
                            pressSpeakButton.setText("按住说话评论");
                        }
                        break;
                }
                // Always consumes the event so the button keeps receiving the rest of the gesture.
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Falls back to the default back handling only when the video player did not handle the
        // press itself.
        if (!JCVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops every video and the shared voice player held in AppConfig.
        JCVideoPlayer.releaseAllVideos();
        if(AppConfig.playingVoice!=null)
            AppConfig.playingVoice.stop();

    }


    /**
     * Does nothing if the step is already stored. Otherwise it resizes the existing paragraphs to
     * step + 18 and the title to step + 20 sp, then commits synchronously. For example, going from
     * 2 to 4 turns 20 sp text into 22 sp and the 22 sp title into 24 sp.
     */
    private void saveFontSize(int position){
        SharedPreferences sp = getSharedPreferences("fontnewssize",0);
        int fontSize = sp.getInt("size", 2);
        if(fontSize!=position) {
            for (TextView tv : fragmentTextViews) {
                tv.setTextSize(position + 18);
                titleView.setTextSize(position + 20);
            }
            sp.edit().putInt("size", position).commit();
        }
    }
}

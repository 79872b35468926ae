/*
 * Shows one dynamic (post), chosen by the "dynamicid" intent extra: its author, text, images or
 * video, and a list area that switches between paged comments and grouped like avatars. initData
 * starts three independent requests for the detail, the comments and the likes. Their responses
 * fill shared fields such as detailBean, commentList, likeGroups and the two totals, which the
 * like, comment, share and more-menu handlers then read and update in place. Text and voice
 * comments share replyMode, which picks between commenting on the dynamic and replying to a
 * comment, and each reply resets it to 1. Voice comments go from the press-to-speak touch listener
 * through AudioRecorder to a file upload, and the returned url is then posted as a comment. A
 * deleteStatus of 2 from the detail response hides the list and blocks input, sharing, the more
 * menu and sending recordings.
 */
package com.ixronor.partner.dynamic.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.ixronor.partner.ImageBrower.ImageBrowser;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.AppContextUtils;
import com.ixronor.partner.Utiils.AudioRecorder;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.Utiils.PopupHelper;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ShareUtils;
import com.ixronor.partner.Utiils.ShareUtils2;
import com.ixronor.partner.Utiils.TimeUtils;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.blinddate.activity.BlindDateActivity;
import com.ixronor.partner.blinddate.activity.BlinddateDetailActivity;
import com.ixronor.partner.blinddate.bean.BlinddateDetailBean;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.dynamic.adapter.CommentListAdapter;
import com.ixronor.partner.dynamic.adapter.DianZanPhotoAdapter;
import com.ixronor.partner.dynamic.bean.DianZanListBean;
import com.ixronor.partner.dynamic.bean.DynamicBean;
import com.ixronor.partner.dynamic.bean.DynamicCommentBean;
import com.ixronor.partner.dynamic.bean.DynamicDetailBean;
import com.ixronor.partner.dynamic.bean.PlListBean;
import com.ixronor.partner.usercenter.activity.MySpaceActivity;
import com.ixronor.partner.usercenter.activity.PlayVideoActivity;
import com.ixronor.partner.usercenter.activity.UserSpaceActivity;
import com.ixronor.partner.view.CircleAllImageView;
import com.ixronor.partner.view.XRefreshLoadmoreListView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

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

/**
 * 动态详情页
 */

public class DynamicDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton, voiceButton, keyboardButton, shareButton, moreButton, recordIcon;// 返回、语音、键盘、分享、更多、录音中的图标
    private XRefreshLoadmoreListView commentListView;// 评论或点赞的listview
    private TextView pressSpeakButton, deletedText, recordTimeText, userNameText, timeText, contentText,
            positionText, commentTabText, commentCountText, likeTabText, likeCountText, commentTabLine, likeTabLine;// 按住说话、已删除提示、录音时间、用户名、时间、内容、位置、评论和点赞tab的文字、数量和下划线
    private CircleAllImageView headImage;// 用户头像
    private RelativeLayout rootView;// 布局view
    private LinearLayout bottomLayout, contentLayout, locationLayout,// 底部view、动态内容和图片布局、位置布局
            commentTabLayout, likeTabLayout;// 评论tab栏和点赞tab栏
    private Context context;
    private EditText commentEdit;// 评论控件
    private Button sendButton;// 评论发送按钮
    private AudioRecorder audioRecorder;// 录音类
    private PopupHelper recordPopup;// 录音中的弹窗
    private AlertDialog confirmDialog;// 删除或关闭动态的确认弹窗
    private PopupWindow deletePopup, fontSizePopup, sharePopup;// 更多、字号、分享弹窗
    private ImageView likeIcon;// 点赞图标
    private CommentListAdapter commentAdapter;// 评论列表适配器
    private DianZanPhotoAdapter likeAdapter;// 点赞列表适配器

    private ArrayList<PlListBean> commentList = new ArrayList<>();// 评论列表
    private int commentPage = 1;// 评论列表当前页
    private DynamicCommentBean commentResponse;// 服务器返回的数据
    /**
     * True for the first load and for pull-to-refresh, false for load-more. loadComments and
     * loadLikes read it to decide whether to send the stored startTime, and whether a response
     * should stop the refresh header or the load-more footer.
     */
    private Boolean refreshing = true;// 刷新标志

    private int likePage = 1;// 点赞列表当前页
    private int commentTotal;// 评论的总个数
    private int likeTotal;// 点赞的总个数
    private String commentStartTime;// 评论列表刷新的第一次时间，之后每次刷新调接口都带上
    private String likeStartTime;// 点赞列表刷新的第一次时间，之后每次刷新调接口都带上

    /**
     * Each inner list holds at most 20 avatars. It is either one page from loadLikes, whose page
     * size is 20, or the last group topped up by a local like until it holds 20.
     */
    private ArrayList<ArrayList<DianZanListBean.DzList>> likeGroups = new ArrayList<>();// 点赞头像，按组存放
    private int tabMode = 1;// 1为评论列表，2为点赞列表

    /**
     * Stays 0 until the detail response arrives, and 0 is not 2, so the input, share and record
     * handlers already work before the dynamic is loaded.
     */
    private int deleteStatus;// 1为未删除，2为已删除

    private String shareTitleText = "我有伴";// 分享标题
    private String shareDescText = "我有伴－中老年人健康娱乐社交平台";// 分享描述
    private String shareImageUrl;// 分享图像url
    private String dynamicId;// 动态id

    private DynamicDetailBean detailBean;// 动态详情
    /**
     * replyCommentId, replyToUid and replyToName are set together, either by the list item click
     * (replyMode 2) or by setReplyTarget (replyMode 3), and are read when the reply is sent.
     */
    private int replyCommentId;// 回复评论id
    private int replyToUid;// 回复给谁的id
    private String replyToName;// 回复给谁的名字
    int screenWidth;// 屏幕宽度
    private int replyMode = 1;// 1为评论动态，2为回复评论，3为回复某一回复
    private View headerView;// 列表的头部view
    private long recordDuration;// 录音时间
    private float touchDownY;// 按下的Y坐标
    private float touchCurrentY;// 当前的Y坐标

    /**
     * Positive when the finger moves up from where it went down. Above 500 pixels, releasing
     * cancels the recording instead of sending it.
     */
    private float touchDistance;// 手指上滑的距离，用于取消发送

    private List<String> imageUrls = new ArrayList<>();// 动态详情里边的图片url
    private List<ImageView> imageViews = new ArrayList<>();// 动态详情图片控件
    Bitmap shareBitmap = null;// 分享的bitmap
    LinearLayout imageRowLayout;// 九宫格每行的布局

    /**
     * With ADJUST_PAN the window is shifted so the focused comment box stays above the soft
     * keyboard, and the layout is not resized.
     */
    @Override
    protected View createContentView() {// 设置布局和键盘弹起方式
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return View.inflate(this, R.layout.activity_dynamic_detail, null);
    }

    /**
     * Both header views are added before setAdapter, which older ListView versions require. They
     * take list positions 0 and 1, so comment row position i maps to commentList index i - 2. The
     * adapters keep the same commentList and likeGroups objects that the load methods later append
     * to.
     */
    @Override
    protected void initViews() {// 绑定控件
        context = this;
        backButton = (ImageView) findViewById(R.id.back_tv);
        commentListView = (XRefreshLoadmoreListView) findViewById(R.id.xrefresh);
        pressSpeakButton = (TextView) findViewById(R.id.pressspeak_btn);
        rootView = (RelativeLayout) findViewById(R.id.rootview);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_view);
        keyboardButton = (ImageView) findViewById(R.id.keyborad_tv);
        voiceButton = (ImageView) findViewById(R.id.voice_tv);
        commentEdit = (EditText) findViewById(R.id.comment_edit);
        sendButton = (Button) findViewById(R.id.send_btn);
        shareButton = (ImageView) findViewById(R.id.share_img);
        moreButton = (ImageView) findViewById(R.id.deleteandtextsize);
        deletedText = (TextView) findViewById(R.id.isdelete);

        headerView = View.inflate(this, R.layout.activity_dynamic_detail_headview, null);// 最上边头部的view
        View emptyHeadView = View.inflate(this, R.layout.empty_headview, null);

        headImage = (CircleAllImageView) headerView.findViewById(R.id.head_img);
        userNameText = (TextView) headerView.findViewById(R.id.user_name);
        locationLayout = (LinearLayout) headerView.findViewById(R.id.location_linear);
        positionText = (TextView) headerView.findViewById(R.id.position_tv);
        timeText = (TextView) headerView.findViewById(R.id.time_tv);
        contentText = (TextView) headerView.findViewById(R.id.text_content);
        contentLayout = (LinearLayout) headerView.findViewById(R.id.content_linear);
        likeIcon = (ImageView) headerView.findViewById(R.id.dianzan_image);
        // Declared at the end of the class but bound here with the other header views. It is
        // disabled while a like or unlike request is running.
        likeClickArea = (LinearLayout) headerView.findViewById(R.id.dianzan_click);
        commentTabLayout = (LinearLayout) headerView.findViewById(R.id.comment_linear);
        commentTabText = (TextView) headerView.findViewById(R.id.comment_text);
        commentCountText = (TextView) headerView.findViewById(R.id.comment_number);
        commentTabLine = (TextView) headerView.findViewById(R.id.comment_bottom);
        likeTabLayout = (LinearLayout) headerView.findViewById(R.id.dianzan_linear);
        likeTabText = (TextView) headerView.findViewById(R.id.dianzan_text);
        likeCountText = (TextView) headerView.findViewById(R.id.dianzan_number);
        likeTabLine = (TextView) headerView.findViewById(R.id.dianzan_bottom);

        // The first header holds the dynamic itself and the tab bar, so it scrolls together with
        // the comments.
        commentListView.addHeaderView(headerView);// listview设置头部view
        commentListView.addHeaderView(emptyHeadView);// 空白头部view

        commentAdapter = new CommentListAdapter(this, commentList);// 评论适配器
        likeAdapter = new DianZanPhotoAdapter(this, likeGroups);// 点赞适配器

        commentListView.setAdapter(commentAdapter);// 设置评论列表为默认列表
    }

    /**
     * Stores the screen width, reads the dynamic id and starts all loads at once. The three
     * requests do not wait for each other, so their responses can arrive in any order.
     */
    @Override
    protected void initData() {// 获取屏幕宽度，网络请求
        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;

        // If the extra is absent, dynamicId is null. Android's JSONObject.put with a null value
        // removes the key, so the requests then carry no myDynamicId at all.
        dynamicId = getIntent().getStringExtra("dynamicid");

        loadDynamicDetail();// 加载动态
        loadComments();// 加载评论
        loadLikes();// 加载点赞列表
        // The recorder is prepared last. Its touch listener is installed only after both
        // permissions are confirmed, so the press-to-speak button does nothing until then.
        initRecorder();// 录音类和弹窗
    }

    @Override
    protected void initListeners() {
        // Opens the user's own space when the author id equals the logged-in user's id, and
        // otherwise the other user's space with their id in "userid". It does nothing until the
        // detail has loaded.
        headImage.setOnClickListener(new View.OnClickListener() {// 点击头像打开用户个人中心
            @Override
            public void onClick(View v) {
                if (detailBean == null) {
                    return;
                }
                if (detailBean.getInfo().getUserId() == myapplication.loginUser.getUser_id()) {
                    startActivity(new Intent(DynamicDetailActivity.this, MySpaceActivity.class));
                } else {
                    Intent intent = new Intent(DynamicDetailActivity.this, UserSpaceActivity.class);
                    intent.putExtra("userid", detailBean.getInfo().getUserId());
                    startActivity(intent);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {// 返回按钮
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        keyboardButton.setOnClickListener(new View.OnClickListener() {// 键盘图标
            @Override
            public void onClick(View v) {
                // Each input switch first stops any playing video, so a video does not keep
                // playing while the user types or records.
                if (deleteStatus != 2) {// 判断是否被删除，点击停止播放视频
                    JCVideoPlayer.releaseAllVideos();
                    // Typing needs a login. A visitor gets the login dialog instead, and the input
                    // mode is left unchanged.
                    if (myapplication.loginUser != null) {// 键盘图标和语音互换
                        commentEdit.setVisibility(View.VISIBLE);
                        pressSpeakButton.setVisibility(View.GONE);
                        keyboardButton.setVisibility(View.GONE);
                        voiceButton.setVisibility(View.VISIBLE);
                    } else {
                        ShareUtils.showLoginDialog(DynamicDetailActivity.this);
                    }
                }
            }
        });
        voiceButton.setOnClickListener(new View.OnClickListener() {// 语音图标
            @Override
            public void onClick(View v) {// 键盘和语音互换
                // Unlike the keyboard button, this switch has no login check. Recording checks the
                // login itself on ACTION_DOWN.
                if (deleteStatus != 2) {
                    JCVideoPlayer.releaseAllVideos();
                    commentEdit.setVisibility(View.GONE);
                    pressSpeakButton.setVisibility(View.VISIBLE);
                    keyboardButton.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.GONE);
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {// 分享按钮
            @Override
            public void onClick(View v) {
                if (deleteStatus != 2) {
                    showSharePopup(bottomLayout);// 分享弹窗
                }
            }
        });
        commentEdit.addTextChangedListener(new TextWatcher() {// 评论输入框内容监听

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The send and share buttons take the same slot. Any non-empty text, even only spaces,
            // shows send. The send handler then trims the text and shows a toast for blank input,
            // so nothing is posted.
            @Override
            public void afterTextChanged(Editable editable) {// 输入框有内容时显示发送按钮，否则显示分享按钮
                if (!editable.toString().equals("")) {
                    sendButton.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    shareButton.setVisibility(View.VISIBLE);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {// 发送按钮监听
            @Override
            public void onClick(View v) {
                // The send methods read commentEdit synchronously while they build the request, so
                // clearing the box right after each call does not lose the text being sent.
                if (commentEdit.getText().toString().trim().equals("")) {
                    ShareUtils.showToast(DynamicDetailActivity.this, "请输入评论");
                } else {
                    switch (replyMode) {// 1为评论动态，2和3为回复评论
                        case 1:
                            sendTextComment();
                            commentEdit.setText("");
                            break;
                        // For replies the hint and replyMode are restored at once, so the next
                        // send is a plain comment. sendReplyComment has already copied replyMode
                        // into its parameters before this reset.
                        case 2:
                        case 3:
                            sendReplyComment();
                            commentEdit.setText("");
                            commentEdit.setHint("请输入文字评论");
                            replyMode = 1;
                            break;
                    }
                    hideSoftInput();
                }
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {// 更多弹窗按钮

            @Override
            public void onClick(View v) {
                if (deleteStatus != 2 && detailBean != null) {
                    showMorePopup();
                }
            }
        });
        commentListView.setXListViewListener(new XRefreshLoadmoreListView.RefreshLoadListener() {// 刷新加载监听

            // A refresh resets both pages to 1 and empties both lists, whichever tab is showing.
            // The adapters get the emptied lists before the reload, so old rows are not shown
            // while it runs.
            @Override
            public void onRefresh2() {// 刷新，开始页重置为1，评论和点赞列表都重新加载
                refreshing = true;
                commentPage = 1;
                likePage = 1;
                commentList.clear();// 清空
                likeGroups.clear();
                commentAdapter.setComments(commentList);
                likeAdapter.setDzLists(likeGroups);
                loadComments();// 加载评论
                loadLikes();// 加载点赞列表
            }

            @Override
            public void onLoadMore() {// 加载更多
                refreshing = false;
                if (tabMode == 1) {
                    commentPage++;
                    loadComments();
                } else if (tabMode == 2) {
                    likePage++;
                    loadLikes();
                }
            }
        });

        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 评论列表里点击回复评论事件

            // Position i counts the two header views, so i > 1 skips them and i - 2 is the
            // commentList index: a tap at position 4 replies to commentList.get(2). Taps on your
            // own comments and all taps on the like tab are ignored.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {// 回复所点的评论，前两项是头部view
                if (tabMode == 1) {
                    if (i > 1) {
                        replyToUid = commentList.get(i - 2).getFrom_uid();
                        if (myapplication.loginUser.getUser_id() == replyToUid) {
                        } else {
                            // replyMode 2 replies to the tapped comment itself. replyCommentId and
                            // replyToUid are taken from that entry before the keyboard opens.
                            replyMode = 2;
                            commentEdit.setVisibility(View.VISIBLE);
                            pressSpeakButton.setVisibility(View.GONE);
                            keyboardButton.setVisibility(View.GONE);
                            voiceButton.setVisibility(View.VISIBLE);
                            commentEdit.setText("");

                            replyToName = commentList.get(i - 2).getFromName();
                            commentEdit.setHint("回复" + replyToName);
                            replyCommentId = commentList.get(i - 2).getComment_id();
                            replyToUid = commentList.get(i - 2).getFrom_uid();
                            focusCommentInput();
                        }
                    }
                }
            }
        });
        likeClickArea.setOnClickListener(new View.OnClickListener() {// 点赞监听，该动态已点赞则取消点赞，没有点赞则点赞

            // isDz 2 means not yet liked, so a tap sends a like. isDz 1 means liked, so a tap
            // removes it. Any other value, or a detail that has not loaded yet, does nothing.
            @Override
            public void onClick(View v) {
                if (detailBean == null) {
                    return;
                }
                if (detailBean.getIsDz() == 2) {
                    // The area stays unclickable until the request's onFinished or onFailure runs.
                    // This stops a double tap from sending two likes or unlikes for the same
                    // state.
                    likeClickArea.setClickable(false);
                    sendAttribute(1);
                } else if (detailBean.getIsDz() == 1) {
                    likeClickArea.setClickable(false);
                    removeLike(1);
                }
            }
        });
        commentTabLayout.setOnClickListener(new View.OnClickListener() {// 评论tab
            @Override
            public void onClick(View v) {
                if (tabMode == 1) {
                    return;
                } else {
                    tabMode = 1;
                    commentTabLine.setVisibility(View.VISIBLE);
                    commentTabText.setTextColor(getResources().getColor(R.color.dynamic_green));
                    commentCountText.setTextColor(getResources().getColor(R.color.dynamic_green));
                    likeTabLine.setVisibility(View.INVISIBLE);
                    likeTabText.setTextColor(getResources().getColor(R.color.dynamic_gray));
                    likeCountText.setTextColor(getResources().getColor(R.color.dynamic_gray));
                    commentListView.setAdapter(commentAdapter);
                    commentListView.setPullLoadEnable(true);
                    commentListView.setSelection(1);
                }
            }
        });
        likeTabLayout.setOnClickListener(new View.OnClickListener() {// 点赞tab
            @Override
            public void onClick(View v) {
                if (tabMode == 2) {
                    return;
                } else {
                    tabMode = 2;
                    likeTabLine.setVisibility(View.VISIBLE);
                    likeTabText.setTextColor(getResources().getColor(R.color.dynamic_green));
                    likeCountText.setTextColor(getResources().getColor(R.color.dynamic_green));
                    commentTabLine.setVisibility(View.INVISIBLE);
                    commentTabText.setTextColor(getResources().getColor(R.color.dynamic_gray));
                    commentCountText.setTextColor(getResources().getColor(R.color.dynamic_gray));
                    commentListView.setAdapter(likeAdapter);
                    commentListView.setPullLoadEnable(true);
                    commentListView.setSelection(1);
                }
            }
        });
    }

    /**
     * The box is made focusable in touch mode before requestFocus. Without that, requestFocus can
     * fail and the keyboard would not attach to the comment box.
     */
    private void focusCommentInput() {// 回复弹起键盘
        commentEdit.setFocusable(true);
        commentEdit.setFocusableInTouchMode(true);
        commentEdit.requestFocus();

        showKeyboard(commentEdit);
    }

    /**
     * type 1 is a like and type 2 a share. Both use the same call, but only a like changes the
     * screen. receiveUserId reads detailBean, so the callers run only after the detail has loaded.
     */
    private void sendAttribute(final int type){// 分享和点赞，分享的type为2，点赞的type为1
        final JSONObject params = new JSONObject();
        try {
            params.put("myDynamicId", dynamicId);// 动态的id
            params.put("userId", myapplication.loginUser.getUser_id());// 用户的id
            params.put("myDynamicAttributeType", type);// 动态属性
            params.put("receiveUserId", detailBean.getInfo().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getNoTokenInstance().addDynamicAttribute(RequestEncoder.encode(params.toString())).subscribeOn(Schedulers.io())// 点赞或分享
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                        likeClickArea.setClickable(true);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        likeClickArea.setClickable(true);
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> t) {
                        // A reply counts as success only when its JSON form does not contain the
                        // text "returnMsg". Only then is the icon switched and the user's own
                        // avatar added, without reloading the like list.
                        if (type == 1 && !CommonUtils.toJsonString(t).contains("returnMsg")) {
                            detailBean.setIsDz(1);// 点过赞
                            likeIcon.setImageResource(R.drawable.gooddynamic_press);
                            DianZanListBean.DzList person = new DianZanListBean.DzList();
                            person.setUserId(myapplication.loginUser.getUser_id());
                            person.setUserHeadPortrait(myapplication.loginUser.getUser_head_portrait());
                            // The new avatar goes into the last group unless that group already
                            // has 20. For example, groups of 20, 20 and 5 become 20, 20 and 6,
                            // while groups of 20 and 20 get a third group holding only this
                            // avatar.
                            if (likeGroups.size() == 0) {
                                ArrayList<DianZanListBean.DzList> personGroup = new ArrayList<>();
                                personGroup.add(person);
                                likeGroups.add(personGroup);
                            } else {
                                ArrayList<DianZanListBean.DzList> personGroup = likeGroups.get(likeGroups.size() - 1);
                                if (personGroup.size() >= 20) {
                                    ArrayList<DianZanListBean.DzList> newPersonGroup = new ArrayList<>();
                                    newPersonGroup.add(person);
                                    likeGroups.add(newPersonGroup);
                                } else {
                                    personGroup.add(person);
                                }
                            }
                            likeTotal++;
                            likeCountText.setText("("+likeTotal+")");
                            likeAdapter.setDzLists(likeGroups);
                        }

                    }
                });
    }

    /**
     * Sends the same dynamic, user and type as a like but calls the delete endpoint. The success
     * check is the same "returnMsg" test that sendAttribute uses.
     */
    private void removeLike(final int type) {// 取消点赞
        final JSONObject params = new JSONObject();
        try {
            params.put("myDynamicId", dynamicId);
            params.put("userId", myapplication.loginUser.getUser_id());
            params.put("myDynamicAttributeType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getNoTokenInstance().deleteDynamicAttribute(RequestEncoder.encode(params.toString())).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                        likeClickArea.setClickable(true);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        likeClickArea.setClickable(true);
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> t) {
                        if (!CommonUtils.toJsonString(t).contains("returnMsg")) {
                            detailBean.setIsDz(2);// 未点赞
                            likeIcon.setImageResource(R.drawable.gooddynamic);
                            likeTotal--;
                            likeCountText.setText("("+likeTotal+")");

                            // Removes the first avatar whose user id matches the logged-in user,
                            // looking through the groups in order. The return right after the
                            // removal stops the for-each loops, which would otherwise throw
                            // ConcurrentModificationException on the next step over the changed
                            // group.
                            for (ArrayList<DianZanListBean.DzList> group : likeGroups) {
                                for (DianZanListBean.DzList person : group) {
                                    if (person.getUserId() == myapplication.loginUser.getUser_id()) {
                                        group.remove(person);
                                        likeAdapter.setDzLists(likeGroups);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Replies to a reply inside a comment. It sets replyMode 3, which makes the send methods put
     * the target user's id, not the comment id, into replyId. It is public, so code outside this
     * activity can start such a reply.
     */
    public void setReplyTarget(int fuid, String name, int commentId) {// 设置回复的用户和评论
        replyToUid = fuid;
        replyToName = name;
        replyCommentId = commentId;

        commentEdit.setVisibility(View.VISIBLE);
        pressSpeakButton.setVisibility(View.GONE);
        keyboardButton.setVisibility(View.GONE);
        voiceButton.setVisibility(View.VISIBLE);
        commentEdit.setText("");
        commentEdit.setHint("回复" + name);
        replyMode = 3;
        focusCommentInput();
    }

    /**
     * Posts a text reply (number 1) under replyCommentId. Mode 2 sends the comment id as replyId
     * and mode 3 sends the target user's id. Both send replyType 1 and put the target user in
     * toUid.
     */
    private void sendReplyComment() {// 回复某个用户的评论
        JSONObject params = new JSONObject();
        try {
            params.put("commentId", replyCommentId);// 评论id
            params.put("content", commentEdit.getText().toString());// 评论内容
            params.put("number", 1);// 评论类型
            params.put("fromUid", myapplication.loginUser.getUser_id());// 用户id
            if (replyMode == 2) {// 回复谁的id
                params.put("replyId", replyCommentId);
                params.put("replyType", 1);
            } else if (replyMode == 3) {
                params.put("replyId", replyToUid);
                params.put("replyType", 1);
            }
            params.put("toUid", replyToUid);
            params.put("myDynamicId", dynamicId);// 动态id
            params.put("userId", myapplication.loginUser.getUser_id());// 自己的id
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().replyComment(RequestEncoder.encode(params.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                        // replyMode goes back to 1 when the request ends, so later voice
                        // recordings become plain comments again.
                        replyMode = 1;
                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(BaseBean<Object> t) {
                        // The response is read as a whole comment. The entry with the same
                        // comment_id is swapped for it in place, so its position stays the same.
                        // The avatar is copied over from the entry being swapped out.
                        hideKeyboard(commentEdit);
                        String result = CommonUtils.toJsonString(t);
                        Gson gson = new Gson();
                        PlListBean commentBean = gson.fromJson(result, PlListBean.class);

                        // 更新评论列表
                        int index = findCommentIndex(commentBean.getComment_id());
                        if (index != -1) {
                            commentBean.setUserHeadPortrait(commentList.get(index).getUserHeadPortrait());
                            commentList.remove(index);
                            commentList.add(index, commentBean);
                            commentAdapter.setComments(commentList);
                        }
                    }
                });
    }

    /**
     * Linear search in list order that returns the first match. For example, with comment ids 5, 9
     * and 12, searching for 9 gives 1 and searching for 7 gives -1.
     */
    private int findCommentIndex(int commentId) {// 查找评论位置，找不到返回-1
        int index;

        for (index = 0; index < commentList.size(); index++) {
            if (commentList.get(index).getComment_id() == commentId) {
                return index;
            }
        }

        return -1;
    }

    /**
     * data is the upload response. Its "userPhotoUrl" holds the voice file url and "voiceLength"
     * its length. If either key is missing, getString or getInt throws, and the parameters after
     * it are never added.
     */
    private void sendVoiceReply(JSONObject data) {// 语音回复评论
        JSONObject params = new JSONObject();
        try {
            String url = data.getString("userPhotoUrl");// 语音url
            int duration = data.getInt("voiceLength");// 语音时长
            params.put("commentId", replyCommentId);// 评论id
            params.put("content", url);// 评论内容(语音)
            // number 2 marks a voice comment. The duration goes into contentVideoLength, and the
            // other fields match sendReplyComment.
            params.put("number", 2);// 评论类型（语音）
            params.put("contentVideoLength", duration);// 语音时长
            params.put("fromUid", myapplication.loginUser.getUser_id());// 用户id
            if (replyMode == 2) {// 回复谁
                params.put("replyId", replyCommentId);
                params.put("replyType", 1);
            } else if (replyMode == 3) {
                params.put("replyId", replyToUid);
                params.put("replyType", 1);
            }
            params.put("toUid", replyToUid);
            params.put("myDynamicId", dynamicId);// 动态id
            params.put("userId", myapplication.loginUser.getUser_id());// 自己的id
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().replyComment(RequestEncoder.encode(params.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                        replyMode = 1;
                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(BaseBean<Object> t) {
                        hideKeyboard(commentEdit);
                        String result = CommonUtils.toJsonString(t);
                        Gson gson = new Gson();
                        PlListBean commentBean = gson.fromJson(result, PlListBean.class);
                        int index = findCommentIndex(commentBean.getComment_id());
                        if (index != -1) {
                            commentBean.setUserHeadPortrait(commentList.get(index).getUserHeadPortrait());
                            commentList.remove(index);
                            commentList.add(index, commentBean);
                            commentAdapter.setComments(commentList);
                        }
                    }
                });
    }

    /**
     * Asks for the dynamic with isDelete 1 and fills the header from the response. The result is
     * also kept in detailBean, which the like, comment, share and menu code reads later.
     */
    private void loadDynamicDetail() {// 加载动态详情
        final JSONObject params = new JSONObject();
        try {
            params.put("isDelete", 1);
            params.put("userId", myapplication.loginUser.getUser_id());// 自己的id
            params.put("myDynamicId", dynamicId);// 动态id
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().getDynamicDetail(RequestEncoder.encode(params.toString()))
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
                    public void onSuccess(BaseBean<Object> t) {
                        String result = CommonUtils.toJsonString(t);
                        Gson gson = new Gson();
                        detailBean = gson.fromJson(result, DynamicDetailBean.class);

                        // 下边是动态内容和图片
                        DynamicDetailBean.Info info = detailBean.getInfo();
                        // With no info object, the header stays empty and the deleted state is not
                        // set. The like icon below is still updated from isDz.
                        if (info != null) {
                            deleteStatus = info.getIs_deleted();// 是否已后台删除
                            // Status 2 hides the whole list, header included, and shows the
                            // deleted notice. Other values besides 1 and 2 leave both views as
                            // they were.
                            if (deleteStatus == 2) {
                                commentListView.setVisibility(View.GONE);
                                deletedText.setVisibility(View.VISIBLE);
                            } else if (deleteStatus == 1) {
                                commentListView.setVisibility(View.VISIBLE);
                                deletedText.setVisibility(View.GONE);
                            }

                            Glide.with(DynamicDetailActivity.this).load(info.getUserHeadPortrait()).asBitmap().centerCrop().
                                    into(headImage);// 头像
                            userNameText.setText(info.getUserName());// 用户名
                            // The location text joins sendPosition and positionDetails in that
                            // order, skipping either one when null. An empty result makes the row
                            // INVISIBLE, which keeps its space in the layout.
                            String location = "";
                            if (info.getSendPosition() != null) {
                                location = location + info.getSendPosition();
                            }
                            if (info.getPositionDetails() != null) {
                                location = location + info.getPositionDetails();
                            }
                            if (CommonUtils.isEmpty(location)) {// 位置
                                locationLayout.setVisibility(View.INVISIBLE);
                            } else {
                                locationLayout.setVisibility(View.VISIBLE);
                                positionText.setText(location);
                            }
                            timeText.setText(DateUtils.formatRelativeTime(info.getEstablishDate()).toString());// 时间

                            if (CommonUtils.isEmpty(info.getContent())) {// 内容
                                contentText.setVisibility(View.GONE);
                            } else {
                                contentText.setText(info.getContent());
                                // The saved size is 0, 2 or 4, so the text is 20, 22 or 24 sp. A
                                // user who has never chosen a size gets 22.
                                contentText.setTextSize(getFontSize2() + 20);
                                // The share title becomes the post text. Posts without text keep
                                // the default title.
                                shareTitleText = info.getContent();
                            }

                            // 加载图片，视频
                            showImages(detailBean.getUrlList(), contentLayout);
                        }
                        if (detailBean.getIsDz() == 1) {// 是否已点赞
                            likeIcon.setImageResource(R.drawable.gooddynamic_press);
                        } else {
                            likeIcon.setImageResource(R.drawable.gooddynamic);
                        }
                    }
                });
    }

    /**
     * Fetches 10 comments per page. A refresh sends the startTime kept from the first response,
     * and load-more sends no startTime. Putting a null value drops the key, so the very first load
     * also has none.
     */
    private void loadComments() {// 加载评论
        final JSONObject params = new JSONObject();
        try {
            if (refreshing) {
                params.put("startTime", commentStartTime);// 刷新时间
            } else {
                params.put("startTime", null);
            }
            params.put("page", commentPage);// 页码
            params.put("pageSize", 10);// 每页个数
            params.put("userId", myapplication.loginUser.getUser_id());// 自己的id
            params.put("myDynamicId", dynamicId);// 动态id
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getNoTokenInstance().getDynamicComments(RequestEncoder.encode(params.toString())).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                        // Only the refresh header is stopped here. The load-more footer is stopped
                        // in onSuccess or onFailure.
                        if (refreshing) {
                            commentListView.stopRefresh();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (refreshing) {
                            commentListView.stopRefresh();
                        } else {
                            commentListView.stopLoadMore();
                        }
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> t) {
                        if (!refreshing) {
                            commentListView.stopLoadMore();
                        }
                        String result = CommonUtils.toJsonString(t);
                        Gson gson = new Gson();
                        commentResponse = gson.fromJson(result, DynamicCommentBean.class);

                        if (commentResponse != null) {
                            // The tab count is replaced by the server's total on every page, so it
                            // also picks up comments added by others.
                            commentTotal = commentResponse.getCount();// 评论总数
                            commentCountText.setText("(" + commentTotal + ")");// 评论总数赋值给tab
                            if (refreshing) {
                                // The start time is recorded only on refresh responses, so every
                                // refresh and later page sees the same starting point.
                                commentStartTime = commentResponse.getStartTime();// 刷新时间
                            }
                            ArrayList<PlListBean> list = commentResponse.getPlList();// 评论列表
                            if (list != null) {
                                // A short page means there is nothing more to load. For example, 7
                                // comments turn load-more off and 10 keep it on. This happens even
                                // when the like tab is showing.
                                if (list.size() < 10) {
                                    commentListView.setPullLoadEnable(false);// 上拉加载开关
                                } else {
                                    commentListView.setPullLoadEnable(true);
                                }
                                commentList.addAll(list);
                                commentAdapter.setComments(commentList);// 赋值给评论列表
                            } else {
                                commentListView.setPullLoadEnable(false);
                            }

                        } else {
                            commentListView.setPullLoadEnable(false);
                        }
                    }
                });
    }

    /**
     * Fetches 20 likes per page (myDynamicAttributeType 1) and adds each page to likeGroups as one
     * group. Load-more is changed only while the like tab is showing, so a like response never
     * changes the comment tab's setting.
     */
    private void loadLikes() {// 加载点赞
        final JSONObject params = new JSONObject();
        try {
            if (refreshing) {
                params.put("startTime", likeStartTime);
            } else {
                params.put("startTime", null);
            }
            params.put("page", likePage);
            params.put("pageSize", 20);
            params.put("myDynamicId", dynamicId);
            params.put("myDynamicAttributeType", 1);// 属性，1为点赞
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().getDynamicAttributeList(RequestEncoder.encode(params.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                        if (refreshing) {
                            commentListView.stopRefresh();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (refreshing) {
                            commentListView.stopRefresh();
                        } else {
                            commentListView.stopLoadMore();
                        }
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> t) {
                        if (!refreshing) {
                            commentListView.stopLoadMore();
                        }
                        String result = CommonUtils.toJsonString(t);
                        Gson gson = new Gson();
                        DianZanListBean dzListBean = gson.fromJson(result, DianZanListBean.class);
                        if (dzListBean == null) {
                            if (tabMode == 2) {
                                commentListView.setPullLoadEnable(false);
                            }
                            return;
                        }

                        likeTotal = dzListBean.getCount();// 赞总数
                        likeCountText.setText("("+likeTotal+")");// 赞总数赋值给tab
                        // Unlike loadComments, this start time is overwritten by every successful
                        // page, including load-more pages.
                        likeStartTime = dzListBean.getStartTime();// 刷新时间
                        // A zero count or an empty list adds nothing. The total shown above is
                        // still updated.
                        if (dzListBean == null || dzListBean.getCount() == 0 || dzListBean.getList() == null || dzListBean.getList().size() == 0) {
                            if (tabMode == 2) {
                                commentListView.setPullLoadEnable(false);
                            }
                            return;
                        }
                        // For example, 13 avatars mark the last page and turn load-more off on the
                        // like tab, but they are still added as a group.
                        if (dzListBean.getList().size() < 20 && tabMode == 2) {
                            commentListView.setPullLoadEnable(false);
                        }
                        likeGroups.add(dzListBean.getList());// 赞列表
                        likeAdapter.setDzLists(likeGroups);
                    }
                });
    }

    /**
     * Posts a text comment (number 1) on the dynamic as topicId and names the author as
     * receiveUserId, which needs detailBean to be loaded.
     */
    private void sendTextComment() {// 发起评论
        JSONObject params = new JSONObject();
        try {
            params.put("content", commentEdit.getText().toString());// 评论内容
            params.put("number", 1);// 评论类型
            params.put("fromUid", myapplication.loginUser.getUser_id());// 用户id
            params.put("topicId", dynamicId);// 动态id
            params.put("userId", myapplication.loginUser.getUser_id());// 自己的id
            params.put("receiveUserId", detailBean.getInfo().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().addDynamicComment(RequestEncoder.encode(params.toString()))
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
                    public void onSuccess(BaseBean<Object> t) {
                        hideSoftInput();
                        String result = CommonUtils.toJsonString(t);
                        Gson gson = new Gson();
                        // The returned comment is added to the end with the user's own avatar, and
                        // the tab total goes up by one without a reload. The list is then scrolled
                        // toward the new entry.
                        PlListBean commentBean = gson.fromJson(result, PlListBean.class);
                        commentBean.setUserHeadPortrait(myapplication.loginUser.getUser_head_portrait());
                        commentList.add(commentBean);
                        commentAdapter.setComments(commentList);
                        commentListView.setSelection(commentList.size());

                        commentTotal++;
                        commentCountText.setText("("+commentTotal+")");
                    }
                });
    }

    /**
     * Same as sendTextComment, but the content is the uploaded voice url, number is 2 and
     * contentVideoLength holds the duration taken from the upload response.
     */
    private void sendVoiceComment(JSONObject data) {// 发起语音评论
        JSONObject params = new JSONObject();
        try {
            String path = data.getString("userPhotoUrl");// 语音url
            int duration = data.getInt("voiceLength");// 语音时长
            params.put("content", path);
            params.put("number", 2);
            params.put("contentVideoLength", duration);
            params.put("fromUid", myapplication.loginUser.getUser_id());
            params.put("topicId", dynamicId);
            params.put("userId", myapplication.loginUser.getUser_id());
            params.put("receiveUserId", detailBean.getInfo().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().addDynamicComment(RequestEncoder.encode(params.toString()))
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
                    public void onSuccess(BaseBean<Object> t) {
                        hideSoftInput();
                        String result = CommonUtils.toJsonString(t);
                        Gson gson = new Gson();
                        PlListBean commentBean = gson.fromJson(result, PlListBean.class);
                        commentBean.setUserHeadPortrait(myapplication.loginUser.getUser_head_portrait());
                        commentList.add(commentBean);
                        commentAdapter.setComments(commentList);
                        commentListView.setSelection(commentList.size());

                        commentTotal++;
                        commentCountText.setText("(" + commentTotal + ")");
                    }
                });
    }

    /**
     * Builds the media area under the post text. Sizes come from the content layout's current
     * width, so the width is read when the detail response arrives. Image views and urls are
     * collected at the same index, so a tap can open the browser at that picture.
     */
    private void showImages(final ArrayList<DynamicBean.UrlList> list, LinearLayout layout) {// 加载动态详情展示图片
        int layoutWidth = layout.getWidth();
        int detailPicWidth = layoutWidth;
        int is9Len = layoutWidth;// 九宫格的宽度

        // The first item gives the share thumbnail: the picture url for type 1, or the video cover
        // for type 2. The bitmap arrives later, so a share before Glide finishes passes a null
        // shareBitmap.
        if (list != null && list.size() > 0) {// 下载图片和视频的封面用于分享
            if (list.get(0).getMy_dynamic_file_type() == 1) {
                shareImageUrl = list.get(0).getMy_dynamic_file_url();
                Glide.with(this).load(list.get(0).getMy_dynamic_file_url()// 下载图片
                ).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        shareBitmap = resource;
                    }
                });
            } else if (list.get(0).getMy_dynamic_file_type() == 2) {
                shareImageUrl = list.get(0).getMy_dynamic_file_cover();
                Glide.with(this).load(list.get(0).getMy_dynamic_file_cover()// 下载视频封面
                ).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        shareBitmap = resource;
                    }
                });
            }

            if (list.size() == 1) {
                if (list.get(0).getMy_dynamic_file_type() == 1) {
                    // A single picture fills the width and keeps its aspect ratio. For example, a
                    // 800 wide by 600 high picture in a 1000 pixel layout gets a ratio of 0.75 and
                    // a height of 750.
                    double height_width = list.get(0).getMy_dynamic_file_high() * 1.0 / list.get(0).getMy_dynamic_file_wide();
                    ImageView iv = new ImageView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(detailPicWidth, (int) (height_width * detailPicWidth));
                    iv.setLayoutParams(params);
                    Glide.with(this).load(list.get(0).getMy_dynamic_file_url()).asBitmap().centerCrop().into(iv);
                    layout.addView(iv);
                    imageViews.add(iv);
                    imageUrls.add(list.get(0).getMy_dynamic_file_url());
                } else if (list.get(0).getMy_dynamic_file_type() == 2) {
                    final int videowidth = list.get(0).getMy_dynamic_file_wide();
                    final int videoheight = list.get(0).getMy_dynamic_file_high();
                    int height = AppContextUtils.dpToPx(250);
                    // A single video is 250 dp high and its width follows the aspect ratio, capped
                    // at the layout width. For example, 1280x720 with a height of 750 px gives
                    // 1333 px, which is then cut to the layout width.
                    int width = (int) (videowidth * 1.0 / videoheight * height);
                    if (width > detailPicWidth) {
                        width = detailPicWidth;
                    }
                    LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(width, height);
                    FrameLayout linearLayout = new FrameLayout(context);
                    linearLayout.setLayoutParams(videoParams);

                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    ImageView iv1 = new ImageView(context);
                    iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv1.setLayoutParams(imageParams);
                    Glide.with(context).load(list.get(0).getMy_dynamic_file_cover()).asBitmap()
                            .centerCrop().into(iv1);

                    linearLayout.addView(iv1);
                    int btnWidth = AppContextUtils.dpToPx(45);
                    int btnHeight = AppContextUtils.dpToPx(45);
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(btnWidth, btnHeight);
                    // The margins centre the 45 dp play icon in the frame. For example, a 600x750
                    // frame and a 135 px icon give a left margin of 232 and a top margin of 307.
                    buttonParams.setMargins((width - AppContextUtils.dpToPx(45)) / 2, (height - AppContextUtils.dpToPx(45)) / 2, 0, 0);

                    ImageView iv2 = new ImageView(context);
                    iv2.setLayoutParams(buttonParams);
                    iv2.setImageResource(R.drawable.videoplay_click);// 播放按钮
                    linearLayout.addView(iv2);
                    // A tap on the video frame opens the player with the file url and its size.
                    // The video is not added to imageViews, so it gets no preview click.
                    linearLayout.setOnClickListener(new View.OnClickListener() {// 点开播放视频
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, PlayVideoActivity.class);
                            intent.putExtra("path", list.get(0).getMy_dynamic_file_url());
                            intent.putExtra("videoheight", videoheight);
                            intent.putExtra("videowidth", videowidth);
                            context.startActivity(intent);
                        }
                    });
                    layout.addView(linearLayout);
                }
            } else {
                // Several items form a grid of three cells per row, each a third of the layout
                // width. For example, 5 pictures in a 900 px layout start rows at i = 0 and i = 3
                // and give 300 px cells.
                for (int i = 0; i < list.size(); i++) {
                    if (i % 3 == 0) {
                        imageRowLayout = new LinearLayout(this);
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(is9Len, is9Len / 3);
                        imageRowLayout.setLayoutParams(rowParams);
                        imageRowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    }
                    ImageView imageView = new ImageView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(is9Len / 3, is9Len / 3);
                    // There is a 2 dp gap between cells, but the first column has no left margin
                    // and the last column no right margin, so the row stays within the edges.
                    switch (i % 3) {
                        case 0:
                            params.setMargins(0, AppContextUtils.dpToPx(2), AppContextUtils.dpToPx(2), AppContextUtils.dpToPx(2));
                            break;
                        case 1:
                            params.setMargins(AppContextUtils.dpToPx(2), AppContextUtils.dpToPx(2), AppContextUtils.dpToPx(2), AppContextUtils.dpToPx(2));
                            break;
                        case 2:
                            params.setMargins(AppContextUtils.dpToPx(2), AppContextUtils.dpToPx(2), 0, AppContextUtils.dpToPx(2));
                            break;
                    }
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(this).load(list.get(i).getMy_dynamic_file_url()).asBitmap().centerCrop().into(imageView);
                    imageRowLayout.addView(imageView);
                    // The same row is re-added after each cell. Removing it first stops a row that
                    // is already attached from being added twice, which would throw. When the row
                    // is not attached yet, the removal does nothing.
                    layout.removeView(imageRowLayout);
                    layout.addView(imageRowLayout);

                    imageUrls.add(list.get(i).getMy_dynamic_file_url());
                    imageViews.add(imageView);
                }
            }
        }
        // Type 4 dynamics get a link under the media that opens marriage-seeking details for the
        // id in special_parameters. It is added even when there is no media.
        if (detailBean.getInfo().getDynamicType() == 4) {// 是否是征婚动态
            TextView marriageText = new TextView(DynamicDetailActivity.this);
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvParams.setMargins(0, AppContextUtils.dpToPx(30), 0, 0);
            marriageText.setLayoutParams(tvParams);
            marriageText.setTextSize(18);
            marriageText.setTextColor(getResources().getColor(R.color.dynamic_green));
            marriageText.setText("查看征婚详情>>");
            layout.addView(marriageText);
            marriageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMarriageDetail(detailBean.getInfo().getSpecial_parameters());
                }
            });
        }
        for (int i = 0; i < imageViews.size(); i++) {// 图片点击预览
            // A final copy of i is needed so each click listener captures its own position. The
            // browser receives the whole url list and starts at that index.
            final int index = i;
            imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ImageBrowser(DynamicDetailActivity.this, imageUrls, index).show();
                }
            });
        }
    }

    /**
     * Loads the marriage-seeking record for the id. It opens the detail page (type 1) only when
     * the record's status is 1, send_type is "1", the mode is 1 and there is at least one photo.
     * Any other result opens the blind-date list.
     */
    private void openMarriageDetail(final int id) {// 征婚动态点击进入征婚详情
        JSONObject params = new JSONObject();
        try {
            params.put("myMarriageSeekingId", id);
            params.put("myUserId", myapplication.loginUser.getUser_id());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().getMarriageSeekingDetail(RequestEncoder.encode(params.toString())).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(BaseBean<Object> t) {
                        String result = CommonUtils.toJsonString(t);
                        Gson gson = new Gson();
                        BlinddateDetailBean dateDetailBean = gson.fromJson(result, BlinddateDetailBean.class);

                        if (dateDetailBean != null && dateDetailBean.getMyMarriageSeekingStatus() == 1) {
                            if (dateDetailBean.getMyMarriageSeeking().getSend_type().equals("1")
                                    && dateDetailBean.getMyMarriageSeeking().getMarriage_seeking_mode() == 1
                                    && dateDetailBean.getMyMarriageSeeking().getMarriageSeekingUserPhoto() != null
                                    && dateDetailBean.getMyMarriageSeeking().getMarriageSeekingUserPhoto().size() > 0) {
                                Intent intent = new Intent(DynamicDetailActivity.this.context, BlinddateDetailActivity.class);
                                intent.putExtra("marryid", detailBean.getInfo().getSpecial_parameters());
                                intent.putExtra("type", 1);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(DynamicDetailActivity.this.context, BlindDateActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(DynamicDetailActivity.this.context, BlindDateActivity.class);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Uploads the recorded file. The upload response holds the voice url and length, which go into
     * a comment or a reply depending on replyMode at the time the response arrives.
     */
    private void uploadVoice() {// 上传语音
        ApiClient.getInstance().uploadFile(buildUploadParams(), buildVoiceFilePart())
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
                    public void onSuccess(BaseBean<Object> t) {
                        String result = CommonUtils.toJsonString(t);
                        try {
                            // Case 2 ends the switch without break, but no case follows it, so
                            // nothing else runs.
                            switch (replyMode) {
                                case 1:
                                    sendVoiceComment(new JSONObject(result));
                                    break;
                                case 2:
                                case 3:
                                    sendVoiceReply(new JSONObject(result));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Wraps the recording file, found at a fixed path under external storage, as the "files" form
     * part. The file is read when the request body is written.
     */
    private MultipartBody.Part buildVoiceFilePart() {
        File file = new File(Environment.getExternalStorageDirectory() + "/record/aaa.3gp");
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        return MultipartBody.Part.createFormData("files", file.getName(), requestBody);
    }

    /**
     * Builds the encoded form field that marks the upload as a voice file. It goes with the file
     * part in uploadVoice.
     */
    private String buildUploadParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uploadType", "DFV_YY_FILE");// 语音文件的上传类型
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestEncoder.encode(jsonObject.toString());
    }

    @Override
    public void onClick(View view) {
        view.getId();

    }

    /**
     * The popup and its option handlers are created once, on the first call, and the same popup is
     * shown again later. While it is open the window is dimmed to half alpha, and the dismiss
     * listener restores full alpha.
     */
    private void showSharePopup(View view) {// 分享弹窗
        View shareView = View.inflate(myapplication.getAppContext(), R.layout.ways_of_share, null);
        if (sharePopup == null) {
            sharePopup = new PopupWindow(shareView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.white));
            sharePopup.setBackgroundDrawable(dw);
            sharePopup.setFocusable(true);
            sharePopup.setOutsideTouchable(true);
            bindShareOptions(shareView);
        }
        sharePopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        ShareUtils.setWindowAlpha(this, 0.5f);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(DynamicDetailActivity.this, 1);
            }
        });
    }

    /**
     * The first two options share to WeChat Moments (true) or to a WeChat chat (false) with the
     * bitmap loaded in showImages. QQ gets the image url instead. Each option also records a share
     * through sendAttribute(2).
     */
    private void bindShareOptions(View view) {// 分享弹窗的选项（朋友圈，微信好友，QQ）
        view.findViewById(R.id.wechat_frends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtils2.shareWebpageToWechat(DynamicDetailActivity.this, dynamicId, 7, true,
                        "?myDynamicId=" + dynamicId, shareTitleText, shareDescText, shareBitmap);// 微信朋友圈
                sendAttribute(2);
                sharePopup.dismiss();
            }
        });
        view.findViewById(R.id.wechat_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtils2.shareWebpageToWechat(DynamicDetailActivity.this, dynamicId, 7, false,
                        "?newsId=" + dynamicId, shareTitleText, shareDescText, shareBitmap);// 微信好友
                sharePopup.dismiss();
                sendAttribute(2);
            }
        });
        view.findViewById(R.id.qq_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtils2.shareLinkToQq(DynamicDetailActivity.this, AppConfig.tencentApi, dynamicId, 7,
                        "?newsId=" + dynamicId, shareTitleText, shareDescText, shareImageUrl);// qq
                sendAttribute(2);
                sharePopup.dismiss();
            }
        });
    }

    /**
     * Prepares the recording popup and its listener, then checks permissions. The volume callback
     * drives the popup icon and the time label.
     */
    private void initRecorder() {// 设置录音和弹窗
        View view = View.inflate(this, R.layout.layout_microphone, null);
        recordPopup = new PopupHelper(this, view);
        recordIcon = (ImageView) view.findViewById(R.id.iv_recording_icon);
        recordTimeText = (TextView) view.findViewById(R.id.tv_recording_time);
        audioRecorder = new AudioRecorder();
        audioRecorder.setRecordListener(new AudioRecorder.RecordListener() {
            @Override
            public void onVolumeChanged(double volume, long time) {
                recordDuration = time;
                // The volume in percent is mapped to a level of 3000 to 9000 within the 0 to 10000
                // Drawable level range. For example, a volume of 50 gives 6000.
                recordIcon.getDrawable().setLevel((int) (3000.0 + 6000.0 * volume / 100.0));
                // Recording stops by itself once time passes 60000 ms, which is one minute. The
                // stop leads on to onRecordFinished.
                if (time <= 60000L) {// 最长录音一分钟
                    recordTimeText.setText(TimeUtils.formatRemainingSeconds(time));
                } else {
                    audioRecorder.stopRecording();
                }
            }

            @Override
            public void onRecordFinished(String path) {
                recordTimeText.setText(TimeUtils.formatRemainingSeconds(0L));
                if (deleteStatus != 2) {
                    // Recordings shorter than 500 ms only show a toast. Longer ones are uploaded
                    // unless the dynamic has been deleted.
                    if (recordDuration >= 500) {
                        uploadVoice();
                    } else {
                        CommonUtils.showToastMessage("录音时间过短");
                    }
                }
            }
        });

        checkPermissions();
    }

    /**
     * Both storage and audio permission must be held. If either is missing, both are requested
     * with code 66, which onRequestPermissionsResult matches.
     */
    private void checkPermissions() {// 申请权限
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {// 存储权限和录音权限没有同时获得，则索要权限
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.RECORD_AUDIO}, 66);
        } else {
            setupPressToRecord();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 66:
                // The results follow the order of the request: storage first, then audio. Both
                // must be granted before press-to-speak is set up. Otherwise a refusal toast is
                // shown and the button stays without a touch listener.
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    setupPressToRecord();
                } else {
                    Toast.makeText(context, "已拒绝权限！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The voice player in AppConfig is shared by the whole app. Releasing it here frees the
        // player when this screen is destroyed.
        if (AppConfig.playingVoice != null && AppConfig.playingVoice.mediaPlayer != null) {
            AppConfig.playingVoice.mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Holding the button records, releasing it sends, and sliding more than 500 px up before
     * release cancels. The listener returns true for every event, so this view keeps getting the
     * MOVE and UP events of the gesture.
     */
    public void setupPressToRecord() {// 按住说话录音
        pressSpeakButton.setOnTouchListener(new View.OnTouchListener() {// 录音按钮
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touchCurrentY = motionEvent.getY();// 当前y坐标
                // The distance is worked out on every event before the switch, so ACTION_UP uses
                // the distance at the release point.
                touchDistance = touchDownY - touchCurrentY;// 计算距离

                if (touchDistance > 500) {
                    pressSpeakButton.setText("松开手指 取消发送");
                }

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        JCVideoPlayer.releaseAllVideos();
                        // Any voice that is playing is stopped before recording starts, so it is
                        // not recorded.
                        if (AppConfig.playingVoice != null) {
                            if (AppConfig.playingVoice.mediaPlayer.isPlaying()) {
                                AppConfig.playingVoice.stop();
                            }
                        }// 录音开始时停止播放
                        if (myapplication.loginUser == null) {// 未登录
                            ShareUtils.showLoginDialog(DynamicDetailActivity.this);
                        } else {
                            Log.i("down", "" + motionEvent.getY());
                            touchDownY = motionEvent.getY();// 开始y坐标
                            recordPopup.show(rootView, Gravity.CENTER, 0, 0);
                            pressSpeakButton.setText("松开结束");
                            audioRecorder.startRecording();// 录音
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (myapplication.loginUser != null) {
                            Log.i("up", "" + motionEvent.getY());
                            touchCurrentY = motionEvent.getY();
                            Log.i("distance", "" + (touchDownY - touchCurrentY));
                            // cancelRecording drops the take, while stopRecording ends it
                            // normally, which leads to onRecordFinished and the upload check.
                            if (touchDistance > 500) {// 取消发送录音
                                audioRecorder.cancelRecording();
                            } else {
                                audioRecorder.stopRecording();
                            }
                            recordPopup.dismiss();
                            pressSpeakButton.setText("按住说话评论");
                        }
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When the video player handles back itself, the activity stays open. Only an unhandled
        // back closes it.
        if (JCVideoPlayer.backPress()) {

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops both the videos and the shared voice player.
        JCVideoPlayer.releaseAllVideos();
        if(AppConfig.playingVoice != null) {
            AppConfig.playingVoice.stop();
        }
    }

    /**
     * Deletes the user's own dynamic and closes the screen on success. On failure the screen stays
     * open with no message.
     */
    private void deleteDynamic(){// 删除
        JSONObject params = new JSONObject();
        try {
            params.put("userId", myapplication.loginUser.getUser_id());
            params.put("myDynamicId", dynamicId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().deleteDynamic(RequestEncoder.encode(params.toString()))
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
                    public void onSuccess(BaseBean<Object> t) {
                        finish();
                    }
                });
    }

    /**
     * Closes another user's dynamic by sending isDelete 2 without a user id. The screen closes on
     * success.
     */
    private void closeDynamic(){// 关闭动态
        JSONObject params = new JSONObject();
        try {
            params.put("myDynamicId", dynamicId);
            params.put("isDelete", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().closeDynamic(RequestEncoder.encode(params.toString())).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(BaseBean<Object> t) {
                        finish();
                    }
                });
    }

    /**
     * A new popup is built on every call. The first option reads "删除" (delete) for the author,
     * "关闭" (close) for a special user, and is hidden for everyone else.
     */
    private void showMorePopup() {// 更多弹窗
        View deleteView = View.inflate(myapplication.getAppContext(), R.layout.popwindow_dynamic, null);
        deletePopup = new PopupWindow(deleteView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.white));
        deletePopup.setBackgroundDrawable(dw);
        deletePopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        deletePopup.setFocusable(true);
        deletePopup.setOutsideTouchable(true);

        TextView deleteOption = (TextView) deleteView.findViewById(R.id.delete);
        TextView textSizeOption = (TextView) deleteView.findViewById(R.id.fontset);
        TextView cancel = (TextView) deleteView.findViewById(R.id.cancel);
        if (detailBean.getInfo().getUserId() == myapplication.loginUser.getUser_id()) {// 如果是自己的则显示“删除”，如果是特殊用户则显示“关闭”
            deleteOption.setText("删除");
        } else if (myapplication.loginUser.getSpecialUser() == 1) {
            deleteOption.setText("关闭");
        }else{
            deleteOption.setVisibility(View.GONE);
        }

        deleteOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same author and special-user test is run again when tapped, so each option
                // opens only its own confirmation and action.
                if (detailBean.getInfo().getUserId() == myapplication.loginUser.getUser_id()) {// 是否是自己的动态
                    confirmDialog = new AlertDialog.Builder(DynamicDetailActivity.this)// 弹窗
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteDynamic();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    confirmDialog.dismiss();
                                }
                            }).setMessage("确认删除动态吗？").create();
                    confirmDialog.show();
                } else if (myapplication.loginUser.getSpecialUser() == 1) {
                    confirmDialog = new AlertDialog.Builder(DynamicDetailActivity.this)// 弹窗
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    closeDynamic();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    confirmDialog.dismiss();
                                }
                            }).setMessage("确认关闭动态吗？").create();
                    confirmDialog.show();
                }
                deletePopup.dismiss();
            }
        });
        textSizeOption.setOnClickListener(new View.OnClickListener() {// 字号设置
            @Override
            public void onClick(View view) {
                deletePopup.dismiss();
                showFontSizePopup(rootView);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletePopup.dismiss();
            }
        });
        deletePopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 弹出
        ShareUtils.setWindowAlpha(this, 0.5f);
        deletePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(DynamicDetailActivity.this, 1);
            }
        });
    }

    /**
     * The last progress reported by the seekbar. onStopTrackingTouch rounds it to a step.
     */
    private int fontProgress;// 字号seekbar状态

    /**
     * Like the share popup, this popup and its bindings are created once and reused. The seekbar
     * keeps the position it had when the popup was closed.
     */
    private void showFontSizePopup(View view) {// 字号设置弹窗
        View fontSizeView = View.inflate(myapplication.getAppContext(), R.layout.fontsize_set, null);
        if (fontSizePopup == null) {
            fontSizePopup = new PopupWindow(fontSizeView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.white));
            fontSizePopup.setBackgroundDrawable(dw);
            fontSizePopup.setFocusable(true);
            fontSizePopup.setOutsideTouchable(true);
            bindFontSizeView(fontSizeView);
        }
        fontSizePopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        ShareUtils.setWindowAlpha(this, 0.5f);
        fontSizePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(DynamicDetailActivity.this, 1);
            }
        });
    }

    /**
     * The seekbar steps map to saved sizes as 0 to 0, 100 to 2 and 200 to 4. A saved value other
     * than these leaves the seekbar where it was.
     */
    private void bindFontSizeView(View view) {
        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        switch (getFontSize2()) {
            case 0:
                seekBar.setProgress(0);
                break;
            case 2:
                seekBar.setProgress(100);
                break;
            case 4:
                seekBar.setProgress(200);
                break;
        }
        view.findViewById(R.id.small).setOnClickListener(new View.OnClickListener() {// 小号字
            @Override
            public void onClick(View view) {
                seekBar.setProgress(0);
                saveFontSize(0);
            }
        });
        view.findViewById(R.id.normal).setOnClickListener(new View.OnClickListener() {// 中号字
            @Override
            public void onClick(View view) {
                seekBar.setProgress(100);
                saveFontSize(2);
            }
        });
        view.findViewById(R.id.big).setOnClickListener(new View.OnClickListener() {// 大号字
            @Override
            public void onClick(View view) {
                seekBar.setProgress(200);
                saveFontSize(4);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                fontProgress = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Rounds to the nearest step. For example, releasing at 120 snaps to 100 and saves
                // 2, so the text becomes 22 sp. Releasing at 160 snaps to 200 and saves 4.
                if (fontProgress < 50) {
                    seekBar.setProgress(0);
                    saveFontSize(0);
                } else if (fontProgress >= 50 && fontProgress < 150) {
                    seekBar.setProgress(100);
                    saveFontSize(2);
                } else {
                    seekBar.setProgress(200);
                    saveFontSize(4);
                }
            }
        });
    }

    /**
     * Applies and saves the size only when it differs from the saved one, which defaults to 2.
     * commit writes synchronously. Choosing the current size again changes nothing.
     */
    private void saveFontSize(int size) {
        SharedPreferences settings = getSharedPreferences("fontnewssize",
                Context.MODE_PRIVATE);
        int currentSize = settings.getInt("size", 2);
        if (currentSize != size) {
            contentText.setTextSize(size + 20);
            settings.edit().putInt("size", size).commit();
        }
    }

    /**
     * Returns the saved size step (0, 2 or 4), or 2 if none has been saved. Callers add 20 to get
     * the text size in sp.
     */
    private int getFontSize2() {
        SharedPreferences settings = getSharedPreferences("fontnewssize",
                Context.MODE_PRIVATE);
        return settings.getInt("size", 2);
    }

    /**
     * The clickable area around the like icon, bound in initViews. The like request methods
     * disable it and turn it back on when the request ends.
     */
    private LinearLayout likeClickArea;
}

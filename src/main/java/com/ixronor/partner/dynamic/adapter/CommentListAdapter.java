/*
 * Binds PlListBean comments to rows that show the avatar, name, relative time, like icon and
 * count, and either text or a voice clip, followed by child replies whose from and to names are
 * clickable. A tap on the like icon sends an add or cancel request through ApiClient; when that
 * request is accepted, the bean is updated and the list redraws. Each voice clip gets a CheckBox
 * paired with a VoicePlayer in two parallel lists that outlive single getView calls. The shared
 * selectedPosition index into those lists lets a newly checked clip stop the one before it.
 */
package com.ixronor.partner.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.AppContextUtils;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.VoicePlayer;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.dynamic.activity.DynamicDetailActivity;
import com.ixronor.partner.dynamic.bean.ChirdListBean;
import com.ixronor.partner.dynamic.bean.PlListBean;
import com.ixronor.partner.usercenter.activity.MySpaceActivity;
import com.ixronor.partner.usercenter.activity.UserSpaceActivity;
import com.ixronor.partner.view.CircleAllImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CommentListAdapter extends BaseAdapter{
    private Context context;
    /**
     * The caller's list is kept by reference, so changes the caller makes to it show up here after
     * the next redraw.
     */
    private ArrayList<PlListBean> comments;
    /**
     * Players for every voice clip bound so far, in the same order as checkBoxes, so one index
     * names the same clip in both lists.
     */
    private ArrayList<VoicePlayer> voicePlayers;
    private ArrayList<CheckBox> checkBoxes;
    /**
     * Index into voicePlayers of the clip checked most recently, or -1 before any clip has been
     * played.
     */
    private int selectedPosition = -1;


    /**
     * Instantiates a new Comment list adapter.
     *
     * @param paramContext  the param context
     * @param paramArrayList the param array list
     */
    public CommentListAdapter(Context paramContext, ArrayList<PlListBean> paramArrayList) {
        this.context = paramContext;
        this.comments=paramArrayList;
        this.voicePlayers = new ArrayList<>();
        this.checkBoxes = new ArrayList<>();
    }

    /**
     * Sets comments.
     *
     * @param paramArrayList the param array list
     */
    public void setComments(ArrayList<PlListBean> paramArrayList) {
        // Replaces the whole data list and redraws; voicePlayers and checkBoxes are left as they
        // are.
        this.comments = paramArrayList;
        notifyDataSetChanged();
    }

    /**
     * Gets count.
     *
     * @return the count
     */
    public int getCount() {
        return this.comments.size();
    }

    /**
     * Gets item.
     *
     * @param paramInt the param int
     * @return the item
     */
    public Object getItem(int paramInt) {
        return this.comments.get(paramInt);
    }

    /**
     * Gets item id.
     *
     * @param paramInt the param int
     * @return the item id
     */
    public long getItemId(int paramInt) {
        // The row position doubles as the id, so ids change whenever rows are inserted or removed.
        return paramInt;
    }

    /**
     * Gets view.
     *
     * @param paramInt     the param int
     * @param paramView    the param view
     * @param paramViewGroup the param view group
     * @return the view
     */
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        final int position = paramInt;
        final PlListBean comment = this.comments.get(position);
        // A fresh row is inflated on every call and the recycled paramView is ignored, so the
        // content and reply layouts below always start empty before views are added to them.
        paramView = View.inflate(this.context, R.layout.item_dynamiccomment, null);
        ViewHolder paramViewHolder = new ViewHolder();
        paramViewHolder.avatar = ((CircleAllImageView) paramView.findViewById(R.id.head_img));
        paramViewHolder.nameText = ((TextView) paramView.findViewById(R.id.name_tv));
        paramViewHolder.timeText = ((TextView) paramView.findViewById(R.id.time_tv));
        paramViewHolder.likeImage = ((ImageView) paramView.findViewById(R.id.dianzan_image));
        paramViewHolder.likeCount = ((TextView) paramView.findViewById(R.id.dianzan_number));
        paramViewHolder.contentLayout = ((FrameLayout) paramView.findViewById(R.id.content));
        paramViewHolder.listView = ((ListView) paramView.findViewById(R.id.listview));
        paramViewHolder.replyLayout=((LinearLayout)paramView.findViewById(R.id.content_linear));
        paramView.setTag(paramViewHolder);
        ViewHolder localViewHolder = (ViewHolder) paramView.getTag();

        Glide.with(this.context).load(comment.getUserHeadPortrait()).asBitmap().centerCrop().into(localViewHolder.avatar);
        localViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                // The user's own avatar opens MySpaceActivity; any other avatar opens
                // UserSpaceActivity with that user's id under the userid extra.
                if (comment.getFrom_uid() == myapplication.loginUser.getUser_id()) {
                    CommentListAdapter.this.context.startActivity(new Intent(CommentListAdapter.this.context, MySpaceActivity.class));
                } else {
                    Intent intent = new Intent(CommentListAdapter.this.context, UserSpaceActivity.class);
                    intent.putExtra("userid", comment.getFrom_uid());
                    CommentListAdapter.this.context.startActivity(intent);
                }
            }
        });

        localViewHolder.nameText.setText(comment.getFromName());
        localViewHolder.timeText.setText(DateUtils.formatRelativeTime(comment.getEstablish_time()).toString());
        // isDz 1 shows the pressed like icon and 2 the plain one; any other value, such as 0,
        // keeps the icon the layout supplies.
        if (comment.getIsDz() == 1) {
            localViewHolder.likeImage.setImageResource(R.drawable.gooddynamic_press);
        } else if(comment.getIsDz()==2 ){
            localViewHolder.likeImage.setImageResource(R.drawable.gooddynamic);
        }
        localViewHolder.likeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                // isDz 1 means the comment is already liked, so a tap cancels the like; 2 or 0
                // sends a like; any other value does nothing.
                if(comment.getIsDz()==1){
                    unlikeComment(comment.getComment_id(),position);
                } else if(comment.getIsDz()==2 ||comment.getIsDz()==0) {
                    likeComment(comment.getComment_id(), position);
                }
            }
        });
        // The count is wrapped in parentheses, so 5 shows as (5).
        localViewHolder.likeCount.setText("(" + comment.getDzNumber() + ")");
        // A positive clip length marks the content as a voice clip, whose content string is handed
        // to VoicePlayer with its toggle; otherwise the content is shown as 18sp text.
        if(comment.getContent_video_length() > 0){

            final CheckBox checkBox = new CheckBox(context);
            // The 39 by 25 dp toggle is converted to pixels, and its default button drawable is
            // removed so that only the voiceplay background shows.
            LinearLayout.LayoutParams cb =new LinearLayout.LayoutParams(AppContextUtils.dpToPx(39),AppContextUtils.dpToPx(25));
            checkBox.setBackgroundResource(R.drawable.voiceplay);
            checkBox.setButtonDrawable(null);
            checkBox.setLayoutParams(cb);

            final VoicePlayer voicePlayer=new VoicePlayer(comment.getContent(), checkBox);
            // Player and box are appended together so their indexes stay matched, as the
            // checked-change listeners below rely on.
            voicePlayers.add(voicePlayer);
            checkBoxes .add(checkBox);

            LinearLayout.LayoutParams tv =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setMargins(20,0,0,0);
            TextView voiceLen=new TextView(context);
            voiceLen.setLayoutParams(tv);
            voiceLen.setTextColor(0xFFADADAD);
            // The label is the seconds value followed by a unit suffix, so a length of 12 shows 12
            // with that suffix.
            voiceLen.setText(comment.getContent_video_length()+"秒");

            LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            final LinearLayout ll =new LinearLayout(context);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setLayoutParams(lp);
            ll.setVerticalGravity(Gravity.CENTER);
            ll.addView(checkBox);
            ll.addView(voiceLen);
            localViewHolder.contentLayout.addView(ll);
        }else{
            LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView textView=new TextView(context);
            textView.setLayoutParams(lp);
            textView.setTextColor(0xFF4A4A4A);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            textView.setText(comment.getContent());
            localViewHolder.contentLayout.addView(textView);
        }

        // Replies are laid out only when the child list is non-empty; otherwise the reply area is
        // hidden.
        if(comment.getChrildList()!=null && comment.getChrildList().size()>0){
            for ( final ChirdListBean bean:comment.getChrildList()
                    ) {
                if(bean.getContent_video_length()>0){
                    localViewHolder.replyLayout.setVisibility(View.VISIBLE);
                    TextView replyText=new TextView(context);
                    LinearLayout.LayoutParams tvp =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    replyText.setTextSize(18);
                    replyText.setLayoutParams(tvp);
                    // A voice reply shows only the from/to header as clickable text, then a voice
                    // toggle built the same way as the main comment's clip.
                    setReplySpans(replyText,bean.getFromName()+"回复"+bean.getToName()+"：" ,context, bean);
                    localViewHolder.replyLayout.addView(replyText);

                    final CheckBox checkBox = new CheckBox(context);
                    LinearLayout.LayoutParams cb =new LinearLayout.LayoutParams(AppContextUtils.dpToPx(39),AppContextUtils.dpToPx(25));
                    checkBox.setBackgroundResource(R.drawable.voiceplay);
                    checkBox.setButtonDrawable(null);
                    checkBox.setLayoutParams(cb);

                    final VoicePlayer voicePlayer=new VoicePlayer(bean.getContent(), checkBox);
                    voicePlayers.add(voicePlayer);
                    checkBoxes .add(checkBox);

                    LinearLayout.LayoutParams tv =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    tv.setMargins(20,0,0,0);
                    TextView voiceLen=new TextView(context);
                    voiceLen.setLayoutParams(tv);
                    voiceLen.setTextColor(0xFFADADAD);
                    voiceLen.setText(bean.getContent_video_length()+"秒");

                    LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    final LinearLayout ll =new LinearLayout(context);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    ll.setLayoutParams(lp);
                    ll.setVerticalGravity(Gravity.CENTER);
                    ll.addView(checkBox);
                    ll.addView(voiceLen);
                    localViewHolder.replyLayout.addView(ll);
                }else{
                    TextView replyText=new TextView(context);
                    LinearLayout.LayoutParams tvp =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    replyText.setTextSize(18);
                    replyText.setLayoutParams(tvp);
                    // A text reply puts its content after the header in one TextView, so both name
                    // spans and the reply text share that line.
                    setReplySpans(replyText,bean.getFromName()+"回复"+bean.getToName()+"："+bean.getContent() ,context, bean);
                    localViewHolder.replyLayout.addView(replyText);
                }
            }
        }else{
            localViewHolder.replyLayout.setVisibility(View.GONE);
        }

        // Checking a voice clip stops the one playing before it, so only one plays at a time
        for(int i=0;i<checkBoxes.size();i++){
            final int index=i;
            // Listeners are attached again to every box in the list, including boxes from earlier
            // rows, and each one closes over its own index.
            checkBoxes.get(index).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        // The previous player is stopped only when it has a mediaPlayer and is a
                        // different clip; the chosen player is then stored in
                        // AppConfig.playingVoice.
                        if( selectedPosition!=-1 && voicePlayers.get(selectedPosition).mediaPlayer!=null&& index != selectedPosition)
                            voicePlayers.get(selectedPosition).stop();
                        voicePlayers.get(index).play();
                        AppConfig.playingVoice = voicePlayers.get(index);
                        selectedPosition=index;
                    }else {
                        // Unchecking stops only this clip and leaves selectedPosition unchanged.
                        voicePlayers.get(index).stop();
                    }
                }
            });
        }
        return paramView;
    }

    /**
     * Finds the from name and then the to name in paramString and makes each one a
     * ClickableNameSpan. The to name is searched from after the separator literal, so a to name
     * that also occurs inside the from name does not match there. Example: from Ann and to Bo give
     * the spans [0,3) and [5,7), because the search starts at 3 + 2.
     */
    private void setReplySpans(TextView paramTextView, String paramString, final Context paramContext, final ChirdListBean reply) {
        SpannableStringBuilder localSpannableStringBuilder = new SpannableStringBuilder(paramString);
        int i = paramString.indexOf(reply.getFromName());
        int j = i + reply.getFromName().length();
        ClickableNameSpan fromSpan=new ClickableNameSpan(paramContext,  i);
        fromSpan.setOnSpanClickListener( new ClickableNameSpan.OnSpanClickListener() {
            public void onSpanClick() {
                // Tapping a name that is not the logged-in user's sets that user as the reply
                // target; the cast requires the adapter's Context to be a DynamicDetailActivity.
                if (myapplication.loginUser.getUser_id() != reply.getFrom_uid())
                    ((DynamicDetailActivity) paramContext).setReplyTarget(reply.getFrom_uid(), reply.getFromName(), reply.getComment_id());
            }
        });
        localSpannableStringBuilder.setSpan(fromSpan, i, j, 17);
        int k = paramString.indexOf(reply.getToName(), j + "回复".length());
        int m = k + reply.getToName().length();
        ClickableNameSpan toSpan=new ClickableNameSpan(paramContext,  k);
        toSpan.setOnSpanClickListener(new ClickableNameSpan.OnSpanClickListener() {
            public void onSpanClick() {
                if (myapplication.loginUser.getUser_id() != reply.getTo_uid())
                    ((DynamicDetailActivity) paramContext).setReplyTarget(reply.getTo_uid(), reply.getToName(), reply.getComment_id());
            }
        });
        localSpannableStringBuilder.setSpan(toSpan, k, m, 17);
        // LinkMovementMethod routes touches on the text to the spans' onClick; without it the
        // names would not respond to taps.
        paramTextView.setMovementMethod(LinkMovementMethod.getInstance());
        paramTextView.setText(localSpannableStringBuilder);
    }

    /**
     * Sends a like for the comment at position. The JSON body is encoded with RequestEncoder, the
     * call runs on the io scheduler, and its result is delivered on the main thread.
     */
    private void likeComment(int commentId,final int position) {
        final PlListBean comment = comments.get(position);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("commentFabulousType", 1);
            jsonObject.put("commentId", commentId);
            jsonObject.put("userId", myapplication.loginUser.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiServiceWithoutInit()
                .addCommentLike(RequestEncoder.encode(jsonObject.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                    }

                    // A failed request leaves the bean and the icon unchanged.
                    @Override
                    public void onFailure(Throwable e) {
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> bean) {
                        // The reply counts as accepted only when its JSON form lacks the returnMsg
                        // text. The bean is then marked liked (isDz 1) and its count raised by
                        // one, for example from 4 to 5, before the list redraws.
                        if(!CommonUtils.toJsonString(bean).contains("returnMsg")){
                            comment.setIsDz(1);
                            comment.setDzNumber(comment.getDzNumber()+1);
                            notifyDataSetChanged();
                        }
                    }
                });
    }
    /**
     * Works the same way as likeComment, with the same body, but calls cancelCommentLike.
     */
    private void unlikeComment(int commentId,final int position) {
        final PlListBean comment = comments.get(position);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("commentFabulousType", 1);
            jsonObject.put("commentId", commentId);
            jsonObject.put("userId", myapplication.loginUser.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApiServiceWithoutInit()
                .cancelCommentLike(RequestEncoder.encode(jsonObject.toString()))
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
                        // When the request is accepted, the bean is marked not liked (isDz 2) and
                        // its count lowered by one, for example from 5 to 4.
                        if(!CommonUtils.toJsonString(bean).contains("returnMsg")){
                            comment.setIsDz(2);
                            comment.setDzNumber(comment.getDzNumber()-1);
                            notifyDataSetChanged();
                        }

                    }
                });
    }

    /**
     * References to one row's child views, filled right after each inflate in getView.
     */
    class ViewHolder {
        CircleAllImageView avatar;
        TextView nameText;
        TextView timeText;
        ImageView likeImage;
        TextView likeCount;
        FrameLayout contentLayout;
        ListView listView;
        LinearLayout replyLayout;

    }
}

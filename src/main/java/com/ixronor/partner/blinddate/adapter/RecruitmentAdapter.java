/*
 * Lists the answers to the user's own matchmaking post, each row with the responder's avatar,
 * name, relative time, place, up to three photos, a voice clip and a call button. Every bind
 * creates a fresh VoicePlayer for that position and stores it both in the adapter's per-position
 * array and on the row's holder. The array and selectedPosition work together so that starting one
 * clip stops the clip last started in another row. The clip just started is also recorded in
 * AppConfig.playingVoice.
 */
package com.ixronor.partner.blinddate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixronor.partner.ImageBrower.ImageBrowser;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CallDialogUtils;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.Utiils.VoicePlayer;
import com.ixronor.partner.blinddate.bean.MySeekAnswerBean;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.view.CircleImageView;

import java.util.ArrayList;

/**
 * 我的征婚收到的应征列表：头像、昵称、时间、地点、照片、语音和电话
 */
public class RecruitmentAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MySeekAnswerBean.Recruitment> recruitments;
    /**
     * Has one slot per list position and is resized whenever a list is given; a slot stays null
     * until its row is first bound.
     */
    private VoicePlayer[] voicePlayers;
    /**
     * Position whose clip was last started, or -1 when none has been started since the list was
     * set.
     */
    private int selectedPosition = -1;

    public RecruitmentAdapter(Context context, ArrayList<MySeekAnswerBean.Recruitment> recruitments) {
        this.context = context;
        this.recruitments = recruitments;
        voicePlayers = new VoicePlayer[recruitments.size()];
    }

    public void setRecruitments(ArrayList<MySeekAnswerBean.Recruitment> recruitments) {
        this.recruitments = recruitments;
        // Resetting the array and selectedPosition together keeps old indexes from pointing into a
        // list of a different size.
        voicePlayers = new VoicePlayer[recruitments.size()];
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recruitments.size();
    }

    @Override
    public Object getItem(int position) {
        return recruitments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_recruitment, null);
            holder = new ViewHolder();
            holder.headImage = (CircleImageView) convertView.findViewById(R.id.head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.time_tv);
            holder.placeText = (TextView) convertView.findViewById(R.id.place_tv);
            holder.photos[0] = (ImageView) convertView.findViewById(R.id.photo1);
            holder.photos[1] = (ImageView) convertView.findViewById(R.id.photo2);
            holder.photos[2] = (ImageView) convertView.findViewById(R.id.photo3);
            holder.voiceCheckBox = (CheckBox) convertView.findViewById(R.id.voiceplay);
            holder.voiceLength = (TextView) convertView.findViewById(R.id.voice_length);
            holder.callImage = (ImageView) convertView.findViewById(R.id.call_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MySeekAnswerBean.Recruitment recruitment = recruitments.get(position);

        Glide.with(context).load(recruitment.getUser_head_portrait()).asBitmap().centerCrop().into(holder.headImage);
        holder.nameText.setText(recruitment.getUser_name());
        holder.timeText.setText(DateUtils.formatRelativeTime(recruitment.getEstablish_time()));
        holder.placeText.setText(recruitment.getWhere_location());

        //应征照片，点击查看大图
        final ArrayList<String> photoUrls = new ArrayList<>();
        ArrayList<MySeekAnswerBean.RecruitmentUserPhoto> userPhotos = recruitment.getRecruitmentUserPhoto();
        // With two photos, slots 0 and 1 show the compressed thumbnails and slot 2 is hidden;
        // tapping slot 1 opens the browser at index 1 of the full-size URLs. A null photo list
        // hides all three.
        for (int i = 0; i < holder.photos.length; i++) {
            if (userPhotos != null && i < userPhotos.size()) {
                photoUrls.add(userPhotos.get(i).getUser_photo_url());
                holder.photos[i].setVisibility(View.VISIBLE);
                Glide.with(context).load(userPhotos.get(i).getUser_compress_photo_url()).asBitmap().centerCrop().into(holder.photos[i]);
                final int index = i;
                holder.photos[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ImageBrowser(context, photoUrls, index).show();
                    }
                });
            } else {
                holder.photos[i].setVisibility(View.GONE);
            }
        }

        //语音
        if (recruitment.getVoice_length() < 1) {
            // Any length below 1, including 0, is shown as one second, so the label never reads
            // zero.
            holder.voiceLength.setText("1秒");
        } else {
            holder.voiceLength.setText(recruitment.getVoice_length() + "秒");
        }
        // The listener is detached first so that the setChecked(false) below does not trigger play
        // or stop for the item this recycled row showed before.
        holder.voiceCheckBox.setOnCheckedChangeListener(null);
        // A recycled row may still be playing its previous item's clip, which must stop before the
        // checkbox is reused.
        if (holder.voicePlayer != null && holder.voicePlayer.mediaPlayer != null && holder.voicePlayer.mediaPlayer.isPlaying()) {
            holder.voicePlayer.stop();
        }
        holder.voiceCheckBox.setChecked(false);
        // Each bind replaces whatever player was stored for this position.
        voicePlayers[position] = new VoicePlayer(recruitment.getRecruitment_content(), holder.voiceCheckBox);
        holder.voicePlayer = voicePlayers[position];
        holder.voiceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Another row's player is stopped only when it exists and has a media player.
                    // Re-checking the same row skips this step.
                    if (selectedPosition != -1 && position != selectedPosition && voicePlayers[selectedPosition] != null
                            && voicePlayers[selectedPosition].mediaPlayer != null) { //被占用了
                        voicePlayers[selectedPosition].stop();
                    }
                    voicePlayers[position].play();
                    // Recorded in AppConfig so the clip currently playing can be reached outside
                    // this adapter.
                    AppConfig.playingVoice = voicePlayers[position];
                    selectedPosition = position;
                } else {//停止播放
                    voicePlayers[position].stop();
                }
            }
        });

        //拨打电话
        holder.callImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the recruitment id and the fixed value 2 along with the phone number.
                CallDialogUtils.showPhoneDialogWithRecord(context, recruitment.getPhone_number(), recruitment.getRecruitment_id(), 2);
            }
        });
        return convertView;
    }

    class ViewHolder {
        CircleImageView headImage;
        TextView nameText;
        TextView timeText;
        TextView placeText;
        /**
         * Sized three to match photo1 to photo3 in the row layout; the photo loop runs over this
         * length.
         */
        ImageView[] photos = new ImageView[3];
        CheckBox voiceCheckBox;
        TextView voiceLength;
        ImageView callImage;
        /**
         * The player last attached to this row, kept so the row can stop it before it is bound to
         * another item.
         */
        VoicePlayer voicePlayer;
    }
}

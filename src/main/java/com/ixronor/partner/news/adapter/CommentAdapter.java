/*
 * Binds a list of comment records to list rows, choosing a text layout when comment_type is 1 and
 * a voice layout otherwise. For voice rows it keeps one VoicePlayer per position in an array sized
 * to the list, and selectedPosition remembers the last row whose checkbox started playback, so
 * checking another row first stops that player. updateAttributes swaps the list, rebuilds the
 * player array and clears the selection, and the shared AppConfig.playingVoice field is set to
 * whichever player was last started.
 */
package com.ixronor.partner.news.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.DateUtils;
import com.ixronor.partner.Utiils.VoicePlayer;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.news.bean.NewsDetaiBean;
import com.ixronor.partner.view.CircleImageView;

import java.util.List;

public class CommentAdapter extends BaseAdapter{

    private List<NewsDetaiBean.NewsAttribute> attributes;
    /**
     * -1 means no voice row has been started; otherwise it is an index into voicePlayers.
     */
    private int selectedPosition = -1;
    /**
     * One slot per comment position; a slot stays null until its row is bound as a voice row.
     */
    private VoicePlayer voicePlayers[];

    class CommentViewHolder {
        CircleImageView headImage;
        TextView nameText;
        TextView timeText;
        TextView contentText;
        CheckBox voiceCheckBox;
        TextView voiceLength;

    }

    public CommentAdapter(List<NewsDetaiBean.NewsAttribute> attributes){
        this.attributes = attributes;
        // Sized from the list passed in, so that list must not be null.
        voicePlayers = new VoicePlayer[attributes.size()];

    }

    public void updateAttributes(List<NewsDetaiBean.NewsAttribute> attributes){
        this.attributes = attributes;
        // New empty slots plus selection reset to -1 mean the next bind creates fresh players for
        // the new positions.
        voicePlayers = new VoicePlayer[attributes.size()];
        selectedPosition = -1;
    }

    @Override
    public int getCount() {
        return attributes.size();
    }

    @Override
    public Object getItem(int position) {
        return attributes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Type 1 gives a text comment; every other value, including 0, goes to the voice branch.
        if (attributes.get(position).getComment_type() == 1) {
            CommentViewHolder holder = null;
            // a new row is always inflated; convertView is not reused
            if (holder == null) {//文字
                holder = new CommentViewHolder();
                convertView = View.inflate(myapplication.getAppContext(), R.layout.item_text_comment, null);
                holder.headImage = (CircleImageView)convertView.findViewById(R.id.head_img);
                holder.nameText = (TextView)convertView.findViewById(R.id.name_tv);
                holder.timeText = (TextView)convertView.findViewById(R.id.time_tv);
                holder.contentText = (TextView)convertView.findViewById(R.id.comment_tv);
                convertView.setTag(holder);
            }
            // Reads back the holder that setTag just stored.
            holder = (CommentViewHolder) convertView.getTag();
            Glide.with(myapplication.getAppContext()).load(attributes.get(position).getUser_head_portrait()).asBitmap().centerCrop().into(holder.headImage);
            holder.nameText.setText(attributes.get(position).getUser_name());
            holder.timeText.setText(DateUtils.formatRelativeTime(attributes.get(position).getEstablish_time()));
            holder.contentText.setText(attributes.get(position).getComment_content());
        }else{//语音
            CommentViewHolder holder = null;
            if (holder == null) {
                holder = new CommentViewHolder();
                convertView = View.inflate(myapplication.getAppContext(), R.layout.item_video_comment, null);
                holder.headImage = (CircleImageView)convertView.findViewById(R.id.head_img);
                holder.nameText = (TextView)convertView.findViewById(R.id.name_tv);
                holder.timeText = (TextView)convertView.findViewById(R.id.time_tv);
                holder.voiceCheckBox = (CheckBox)convertView.findViewById(R.id.voiceplay);
                holder.voiceLength = (TextView)convertView.findViewById(R.id.voice_length);

                convertView.setTag(holder);
            }
            holder = (CommentViewHolder) convertView.getTag();
            Glide.with(myapplication.getAppContext()).load(attributes.get(position).getUser_head_portrait()).asBitmap().centerCrop().into(holder.headImage);
            holder.nameText.setText(attributes.get(position).getUser_name());
            holder.timeText.setText(DateUtils.formatRelativeTime(attributes.get(position).getEstablish_time()));

            // Lengths under 1, such as 0, show as 1秒; a length of 12 shows 12秒.
            if (attributes.get(position).getVoice_length() < 1) {
                holder.voiceLength.setText("1秒");
            }else {
                holder.voiceLength.setText(attributes.get(position).getVoice_length() + "秒");
            }
            // Rebinding a row replaces its player, so one still playing is stopped before its slot
            // is overwritten.
            if (voicePlayers[position] != null && voicePlayers[position].mediaPlayer.isPlaying()) {
                voicePlayers[position].stop();
            }
            // Built from the comment's content string and this row's checkbox.
            voicePlayers[position] = new VoicePlayer(attributes.get(position).getComment_content(), holder.voiceCheckBox);
            holder.voiceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Stops the previous player only when a different row is checked: with row
                        // 2 playing, checking row 5 stops player 2, starts player 5 and sets
                        // selectedPosition to 5.
                        if (selectedPosition != -1 && voicePlayers[selectedPosition].mediaPlayer != null && position != selectedPosition) { //被占用了
                            voicePlayers[selectedPosition].stop();
                        }
                        voicePlayers[position].play();
                        // Records the started player in a static field shared outside this
                        // adapter.
                        AppConfig.playingVoice = voicePlayers[position];
                        selectedPosition = position;
                    }else{//停止播放
                        // Unchecking stops only this row's player and leaves selectedPosition
                        // unchanged.
                        voicePlayers[position].stop();

                    }
                }
            });
        }
        return convertView;
    }

}

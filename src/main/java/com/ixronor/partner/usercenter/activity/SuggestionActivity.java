/*
 * Collects feedback as typed text, a voice recording or both, and posts it to the server. The
 * record button starts an AudioRecorder. Its listener moves the progress bar and the
 * remaining-seconds countdown, stops recording past 180000 ms, and on finish stores the file path
 * in audioPath. The play button replays that file through SoundPlayer while a
 * ProgressCountDownTimer drives the same bar for the recorded length. Commit stops any recording
 * and sends either a text-only request or a multipart request with the file, depending on
 * audioPath; onDestroy stops recorder, player and timer and deletes the recording.
 */
package com.ixronor.partner.usercenter.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.AudioRecorder;
import com.ixronor.partner.Utiils.DarkModeUtils;
import com.ixronor.partner.Utiils.ProgressCountDownTimer;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ShareUtils;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.view.SoundPlayer;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SuggestionActivity extends BaseActivity {

    private TextView backView;
    private EditText suggestionEdit;
    private TextView suggestionNumber;
    private ImageView recordStartView;
    private ImageView recordFinishView;
    private ImageView playNoView;
    private ImageView playBeginView;
    private ImageView playPauseView;
    private ProgressBar recordProgressBar;
    private TextView recordTimeView;
    private TextView commitView;


    /**
     * Created in setupRecorder; every record, finish and commit handler calls it directly.
     */
    private AudioRecorder recorder;
    private SoundPlayer player;
    /**
     * Path of the last recording that onRecordFinished reported; it stays null until a recording
     * produces a non-null path, and commit uses it to choose between the text-only and multipart
     * request.
     */
    private String audioPath;
    /**
     * Stays null until the first playback; each tap on play replaces it with a new timer.
     */
    private ProgressCountDownTimer countDownTimer;
    /**
     * Last elapsed time the recorder reported, capped at 180000 ms. It becomes the playback
     * timer's duration, and its whole-second value becomes the progress maximum during playback.
     */
    private long recordedMillis;
    private int recordedSeconds;

    @Override
    protected View createContentView() {
        DarkModeUtils.setDarkStatusBarIcons(getWindow());
        return View.inflate(this, R.layout.activity_suggestion,null);
    }

    @Override
    protected void initViews() {
        backView=(TextView)findViewById(R.id.back_tv);
        suggestionEdit=(EditText)findViewById(R.id.suggestion_edit);
        suggestionNumber=(TextView)findViewById(R.id.suggestion_number);
        recordStartView=(ImageView)findViewById(R.id.record_img_begin);
        recordFinishView=(ImageView)findViewById(R.id.record_img_finish);

        playNoView=(ImageView)findViewById(R.id.record_play_no);
        playBeginView=(ImageView)findViewById(R.id.record_play_begin);
        playPauseView=(ImageView)findViewById(R.id.record_play_pause);
        recordProgressBar=(ProgressBar)findViewById(R.id.preview_progressBar);
        recordTimeView=(TextView)findViewById(R.id.record_time);
        commitView=(TextView)findViewById(R.id.commit);
        // The player is handed the play and pause views that the play and pause handlers toggle.
        player= new SoundPlayer(this, playBeginView, playPauseView);
    }

    @Override
    protected void initData() {
        setupRecorder();
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SuggestionActivity.this.finish();
            }
        });
        suggestionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter shows the current character count against 500, e.g. 12 typed
                // characters show "12/500字"; nothing here stops input beyond 500.
                suggestionNumber.setText(suggestionEdit.getText().toString().length() + "/500字");
            }
        });
        recordStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When either permission is missing, checkPermissions asks for both and returns
                // false, so nothing is recorded and the user must tap again once access is
                // granted.
                if (checkPermissions()) {
                    // 删除上次的录音文件
                    if (null != audioPath) {
                        File file = new File(audioPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    // Recording starts before any playback is stopped, so a replay running at that
                    // moment ends here.
                    recorder.startRecording();
                    if (null != player) {
                        player.stop();
                    }
                    if (null != countDownTimer) {
                        // onFinish is called right after cancel so the timer's end-of-countdown
                        // handling also runs for an interrupted playback.
                        countDownTimer.cancel();
                        countDownTimer.onFinish();

                    }
                    recordStartView.setVisibility(View.GONE);
                    recordFinishView.setVisibility(View.VISIBLE);
                    playNoView.setVisibility(View.VISIBLE);
                    playBeginView.setVisibility(View.GONE);
                    playPauseView.setVisibility(View.GONE);
                    // The maximum matches the 180000 ms cap in onVolumeChanged, counted in whole
                    // seconds: 45300 ms sets progress 45 of 180.
                    recordProgressBar.setMax(180);
                    recordProgressBar.setProgress(0);
                }
            }
        });
        recordFinishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the record buttons are reset here; playback becomes available in
                // onRecordFinished once the recorder reports the saved path.
                recorder.stopRecording();
                recordProgressBar.setProgress(0);
                recordFinishView.setVisibility(View.GONE);
                recordStartView.setVisibility(View.VISIBLE);

            }
        });
        playBeginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.play(audioPath);
                // The timer runs for the recorded length and ticks every 100 ms, so a 45300 ms
                // recording gives about 453 ticks across a 45-second bar.
                countDownTimer = new ProgressCountDownTimer(recordedMillis, 100, recordTimeView, recordProgressBar,recordedSeconds);
                countDownTimer.start();
                playBeginView.setVisibility(View.GONE);
                playPauseView.setVisibility(View.VISIBLE);
                // The maximum changes from the 180-second cap to the recording's own length, so
                // the bar fills exactly over the replay.
                recordProgressBar.setMax(recordedSeconds);
                recordProgressBar.setProgress(0);
            }
        });
        playPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing stops playback entirely; the next tap on play calls play(audioPath)
                // again and builds a fresh timer from zero progress.
                player.stop();
                countDownTimer.cancel();
                countDownTimer.onFinish();
                playBeginView.setVisibility(View.VISIBLE);
                playPauseView.setVisibility(View.GONE);
            }
        });
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any running recording is stopped and the record button reset before the payload
                // is chosen.
                recorder.stopRecording();
                recordProgressBar.setProgress(0);
                recordFinishView.setVisibility(View.GONE);
                recordStartView.setVisibility(View.VISIBLE);
                // Trimmed text means input of only spaces counts as empty. A blank text with no
                // audio shows a toast and sends nothing; text with no audio goes text-only; any
                // recording goes multipart, even when the text is blank.
                if(suggestionEdit.getText().toString().trim().equals("")&&audioPath==null){
                    ShareUtils.showToast(SuggestionActivity.this,"文字和语音不能全为空！");
                }else if(audioPath==null){
                    submitOpinion();
                }else {
                    submitOpinionWithAudio();
                }
            }
        });

    }

    private void setupRecorder() {
        View.inflate(SuggestionActivity.this, R.layout.layout_microphone, null);
        // Recordings are written under "suggestionrecord" on external storage, which is why
        // WRITE_EXTERNAL_STORAGE is requested along with RECORD_AUDIO.
        recorder = new AudioRecorder(Environment.getExternalStorageDirectory() + "/suggestionrecord/");
        recorder.setRecordListener(new AudioRecorder.RecordListener() {
            @Override
            public void onVolumeChanged(double amplitude, long millis) {
                // 180000 ms is the three-minute cap. For example, 62500 ms sets recordedSeconds
                // 62, progress 62 and the remaining-time text "118"; any later report stops the
                // recorder.
                if (millis <= 180000) {
                    recordedMillis = millis;
                    recordedSeconds = (int) (millis / 1000);

                    recordProgressBar.setProgress(recordedSeconds);
                    recordTimeView.setText("" + (180 - recordedSeconds));
                } else {
                    recorder.stopRecording();
                }
            }

            @Override
            public void onRecordFinished(String recordedPath) {
                recordFinishView.setVisibility(View.GONE);
                recordStartView.setVisibility(View.VISIBLE);
                if (null != recordedPath) {
                    playNoView.setVisibility(View.GONE);
                    playBeginView.setVisibility(View.VISIBLE);
                    // After recording, the time view shows the recorded length instead of the
                    // remaining time, e.g. "62".
                    recordTimeView.setText("" + recordedSeconds);
                    audioPath = recordedPath;
                }
            }
        });
        // Permissions are requested as the screen opens, so a later record tap can go ahead.
        checkPermissions();
    }

    private boolean checkPermissions() {
        // Returns true only when both permissions are already granted. Otherwise it requests both
        // together under code 66 and returns false at once, without waiting for the user's answer.
        if (ContextCompat.checkSelfPermission(SuggestionActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(SuggestionActivity.this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(SuggestionActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                    66);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are matched by the same request code that checkPermissions uses.
        if (requestCode == 66) {
            // An empty or short result array, or either permission denied, counts as a refusal and
            // shows a toast.
            if (grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED
                    || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(SuggestionActivity.this, "已拒绝权限！", Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void submitOpinion() {
        // The text-only payload carries the logged-in user's id and the typed text, without the
        // uploadType field the audio request adds.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("userId", myapplication.loginUser.getUser_id());
            jsonObject.put("opinionContent",suggestionEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is encoded by RequestEncoder before it is handed to postOpinion.
        String encode= RequestEncoder.encode(jsonObject.toString());
        ApiClient.getApiService().postOpinion(encode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<String>>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(BaseBean<String> stringBaseBean) {
                        ShareUtils.showToastNoGravity(SuggestionActivity.this,"感谢您的热心反馈，我们将尽快给您回复！");
                        // Finishing the screen triggers onDestroy, which also deletes any
                        // recording file.
                        finish();
                    }
                });
    }
    private void submitOpinionWithAudio() {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("userId", myapplication.loginUser.getUser_id());
            // "OI_FILE" goes with the multipart file part built by builderBody.
            jsonObject.put("uploadType","OI_FILE");
            jsonObject.put("opinionContent",suggestionEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String encode= RequestEncoder.encode(jsonObject.toString());
        // builderBody reads audioPath, which the commit handler has checked is non-null before
        // calling here.
        MultipartBody.Part part=builderBody();
        ApiClient.getApiService().postOpinionWithFile(encode,part)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<String>>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(BaseBean<String> stringBaseBean) {
                        ShareUtils.showToastNoGravity(SuggestionActivity.this,"感谢您的热心反馈，我们将尽快给您回复！");
                        finish();
                    }
                });
    }
    private MultipartBody.Part builderBody() {
        File file = new File(audioPath);
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("multipart/form-data"), file);
        // MultipartBody.Part is used to send also the actual filename
        MultipartBody.Part body = MultipartBody.Part.createFormData(
                "files", file.getName(), requestBody);
        return body;
    }
    @Override
    protected void onDestroy() {
        if (null != recorder) {
            // Recording is stopped before its file is deleted, so a recording never outlives the
            // screen.
            recorder.stopRecording();
        }
        if (null != audioPath) {
            File file = new File(audioPath);
            if (file.exists()) {
                file.delete();
            }
        }
        if (null != player) {
            player.stop();
        }
        if (null != countDownTimer) {
            // As in the record handler, onFinish follows cancel so the timer's end handling runs.
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
        super.onDestroy();
    }
}

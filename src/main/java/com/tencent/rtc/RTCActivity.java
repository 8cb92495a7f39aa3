/*
 * Runs one video call screen on the TRTC SDK in one of two roles. As caller (is_call true, the
 * default) it enters the room at once; as callee it rings and waits for the answer button.
 * onCreate reads the intent extras, binds the views, creates the shared TRTCCloud with a listener,
 * and enters the room either directly or from onRequestPermissionsResult once permissions are
 * asked. Delayed handler messages end the call when nobody answers or after a fixed time, and many
 * exits report durations through uploadCallRecord before finish cancels pending messages. The
 * nested listener keeps uidList in step with remote video and lays it over six views.
 */
package com.tencent.rtc;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.net.LogUtil;
import app.net.PrefUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RTCActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "RTCActivity";
    /**
     * Static so getCloud and getTrtcCloud can hand it out; releaseRoom sets it to null, after
     * which those getters return null.
     */
    public static TRTCCloud trtcCloud;                      // SDK 核心类
    public static boolean isFrontCamera = true;             // 是否正在使用前置摄像头
    public static boolean isStarted;
    /**
     * Assigned in onCreate: type 0 shows a progress dialog on the UI thread, type 1 dismisses it,
     * type 2 shows a long toast.
     */
    public static TRTCMETHOD.UiCallback uiCallback;         // UI回调
    /**
     * Copied from TRTCMETHOD.mCommandCallback in bindViews, so it keeps the reference that was
     * current at that moment.
     */
    public static CommandCallback commandCallback;
    /**
     * Replaced by each showProgress call; dismissProgress reads it without a null check, so it
     * needs showProgress to have run first.
     */
    public static ProgressDialog progressDialog;
    /**
     * Set by enterRoom and cleared by releaseRoom; it keeps a second enterRoom call from joining
     * again.
     */
    public boolean isJoined = false;
    /**
     * Counts granted entries within one permission result and is reset to zero at the end of that
     * result.
     */
    public int grantedCount = 0;
    /**
     * Starts at 1 and grows only on the caller side, in onRemoteUserEnterRoom; losing a video
     * stream decrements it, and at 1 or below the call ends. Caller example: 1, then a remote user
     * enters giving 2, then that user's video drops giving 1, so the call finishes.
     */
    public int userCount = 1;
    /**
     * Read from the is_call extra, true when absent; it picks the caller or callee path in almost
     * every method.
     */
    public boolean isCall;
    public String roomId;                                   // 群组 ID（纯数字）
    public String userId;                                   // 用户 ID（字符串类型）
    public String userSig;
    public String appId;
    public String devSn;
    public String uploadAppId;
    public String doorId;
    public TextView roomNumberText;
    public Button backButton;                               // 返回按钮
    public TXCloudVideoView mainVideoView;                  // 主屏 View
    public Button muteVideoButton;                          // 开启/关闭视频按钮
    public Button muteAudioButton;                          // 开启/关闭语音按钮
    public Button switchCameraButton;                       // 切换摄像头按钮
    public Button openDoorButton;
    public LinearLayout muteVideoDefaultLayout;             // 关闭画面时显示的 layout
    public TXCloudVideoView videoView1;
    /**
     * Six views in fixed order; refreshRemoteViews shows uidList entry i in view i.
     */
    public List<TXCloudVideoView> remoteViews;              // 订阅视频 View 列表
    /**
     * Ids of remote users with video, in display order; on the callee side the devSn user is moved
     * to the front.
     */
    public ArrayList<String> uidList = new ArrayList<>();
    public TXCloudVideoView videoView2;
    public TXCloudVideoView videoView3;
    public TXCloudVideoView videoView4;
    public TXCloudVideoView videoView5;
    public TXCloudVideoView videoView6;
    public Button setAudioButton;
    /**
     * Set when the call is answered or remote video appears; messages 2 and 3 end the call only
     * while it is still false.
     */
    public boolean isAnswered = false;
    /**
     * Makes message 5 be armed only for the first remote video on the caller side.
     */
    public boolean isDoorConnected = false;
    public FrameLayout answerLayout;
    public FrameLayout callLayout;
    public Button answerButton;
    public TextView answerNameText;
    public TextView callNameText;
    public RoundImageView calleePicView;
    public Button answerCloseButton;
    public Button callCloseButton;
    public Ringtone ringtone;
    public byte[] cmdData;
    public boolean isSpeakerOn = true;
    /**
     * Stays 0 unless the intent carries a nonzero upload_callrecordid.
     */
    public int callRecordId = 0;
    /**
     * Gates every uploadCallRecord call; from need_upload, false when absent.
     */
    public boolean needUpload = false;
    /**
     * Set in onCreate; answerTime stays 0 until the call is entered or answered, so answerTime >=
     * startTime tells whether that has happened yet.
     */
    public long startTime;
    public long answerTime;

    /**
     * Main-thread handler for the call timers. Message 1 and 5 upload event 2 and finish, 2 and 3
     * finish only if unanswered, and 4 finishes without uploading; finish removes all five.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Armed only by the callee branch of onRequestPermissionsResult. Example:
                    // start at 0 s, answer at 10 s, fire at 70 s gives callTime 70, talkTime 60,
                    // ringTime 10.
                    uploadCallRecord((System.currentTimeMillis() - startTime) / 1000, (System.currentTimeMillis() - answerTime) / 1000, 2, (answerTime - startTime) / 1000);
                    Log.e(TAG, "延迟60秒finish");
                    finish();
                    break;
                case 2:
                    //主机长时间不应答 直接finish
                    if (!isAnswered) {
                        // Message 2 is armed 15 s after the caller enters the room. The caller
                        // sets answerTime just before entering, so callTime and ringTime are both
                        // the seconds since then and talkTime is 0, with event 3.
                        Toast.makeText(RTCActivity.this, TRTCMETHOD.NO_RESPONSE_TIP, Toast.LENGTH_SHORT).show();
                        uploadCallRecord((System.currentTimeMillis() - answerTime) / 1000, 0, 3, (System.currentTimeMillis() - answerTime) / 1000);
                        Log.e(TAG, "!mIsreact finish");
                        finish();

                    }
                    break;
                case 3:
                    //被叫长时间不应答 直接finish
                    if (!isAnswered) {
                        // Message 3 is armed 30 s after the callee screen opens; it reports event
                        // 1 with callTime equal to ringTime and talkTime 0.
                        uploadCallRecord((System.currentTimeMillis() - startTime) / 1000, 0, 1, (System.currentTimeMillis() - startTime) / 1000);
                        Log.e(TAG, "!mIsreact finish");
                        finish();
                    }
                    break;
                case 4:
                    // Message 4 is armed when the answer button succeeds and closes the call 60 s
                    // later with no upload.
                    Log.e(TAG, "延迟60秒 finish");
                    finish();
                    break;
                case 5:
                    // Message 5 is armed on the caller side at the first remote video; ringTime
                    // falls back to 0 if answerTime was never set after startTime.
                    uploadCallRecord((System.currentTimeMillis() - startTime) / 1000, (System.currentTimeMillis() - answerTime) / 1000, 2, answerTime >= startTime ? (answerTime - startTime) / 1000 : 0);
                    Log.e(TAG, "延迟60秒 finish");
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Removing every timer code first keeps a pending message from uploading a second record or
     * calling finish again while the activity is closing.
     */
    @Override
    public void finish() {
        Log.e(TAG, "on Finish");
        handler.removeMessages(2);
        handler.removeMessages(4);
        handler.removeMessages(1);
        handler.removeMessages(5);
        handler.removeMessages(3);
        super.finish();
    }

    /**
     * The back, toggle and door buttons form one chain; the two close buttons are checked in a
     * separate if after it. The answer branch runs only when checkPermissions returns true;
     * otherwise the request it starts leads to onRequestPermissionsResult, which completes the
     * answer.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 返回按钮，关闭视频通话
        if (id == R.id.trtc_ic_back) {
            //呼叫时要发送挂断指令
            if (isCall) {
                trtcCloud.sendCustomCmdMsg(1, new byte[]{1}, true, true);
            } else {
                if (ringtone != null && ringtone.isPlaying()) {
                    ringtone.stop();
                }
            }
            // Both guards yield 0 when the callee leaves before answering, because answerTime is
            // still 0. Example: started at 0 s, answered at 5 s, back at 25 s gives callTime 25,
            // talkTime 20, ringTime 5.
            uploadCallRecord((System.currentTimeMillis() - startTime) / 1000, answerTime >= startTime ? (System.currentTimeMillis() - answerTime) / 1000 : 0, 2, answerTime >= startTime ? (answerTime - startTime) / 1000 : 0);
            Log.e(TAG, "trtc_ic_back finish");
            finish();
        // "关闭视频"按钮
        } else if (id == R.id.trtc_btn_mute_video) {
            toggleVideo();
        // "静音"按钮
        } else if (id == R.id.trtc_btn_mute_audio) {
            toggleAudio();
        // 切换摄像头按钮
        } else if (id == R.id.trtc_btn_switch_camera) {
            switchCamera();
        // 在线开门
        } else if (id == R.id.trtc_btn_open_door) {
            // Forwards command 1 to the callback taken from TRTCMETHOD in bindViews.
            commandCallback.onSendCommand(1);
        } else if (id == R.id.trtc_set_audio) {
            //切换扬声器/听筒
            toggleSpeaker();
        } else if (id == R.id.answerbtn && checkPermissions()) {
            // Hiding both layouts and setting isAnswered before enterRoom means a pending message
            // 3 will no longer end the call.
            answerLayout.setVisibility(View.GONE);
            callLayout.setVisibility(View.GONE);
            isAnswered = true;
            enterRoom();
            answerTime = System.currentTimeMillis();
            handler.sendEmptyMessageDelayed(4, 60000);
        }
        // answer_closebtn reports event 0 and call_closebtn event 3, both with talkTime 0 and
        // ringTime equal to the whole call time.
        if (id == R.id.answer_closebtn || id == R.id.call_closebtn) {
            if (!isCall) {
                if (ringtone != null && ringtone.isPlaying()) {
                    ringtone.stop();
                }
            }
            if (id == R.id.answer_closebtn) {
                uploadCallRecord((System.currentTimeMillis() - startTime) / 1000, 0, 0, (System.currentTimeMillis() - startTime) / 1000);
            } else {
                uploadCallRecord((System.currentTimeMillis() - startTime) / 1000, 0, 3, (System.currentTimeMillis() - startTime) / 1000);
            }
            Log.e(TAG, "answer_closebtn  call_closebtn finish");
            finish();
        }
    }

    /**
     * readIntent must run before bindViews, because bindViews reads isCall and roomId to choose
     * the visible layout and the title.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtc);
        readIntent();
        Log.e(TAG,"chen onCreate");
        LogUtil.debug("onCreate");
        startTime = System.currentTimeMillis();
        bindViews();
        // The listener is set before any enterRoom call, so room callbacks reach RtcCloudListener
        // from the first one.
        trtcCloud = TRTCCloud.sharedInstance(getApplicationContext());
        trtcCloud.setListener(new RtcCloudListener(RTCActivity.this));
        // Only type 0 is posted to the UI thread; types 1 and 2 run on whatever thread calls
        // onUiEvent.
        uiCallback = new TRTCMETHOD.UiCallback() {
            @Override
            public void onUiEvent(int type, String message) {
                if(type == 0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(message);
                        }
                    });
                }else if(type == 1){
                    dismissProgress();
                }else if(type == 2){
                    Toast.makeText(RTCActivity.this,message,Toast.LENGTH_LONG).show();
                }
            }
        };

        if (isCall) {
            // 身份为呼叫方，先申请权限
            if (checkPermissions()) {
                // The caller records answerTime as the room is entered; message 2 measures its
                // timeout from this value.
                answerTime = System.currentTimeMillis();
                enterRoom();
                if (getIntent().getStringExtra("othername_call_id") != null) {
                    callNameText.setText(getIntent().getStringExtra("othername_call_id"));
                    roomNumberText.setText(getIntent().getStringExtra("othername_call_id"));
                }
                // Event 4 with all durations 0 is reported when the caller starts the call, before
                // the 15 s no-response timer is armed.
                uploadCallRecord(0, 0, 4, 0);
                handler.sendEmptyMessageDelayed(2, 15000);
            }

        } else {
            // The callee path rings, shows the caller avatar and id when those extras are present,
            // and arms the 30 s message 3; any exception here is only logged.
            try {
                playRingtone();
                if (getIntent().getStringExtra("caller_pic") != null) {
                    loadAvatar(getIntent().getStringExtra("caller_pic"));
                }
                if (getIntent().getStringExtra("caller_id") != null) {
                    answerNameText.setText(getIntent().getStringExtra("caller_id"));
                    roomNumberText.setText(getIntent().getStringExtra("caller_id"));
                }
                handler.sendEmptyMessageDelayed(3, 30000);
            } catch (Exception e) {
                Log.e("lin_error_test", e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Teardown order: mark TRTCMETHOD as not alive, stop ringing, dismiss a dialog only if one was
     * created, then leave the room and destroy the SDK instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TRTCMETHOD.setIsalive(false);
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        if (progressDialog != null) {
            dismissProgress();
        }
        releaseRoom();
    }

    /**
     * Handles only request code 0x1000, the code checkPermissions uses. The two loops only show
     * toasts: a specific one per permission denied with no rationale allowed, otherwise a general
     * one while not all were granted. Example: three requested and two granted leaves grantedCount
     * 2, not 3, so a deniable-again permission gets the general toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0x1000) {
            for (int i : grantResults) {
                if (i == PackageManager.PERMISSION_GRANTED) {
                    grantedCount++;
                }
            }
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        LogUtil.debug(permissions[i] + "权限拒绝不在询问");
                        switch (permissions[i]) {
                            case Manifest.permission.CAMERA:
                                Toast.makeText(this, TRTCMETHOD.NO_CAMERA_PERMISSION, Toast.LENGTH_SHORT).show();
                                break;
                            case Manifest.permission.READ_EXTERNAL_STORAGE:
                            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                Toast.makeText(this, TRTCMETHOD.NO_STORAGE_PERMISSION, Toast.LENGTH_SHORT).show();
                                break;
                            case Manifest.permission.RECORD_AUDIO:
                                Toast.makeText(this, TRTCMETHOD.NO_RECORD_PERMISSION, Toast.LENGTH_SHORT).show();
                                break;
                        }
                        continue;
                    }
                    if (grantedCount != permissions.length) {
                        Toast.makeText(this, TRTCMETHOD.NO_PERMISSION, Toast.LENGTH_SHORT).show();
                        LogUtil.debug("权限不够");
                        continue;
                    }
                }
            }
            // Same steps as the caller branch of onCreate: record answerTime, enter, show the
            // other party's id, report event 4 and arm message 2.
            if (isCall) {
                answerTime = System.currentTimeMillis();
                enterRoom();
                if (getIntent().getStringExtra("othername_call_id") != null) {
                    callNameText.setText(getIntent().getStringExtra("othername_call_id"));
                    roomNumberText.setText(getIntent().getStringExtra("othername_call_id"));
                }
                uploadCallRecord(0, 0, 4, 0);
                handler.sendEmptyMessageDelayed(2, 15000);
            } else {
                // The callee arrives here after tapping answer without permissions. The same
                // screen change and answer happen as in onClick, but timer 1, which uploads, is
                // armed instead of 4.
                answerLayout.setVisibility(View.GONE);
                callLayout.setVisibility(View.GONE);
                isAnswered = true;
                answerTime = System.currentTimeMillis();
                enterRoom();
                handler.sendEmptyMessageDelayed(1, 60000);
            }
            // Reset so that the next permission result counts from zero.
            grantedCount = 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 检查是否已授予所需权限，未授予时发起申请
    public final boolean checkPermissions() {
        // Below API 23 permissions are granted at install, so it returns true. Otherwise any of
        // the four that is missing is requested with code 0x1000 and false is returned, so callers
        // stop and let onRequestPermissionsResult carry on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(this,
                        permissions.toArray(new String[0]),
                        0x1000);
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the device's default ringtone; getRingtone can return null, which every later stop call
     * also checks.
     */
    public void playRingtone() {
        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * Guarded by isJoined because it is reached from onCreate, the answer button and the
     * permission result, and the room must be entered only once.
     */
    public final void enterRoom() {
        // A second call returns here; isJoined is set before the SDK calls so re-entry during
        // setup is also blocked.
        if (isJoined) {
            return;
        }
        isJoined = true;
        //停止播放响铃
        if (!isCall) {
            if (ringtone != null && ringtone.isPlaying()) {
                ringtone.stop();
            }
        }
        // 设置TRTCParams对象用于进入房间
        TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams();
        // appId and roomId must be numeric strings from the intent; a null or non-numeric value
        // makes Integer.parseInt throw NumberFormatException.
        trtcParams.sdkAppId = Integer.parseInt(appId);
        LogUtil.debug("sdkAppId : " + trtcParams.sdkAppId);
        trtcParams.userId = userId;
        LogUtil.debug("userid : " + trtcParams.userId);
        trtcParams.roomId = Integer.parseInt(roomId);
        LogUtil.debug("roomId : " + trtcParams.roomId);
        trtcParams.userSig = userSig;
        // The signature itself is never logged, only whether it is empty.
        LogUtil.debug("userSig : " + (TextUtils.isEmpty(trtcParams.userSig) ? "empty" : "***"));
        // The anchor role lets this user publish the local audio and video started below.
        trtcParams.role = TRTCCloudDef.TRTCRoleAnchor;

        // Builds {"api":"enableAudioAEC","params":{"enable":1}} and passes it as text to
        // callExperimentalAPI.
        JSONObject jsonObject = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            param.put("enable", 1);
            jsonObject.put("api", "enableAudioAEC");
            jsonObject.put("params", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 开启回声消除
        trtcCloud.callExperimentalAPI(String.valueOf(jsonObject));

        // Beauty and encoder settings are applied to the shared instance before the room is
        // entered.
        TXBeautyManager txBeautyManager = trtcCloud.getBeautyManager();
        txBeautyManager.setBeautyStyle(TXBeautyManager.TXBeautyStyleNature);
        txBeautyManager.setBeautyLevel(5f);
        txBeautyManager.setWhitenessLevel(1);

        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = 108;
        encParam.videoFps = 15;
        encParam.videoBitrate = 550;
        encParam.videoResolutionMode = 1;
        trtcCloud.setVideoEncoderParam(encParam);

        // 进入房间
        trtcCloud.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);

        // 开启本地音频的采集和上行
        trtcCloud.startLocalAudio();

        // 开启本地视频的预览
        trtcCloud.startLocalPreview(isFrontCamera, mainVideoView);
    }

    /**
     * Nulling trtcCloud makes a second call do nothing; the listener is detached before the
     * singleton is destroyed so no callback reaches this activity afterwards.
     */
    public final void releaseRoom() {
        if (trtcCloud != null) {
            isJoined = false;
            // 停止本地音频的采集和上行
            trtcCloud.stopLocalAudio();

            // 停止本地视频的采集和预览
            trtcCloud.stopLocalPreview();

            // 退出房间
            trtcCloud.exitRoom();
            // After this, getCloud and getTrtcCloud return null, so listener methods that call
            // getCloud must not run later.
            trtcCloud.setListener(null);
            trtcCloud = null;
            //注意，需要主动走销毁逻辑，这里才会销毁对应的单例
            TRTCCloud.destroySharedInstance();
        }
    }

    /**
     * Each string extra overwrites its field only when present, so absent extras leave fields
     * null. The upload extras are read inside a try so a bad extra does not stop the flags below
     * from being read.
     */
    public final void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (intent.getStringExtra("user_id") != null) {
            userId = intent.getStringExtra("user_id");
        }
        if (intent.getStringExtra("room_id") != null) {
            roomId = intent.getStringExtra("room_id");
        }
        if (intent.getStringExtra("user_sig") != null) {
            userSig = intent.getStringExtra("user_sig");
        }
        if (intent.getStringExtra("app_id") != null) {
            appId = intent.getStringExtra("app_id");
        }
        if (intent.getStringExtra("devsn") != null) {
            devSn = intent.getStringExtra("devsn");
        }
        try {
            if (intent.getStringExtra("upload_appid") != null) {
                uploadAppId = intent.getStringExtra("upload_appid");
            }
            if (intent.getIntExtra("upload_callrecordid", 0) != 0) {
                callRecordId = intent.getIntExtra("upload_callrecordid", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("RTCActivity", "handle intent end");
        // is_call defaults to true and need_upload to false when missing.
        isCall = intent.getBooleanExtra("is_call", true);
        needUpload = intent.getBooleanExtra("need_upload", false);
    }

    /**
     * Depends on readIntent having set isCall and roomId. Every button and video view shares
     * onClick, and the video views match no id there.
     */
    public final void bindViews() {
        roomNumberText = findViewById(R.id.trtc_tv_room_number);
        backButton = findViewById(R.id.trtc_ic_back);
        mainVideoView = findViewById(R.id.trtc_tc_cloud_view_main);
        muteVideoButton = findViewById(R.id.trtc_btn_mute_video);
        muteAudioButton = findViewById(R.id.trtc_btn_mute_audio);
        setAudioButton = findViewById(R.id.trtc_set_audio);
        switchCameraButton = findViewById(R.id.trtc_btn_switch_camera);
        openDoorButton = findViewById(R.id.trtc_btn_open_door);
        muteVideoDefaultLayout = findViewById(R.id.ll_trtc_mute_video_default);
        answerButton = findViewById(R.id.answerbtn);
        calleePicView = findViewById(R.id.callee_pic);
        answerNameText = findViewById(R.id.othername_answer_tv);
        callNameText = findViewById(R.id.othername_call_tv);
        answerCloseButton = findViewById(R.id.answer_closebtn);
        callCloseButton = findViewById(R.id.call_closebtn);
        callLayout = findViewById(R.id.call_layout);
        answerLayout = findViewById(R.id.answer_layout);
        videoView1 = findViewById(R.id.trtc_tc_cloud_view_1);
        // The callee sees the answer layout and the caller the call layout; answering or remote
        // video hides both.
        answerLayout.setVisibility(isCall ? View.GONE : View.VISIBLE);
        callLayout.setVisibility(isCall ? View.VISIBLE : View.GONE);
        // The room id is the first title; onCreate replaces it with the other party's id when that
        // extra exists.
        if (!TextUtils.isEmpty(roomId)) {
            roomNumberText.setText(roomId);
        }

        backButton.setOnClickListener(RTCActivity.this);
        muteVideoButton.setOnClickListener(RTCActivity.this);
        muteAudioButton.setOnClickListener(RTCActivity.this);
        switchCameraButton.setOnClickListener(RTCActivity.this);
        openDoorButton.setOnClickListener(RTCActivity.this);
        setAudioButton.setOnClickListener(RTCActivity.this);
        answerButton.setOnClickListener(RTCActivity.this);
        answerCloseButton.setOnClickListener(RTCActivity.this);
        callCloseButton.setOnClickListener(RTCActivity.this);
        videoView1.setOnClickListener(RTCActivity.this);
        mainVideoView.setOnClickListener(RTCActivity.this);

        videoView2 = findViewById(R.id.trtc_tc_cloud_view_2);
        videoView3 = findViewById(R.id.trtc_tc_cloud_view_3);
        videoView4 = findViewById(R.id.trtc_tc_cloud_view_4);
        videoView5 = findViewById(R.id.trtc_tc_cloud_view_5);
        videoView6 = findViewById(R.id.trtc_tc_cloud_view_6);

        // 注册点击事件
        videoView2.setOnClickListener(RTCActivity.this);
        videoView3.setOnClickListener(RTCActivity.this);
        videoView4.setOnClickListener(RTCActivity.this);
        videoView5.setOnClickListener(RTCActivity.this);
        videoView6.setOnClickListener(RTCActivity.this);

        uidList = new ArrayList<>();
        remoteViews = new ArrayList<>();
        // Added in the same order as videoView1 to videoView6, so remote view index i is the i-th
        // view on screen.
        remoteViews.add(findViewById(R.id.trtc_tc_cloud_view_1));
        remoteViews.add(findViewById(R.id.trtc_tc_cloud_view_2));
        remoteViews.add(findViewById(R.id.trtc_tc_cloud_view_3));
        remoteViews.add(findViewById(R.id.trtc_tc_cloud_view_4));
        remoteViews.add(findViewById(R.id.trtc_tc_cloud_view_5));
        remoteViews.add(findViewById(R.id.trtc_tc_cloud_view_6));
        // When display_me is false the local preview view is made INVISIBLE, which keeps its
        // layout space; the preview is still started on it.
        boolean displayLocal = PrefUtil.getBooleanPref("display_me",
                getApplicationContext());
        if (!displayLocal) {
            mainVideoView.setVisibility(View.INVISIBLE);
        }
        commandCallback = TRTCMETHOD.mCommandCallback;
    }

    /**
     * Selected means muted. Example: the first tap sees unselected, stops local audio, shows the
     * mic-off icon and marks the button selected; the next tap reverses it.
     */
    public final void toggleAudio() {
        boolean isSelected = muteAudioButton.isSelected();
        if (!isSelected) {
            trtcCloud.stopLocalAudio();
            muteAudioButton.setBackground(getResources().getDrawable(R.mipmap.rtc_mic_off));

        } else {
            trtcCloud.startLocalAudio();
            muteAudioButton.setBackground(getResources().getDrawable(R.mipmap.rtc_mic_on));

        }
        muteAudioButton.setSelected(!isSelected);
    }

    /**
     * isSpeakerOn starts true, so the first tap routes audio to the earpiece and shows the
     * speaker-off icon, and the flag is flipped last.
     */
    public final void toggleSpeaker() {
        trtcCloud.setAudioRoute(isSpeakerOn ? TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE : TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
        setAudioButton.setBackground(isSpeakerOn ? getResources().getDrawable(R.mipmap.rtc_speaker_false) : getResources().getDrawable(R.mipmap.rtc_speaker_true));
        isSpeakerOn = !isSpeakerOn;
    }

    /**
     * Same selected-means-off pattern as toggleAudio; turning video back on restarts the preview
     * with the current camera side.
     */
    public final void toggleVideo() {
        boolean isSelected = muteVideoButton.isSelected();
        if (!isSelected) {
            trtcCloud.stopLocalPreview();
            muteVideoButton.setBackground(getResources().getDrawable(R.mipmap.rtc_camera_off));
            muteVideoDefaultLayout.setVisibility(View.VISIBLE);
        } else {
            trtcCloud.startLocalPreview(isFrontCamera, mainVideoView);
            muteVideoButton.setBackground(getResources().getDrawable(R.mipmap.rtc_camera_on));
            muteVideoDefaultLayout.setVisibility(View.GONE);
        }
        muteVideoButton.setSelected(!isSelected);
    }

    /**
     * The static flag follows the camera so toggleVideo and enterRoom start the preview on the
     * side now in use; the button is selected while the front camera is active.
     */
    public final void switchCamera() {
        trtcCloud.switchCamera();
        isFrontCamera = !isFrontCamera;
        switchCameraButton.setSelected(isFrontCamera);
    }

    /**
     * Returns the same field as getTrtcCloud.
     */
    public static TRTCCloud getCloud() {
        return trtcCloud;
    }

    public static CommandCallback getCommandCallback() {
        return commandCallback;
    }

    public static void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static TRTCCloud getTrtcCloud() {
        return trtcCloud;
    }

    /**
     * Creates a new non-cancelable dialog each time; only the latest one stays reachable through
     * progressDialog.
     */
    public void showProgress(String message) {
        progressDialog =  new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Posted to the UI thread; the image gets rounded corners of 15 and skips both memory and disk
     * caches, so it is fetched on every load.
     */
    public final void loadAvatar(String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(15));

                Glide.with(RTCActivity.this)
                        .load(url).apply(requestOptions).dontAnimate()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(calleePicView);
            }
        });
    }

    /**
     * Does nothing unless need_upload was true. Events sent by this class: 0 callee declines, 1
     * callee timeout, 2 call ended after connecting or by back, 3 caller cancels or gets no
     * response, 4 caller starts. All durations are in seconds.
     */
    public void uploadCallRecord(long callTime, long talkTime, int event, long ringTime) {
        if (needUpload) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("appId", uploadAppId);
                jsonObject.put("id", callRecordId);
                jsonObject.put("callTime", callTime);
                jsonObject.put("talkTime", talkTime);
                jsonObject.put("eventType", event);
                jsonObject.put("ringTime", ringTime);
                TRTCMETHOD.uploadCallrecord(this, jsonObject, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An inner class, so it reads and writes the activity's fields directly; activityRef is used
     * only in onError.
     */
    public class RtcCloudListener extends TRTCCloudListener {
        public WeakReference<RTCActivity> activityRef;

        public RtcCloudListener(RTCActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            super.onRemoteUserEnterRoom(userId);
            // Only the caller counts entering users, and it sends command 1 with the single byte 1
            // to the room each time.
            if (isCall) {
                userCount++;
                cmdData = new byte[1];
                cmdData[0] = 1;
                getCloud().sendCustomCmdMsg(1, cmdData, true, true);
            }
        }

        /**
         * The toast shows for every leave, but the call ends only when the leaver is doorId, the
         * last sender of a custom command, or devSn. doorId starts null and equals never matches
         * null.
         */
        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            Toast.makeText(RTCActivity.this, TRTCMETHOD.HANG_UP_TIP, Toast.LENGTH_SHORT).show();
            super.onRemoteUserLeaveRoom(userId, reason);
            if (!userId.equals(doorId) && (devSn == null || !devSn.equals(userId))) {
                LogUtil.debug("Remote Leave: " + userId);
            } else {
                // 门口机退出，结束通话
                LogUtil.debug("退出id: " + userId + " 和 门口机id:" + doorId + "一致");
                Log.e(TAG, "判断主机退出了，finish");
                finish();
            }
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            LogUtil.debug("sdk callback onError");
            LogUtil.debug("触发了进入房间错误 错误码为：" + errCode + "   " + errMsg);
            getCommandCallback().onResult(errCode, errMsg);
            RTCActivity activity = activityRef.get();
            // Every error is forwarded to the command callback; only -3301 also releases the room
            // and closes the screen.
            if (activity != null && errCode == -3301) {
                activity.releaseRoom();
                Log.e(TAG, "sdk callback onError " + errCode + " " + errMsg + " " + extraInfo);
                finish();
            }
        }

        /**
         * Any message redraws the remote views; onUserVideoAvailable posts one 500 ms after
         * removing a user.
         */
        public Handler removeHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                refreshRemoteViews();
            }
        };

        @Override
        public void onExitRoom(int reason) {
            switch (reason) {
                case 0:
                    LogUtil.debug("主动调用 exitRoom 退出房间");
                    break;
                case 1:
                    LogUtil.debug("被服务器踢出当前房间");
                    break;
                case 2:
                    LogUtil.debug("当前房间整个被解散");
                    break;
            }
            super.onExitRoom(reason);
        }

        /**
         * doorId becomes whichever user last sent any custom command, whatever its id or content.
         */
        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
            super.onRecvCustomCmdMsg(userId, cmdID, seq, message);
            doorId = userId;
            LogUtil.debug("门口机id" + doorId);
        }

        /**
         * Example: uidList ["a","b"] shows views 1 and 2 with those users and hides views 3 to 6.
         * Shown users get startRemoteView again on each refresh.
         */
        public final void refreshRemoteViews() {

            for (int i = 0; i < remoteViews.size(); i++) {
                LogUtil.debug("刷新远端流 " + uidList.size());

                if (i < uidList.size()) {
                    String uid = uidList.get(i);
                    remoteViews.get(i).setVisibility(View.VISIBLE);
                    getCloud().startRemoteView(uid, remoteViews.get(i));
                } else {
                    remoteViews.get(i).setVisibility(View.GONE);
                    remoteViews.get(i).setClickable(false);
                }
            }
        }

        /**
         * A user already in uidList is ignored when video turns on, so repeated callbacks add no
         * duplicate.
         */
        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            LogUtil.debug("onUserVideoAvailable userId " + userId + "," + " mUserCount " + userCount + ",available " + available);
            int index = uidList.indexOf(userId);
            if (available) {

                if (index != -1) {
                    return;
                }
                // Hiding both layouts and setting isAnswered stops messages 2 and 3 from ending
                // the call.
                isAnswered = true;
                answerLayout.setVisibility(View.GONE);
                callLayout.setVisibility(View.GONE);
                if (!isCall) {
                    if (ringtone != null && ringtone.isPlaying()) {
                        ringtone.stop();
                    }
                    // 门口机的画面排在第一位
                    if (userId.equals(devSn)) {
                        LogUtil.debug("序列号对上了");
                        LogUtil.debug("对上时候UID List的大小 : " + uidList.size() + uidList.toString());
                        // The door station is moved to the front by rebuilding the list. Example:
                        // ["x"] with devSn "d" arriving becomes ["d","x"].
                        ArrayList<String> list = (ArrayList<String>) uidList.clone();
                        uidList.clear();
                        uidList.add(userId);
                        LogUtil.debug("添加序列号之后的UID List的大小 : " + list.size() + list.toString());
                        uidList.addAll(list);
                    } else {
                        uidList.add(userId);
                    }
                } else {
                    // Only the caller's first remote video arms message 5, which ends the call
                    // after 60 s.
                    if (!isDoorConnected) {
                        isDoorConnected = true;
                        handler.sendEmptyMessageDelayed(5, 60000);
                    }
                    uidList.add(userId);

                }

                LogUtil.debug("UID List的大小 : " + uidList.size() + uidList.toString());
                refreshRemoteViews();

            } else {
                // Video going off for a user who never had video shown only produces a toast.
                if (index == -1) {
                    Toast.makeText(RTCActivity.this, TRTCMETHOD.HANG_UP_TIP, Toast.LENGTH_SHORT).show();
                    return;
                }
                // For the callee userCount starts at 1 and is never raised, so the first video
                // loss brings it to 0 and ends the call.
                userCount--;
                LogUtil.debug("移除前的uid list" + uidList.size() + uidList.toString());
                getCloud().stopRemoteView(userId);
                uidList.remove(index);
                LogUtil.debug("移除后的uid list" + uidList.size() + uidList.toString());
                // The removed view is stopped at once, but the layout is redrawn 500 ms later
                // through removeHandler.
                removeHandler.sendEmptyMessageDelayed(0, 500);

                // Reports event 2; ringTime is 0 when the call was never answered after startTime.
                if (userCount <= 1) {
                    Toast.makeText(RTCActivity.this, TRTCMETHOD.HANG_UP_TIP, Toast.LENGTH_SHORT).show();
                    uploadCallRecord((System.currentTimeMillis() - startTime) / 1000, (System.currentTimeMillis() - answerTime) / 1000, 2, answerTime >= startTime ? (answerTime - startTime) / 1000 : 0);
                    Log.e(TAG, "mUserCount <= 1 finish");
                    finish();
                }
            }
        }
    }
}

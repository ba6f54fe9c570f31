package com.mm.txh.video;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mm.txh.R;
import com.mm.txh.base.BaseActivity;
import com.mm.txh.ui.home.Prescribing1;
import com.mm.txh.widget.qxToast;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.HashMap;

/**
 * Video call with the patient in Hinfo. Enters the doctor's room with the extras roomId, userId,
 * userSig and sdkAppId, shows the own camera and the patient's video once it is available. Hang-up
 * leaves the room and goes on to Prescribing1 with the same Hinfo.
 */
public class RTCActivity extends BaseActivity {

    private TXCloudVideoView remote_video;//患者画面
    private TXCloudVideoView local_video;//本地画面
    private TextView patient_name;//病人姓名
    private Button hangup;//挂断按钮
    private TRTCCloud trtcCloud;
    private HashMap<String, Object> hinfo;//问诊信息传值

    @Override
    public int setContentViews() {
        return R.layout.rtc_activity;
    }

    @Override
    public void onCreate() {
        remote_video = findViewById(R.id.remote_video);
        local_video = findViewById(R.id.local_video);
        patient_name = findViewById(R.id.patient_name);
        hangup = findViewById(R.id.hangup);

        Intent intent = getIntent();
        // Arrives as a HashMap: the JSONObject put by the caller is parcelled as a map.
        hinfo = (HashMap<String, Object>) intent.getSerializableExtra("Hinfo");
        if (hinfo != null) {
            patient_name.setText("患者姓名：" + hinfo.get("truename"));
        }

        trtcCloud = TRTCCloud.sharedInstance(getApplicationContext());
        trtcCloud.setListener(new TRTCCloudListener() {
            @Override
            public void onEnterRoom(long result) {
                // A negative result is an error code: the room was not entered.
                if (result < 0) {
                    qxToast.show(getThis(), "进入房间失败");
                }
            }

            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                if (available) {
                    trtcCloud.startRemoteView(userId, remote_video);
                } else {
                    trtcCloud.stopRemoteView(userId);
                }
            }
        });

        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = intent.getIntExtra("sdkAppId", 0);
        params.userId = intent.getStringExtra("userId");
        params.userSig = intent.getStringExtra("userSig");
        params.strRoomId = intent.getStringExtra("roomId");
        trtcCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        trtcCloud.startLocalPreview(true, local_video);

        hangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trtcCloud.stopLocalPreview();
                trtcCloud.exitRoom();
                getApplications().stopPlayFromRawFile();
                Intent next = new Intent(RTCActivity.this, Prescribing1.class);
                next.putExtra("Hinfo", hinfo);
                startActivity(next);
                finish();
            }
        });
    }
}

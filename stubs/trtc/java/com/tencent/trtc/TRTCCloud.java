// Stand-in for the TRTC SDK's room client (a device and media service whose native libraries cannot
// load on the JVM). No media flows: it keeps the room state, reports entering and leaving to the
// listener on the main thread, binds users to video views, and lets a test play the remote side
// through remoteVideo(). Written from RTCActivity's calls.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {
    private static final int ENTER_PARAM_INVALID = -3316;
    private static TRTCCloud instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams room;
    private TXCloudVideoView local;
    private final Map<String, TXCloudVideoView> remote = new HashMap<>();

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(final TRTCCloudDef.TRTCParams params, int scene) {
        final boolean ok = params != null && !TextUtils.isEmpty(params.userId) && !TextUtils.isEmpty(params.userSig)
                && (params.roomId != 0 || !TextUtils.isEmpty(params.strRoomId));
        room = ok ? params : null;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (!ok) listener.onError(ENTER_PARAM_INVALID, "enterRoom param invalid", null);
                listener.onEnterRoom(ok ? 1 : ENTER_PARAM_INVALID);
            }
        });
    }

    public void exitRoom() {
        final boolean was = room != null;
        room = null;
        stopLocalPreview();
        for (TXCloudVideoView view : remote.values()) if (view != null) view.setUserId(null);
        remote.clear();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (was && listener != null) listener.onExitRoom(0);
            }
        });
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        local = view;
        if (view != null) view.setUserId(room != null ? room.userId : "");
    }

    public void stopLocalPreview() {
        if (local != null) local.setUserId(null);
        local = null;
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        remote.put(userId, view);
        if (view != null) view.setUserId(userId);
    }

    public void stopRemoteView(String userId) {
        TXCloudVideoView view = remote.remove(userId);
        if (view != null) view.setUserId(null);
    }

    /** The room entered, or null when not in a room. */
    public TRTCCloudDef.TRTCParams room() {
        return room;
    }

    /** The remote side: a user in the room turns their video on or off. */
    public void remoteVideo(final String userId, final boolean available) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (room != null && listener != null) listener.onUserVideoAvailable(userId, available);
            }
        });
    }
}

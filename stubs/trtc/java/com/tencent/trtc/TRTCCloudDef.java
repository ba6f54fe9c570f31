// Stand-in for the TRTC SDK's definitions (the SDK's native media libraries cannot load on the JVM):
// only the room parameters and the scene RTCActivity uses. Written from RTCActivity's calls.
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public String strRoomId;
    }
}

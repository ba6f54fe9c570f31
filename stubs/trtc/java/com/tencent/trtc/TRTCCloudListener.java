// Stand-in for the TRTC SDK's event listener (the SDK's native media libraries cannot load on the JVM):
// the callbacks RTCActivity overrides; all do nothing by default.
package com.tencent.trtc;

import android.os.Bundle;

public abstract class TRTCCloudListener {
    /** result > 0: entered after that many ms; result < 0: an error code, not entered. */
    public void onEnterRoom(long result) {
    }

    public void onExitRoom(int reason) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }
}

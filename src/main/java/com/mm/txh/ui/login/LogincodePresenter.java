/*
 * Validates the login screen's input and drives its two requests. login needs an 11-character
 * phone and a 6-character code, then posts them with the application's token. On success it stores
 * the session in ACache and qxApplication and opens BottomTabLayouts. getMsgCode checks only the
 * phone, starts the view's countdown, and asks the model to send the code.
 */
package com.mm.txh.ui.login;

import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.mm.txh.application.qxApplication;
import com.mm.txh.http.qxonSucceed;
import com.mm.txh.ui.BottomTabLayouts;
import com.mm.txh.utils.ACache;
import com.mm.txh.widget.qxProgress;
import com.mm.txh.widget.qxToast;

import okhttp3.Call;

public class LogincodePresenter implements LogincodeContract.Presenter {
    private LogincodeContract.Model model;
    private LogincodeContract.View view;

    public LogincodePresenter(LogincodeContract.View view) {
        this.view = view;
        model = new LogincodeModel();
    }


    @Override
    public void login() {
        if (!isPhone()) {
            return;
        }
        if (!isCode()) {
            return;

        }
        logins();
    }

    private void logins() {
        // The token is read from qxApplication at call time; the progress dialog opened here is
        // closed in both callbacks.
        model.codelogin(view.getPhone(), view.getCode(), ((qxApplication) view.getThis().getApplication()).getXGtoken(), new qxonSucceed(view.getThis(), qxProgress.show(view.getThis())) {
            @Override
            public void onSuccess(JSONObject jsonObject, int id, String body) {
                getDialog().dismiss();
                JSONObject data = jsonObject.getJSONObject("data");
                String session_key = data.getString("session_key");
                // expire_in is cached as a string next to session_key, and session_key is also set
                // on qxApplication for use in this process.
                int expire_in = data.getInteger("expire_in");
                ACache.get(view.getThis()).put("session_key", session_key);
                ACache.get(view.getThis()).put("expire_in", expire_in + "");
                qxApplication.setSession_key(session_key);
                String role = data.getString("role");
                // role is written only when the response carries it; otherwise any role already in
                // ACache is left as it was.
                if (role != null) {
                    Log.e("---权限---", role);
                    ACache.get(view.getThis()).put("role", role);
                }
                ACache.get(view.getThis()).remove("classname");
                Intent intent = new Intent(view.getThis(), BottomTabLayouts.class);
                view.getThis().startActivity(intent);
                // Finishes the login screen after starting the main tabs, so Back does not return
                // to it.
                view.getThis().finish();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                qxToast.show(view.getThis(), "网络环境异常");
                getDialog().dismiss();
            }
        });

    }

    @Override
    public void getMsgCode() {
        if (!isPhone()) {
            return;
        }
        // The countdown starts before the request, so a failed request still locks the button
        // until the countdown ends; the failure is shown as a message.
        view.waitCode();
        // The success body is ignored; the user only hears back when the request fails.
        model.getCode(view.getPhone(), new qxonSucceed(view.getThis()) {
            @Override
            public void onSuccess(JSONObject jsonObject, int id, String body) {

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                qxToast.show(view.getThis(), "网络环境异常");
            }
        });
    }

    /**
     * Checks length only; any 11 characters pass, including non-digits.
     */
    private boolean isPhone() {
        if (view.getPhone().length() != 11) {
            qxToast.show(view.getThis(), "手机号码格式错误！");
            return false;
        }
        return true;
    }

    /**
     * The code must be exactly 6 characters after trimming; a 5-character entry shows the toast
     * and stops the login.
     */
    private boolean isCode() {
        if (view.getCode().length() != 6) {
            qxToast.show(view.getThis(), "验证码格式错误！");
            return false;
        }
        return true;
    }

}

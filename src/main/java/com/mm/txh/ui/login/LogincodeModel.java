/*
 * Builds the form maps for the two SMS login requests and posts them through qxHttpUtils, handing
 * the caller's qxonSucceed callback on unchanged. getCode requests a code with msgtype
 * "mobile-login", and codelogin sends the phone, code, token and a device label.
 */
package com.mm.txh.ui.login;

import com.blankj.utilcode.util.RomUtils;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.http.qxonSucceed;

import java.util.HashMap;
import java.util.Map;

public class LogincodeModel implements LogincodeContract.Model {

    @Override
    public void getCode(String phone, qxonSucceed qxonSucceed) {
        Map<String, String> map = new HashMap<>();
        map.put("msgtype", "mobile-login");
        map.put("mobile", phone);
        qxHttpUtils.build().post(map, "/App_Doctor/MsgCode", qxonSucceed);
    }

    @Override
    public void codelogin(String phone, String code, String token, qxonSucceed qxonSucceed) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("verify_code", code);
        // The device label is "huawei", "xiaomi" or "other", tested in that order through
        // RomUtils.
        if (RomUtils.isHuawei()) {
            map.put("equipment", "huawei");
        } else if (RomUtils.isXiaomi()) {
            map.put("equipment", "xiaomi");
        } else {
            map.put("equipment", "other");
        }
           map.put("token", token);

        qxHttpUtils.build().post(map, "/App_Doctor/MobileLogin", qxonSucceed);

    }
}

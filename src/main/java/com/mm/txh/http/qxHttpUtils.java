/*
 * Builds and sends signed form POSTs through OkHttpUtils. Each send adds timestamp, debug and
 * version to the caller's own map, signs the map with Sign, puts the result under "sign" and
 * copies every entry into form parameters next to fixed headers. The send methods differ in
 * delivery: a network-checked async post for qxonSucceed, a plain async post for qxCallback, a
 * full-URL variant, a blocking variant and a multipart file upload.
 */
package com.mm.txh.http;

import com.mm.txh.utils.Utils;
import com.mm.txh.widget.qxToast;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

public class qxHttpUtils {
    /**
     * Base host that qxPath paths are appended to.
     */
    public static String httppath = "https://api.demo.example";
    public static String downpath = "http://203.0.113.10:8080/demo";
    public static String wsspath = "wss://api.demo.example/wss/";
    /**
     * Sent as strings in every signed map.
     */
    private final String debug = "true";
    private final String version = "1.0.0";

    /**
     * Returns a fresh instance per call; only the static URL fields are shared.
     */
    public static qxHttpUtils build() {
        return new qxHttpUtils();
    }

    /**
     * An empty url1 gives httppath + path; otherwise url1 is used as-is and path is ignored.
     * Example: inits(m, "/App_Doctor/MsgCode", "") posts to httppath + "/App_Doctor/MsgCode",
     * while winpost calls inits(m, "", fullUrl) and posts to fullUrl.
     */
    private RequestCall inits(Map map, String path, String url1) {
        String url = "";
        if (url1.equals("")) {
            url = httppath + path;
        } else {
            url = url1;
        }
        Map headers = new HashMap();
        headers.put("MM-Token", "YOUR_API_TOKEN");
        headers.put("MM-Client", "android");

        // Integer division turns milliseconds into whole seconds, for example 1234567 ms becomes
        // 1234.
        map.put("timestamp", (new Date().getTime()) / 1000);
        map.put("debug", debug);
        map.put("version", version);
        // The signature is computed before "sign" goes into the map, so it covers the caller's
        // fields plus timestamp, debug and version, but not itself. The map must accept put,
        // because an unmodifiable map throws UnsupportedOperationException here.
        String sign = Sign.build().makeSign(map);
        map.put("sign", sign);


        PostFormBuilder postFormBuilder = OkHttpUtils.post().
                headers(headers).url(url);

        Set<Map.Entry<String, Object>> entrySet = map.entrySet();

        // Values become strings through + "", so a null value is sent as "null" and numbers in
        // decimal form.
        for (Map.Entry<String, Object> entry : entrySet) {
            postFormBuilder = postFormBuilder.
                    addParams(entry.getKey() + "", entry.getValue() + "");
        }


        return postFormBuilder.
                addParams("sign", sign).
                build();
    }

    /**
     * The network check uses the callback's activity; when Utils.checkNet returns false a toast is
     * shown and null is returned, so callers must handle a null RequestCall.
     */
    public RequestCall post(Map map, String path, qxonSucceed callback) {
        if (Utils.checkNet(callback.getActivity())) {
            RequestCall build = inits(map, path, "");
            callback.setParameter(map);
            // The URL given for logging is always httppath + path, matching what inits builds for
            // an empty url1.
            callback.setUrl(httppath + path);
            build.execute(callback);
            return build;
        } else {
            qxToast.show(callback.getActivity(), "请检查您的网络!");
            return null;
        }

    }

    public RequestCall post(Map map, String path, qxCallback callback) {
        RequestCall build = inits(map, path, "");
        callback.setParameter(map);
        callback.setUrl(httppath + path);
        build.execute(callback);
        return build;
    }

    /**
     * Here path must be a complete URL. setParameter and setUrl are not called, so a qxCallback
     * passed in logs "null" for both.
     */
    public RequestCall winpost(Map map, String path, StringCallback callback) {
        RequestCall build = inits(map, "", path);
        build.execute(callback);
        return build;
    }

    /**
     * Blocks the calling thread until the response arrives, and throws IOException on failure.
     */
    public Response post(Map map, String path) throws IOException {
        RequestCall build = inits(map, path, "");
        return build.execute();

    }


    /**
     * Repeats the signing steps of inits, but adds a multipart content-type header and attaches
     * file under the form field "file". The file is not part of the signed map.
     */
    public RequestCall postFile(Map map, String path, qxCallback callback, File file) {
        Map headers = new HashMap();
        headers.put("MM-Token", "YOUR_API_TOKEN");
        headers.put("MM-Client", "android");
        headers.put("content-type", "multipart/form-data");

        map.put("timestamp", (new Date().getTime()) / 1000);
        map.put("debug", debug);
        map.put("version", version);
        String sign = Sign.build().makeSign(map);
        map.put("sign", sign);


        PostFormBuilder postFormBuilder = OkHttpUtils.post().
                headers(headers).url(httppath + path);

        Set<Map.Entry<String, Object>> entrySet = map.entrySet();

        for (Map.Entry<String, Object> entry : entrySet) {
            postFormBuilder = postFormBuilder.
                    addParams(entry.getKey() + "", entry.getValue() + "");
        }
        // The upload name is the current time in milliseconds plus "_signatures.jpg", for example
        // 1234 gives "1234_signatures.jpg".
        String filename = new Date().getTime() + "";

        postFormBuilder.addFile("file", filename + "_signatures.jpg", file);


        RequestCall build = postFormBuilder.
                addParams("sign", sign).
                build();
        callback.setParameter(map);
        callback.setUrl(httppath + path);
        build.execute(callback);
        return build;
    }


    private void get() {

    }

}

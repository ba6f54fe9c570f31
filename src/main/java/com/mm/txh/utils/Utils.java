/*
 * Static helpers for network state, picked-image paths and the in-app update. The update flow runs
 * isUpVersion, then download once the user agrees, then the package installer. Both network calls
 * run on OkHttp's background threads and post every UI step back to the main looper, reporting
 * download progress through the caller's upProgress.
 */
package com.mm.txh.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.FileIOUtils;
import com.mm.txh.application.qxApplication;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.widget.qxAlert;
import com.mm.txh.widget.qxToast;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class Utils {

    // Whether a network is connected.
    public static boolean checkNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // File path of a picked image: a file Uri's path, else MediaStore's DATA column, else a copy in the cache dir.
    public static String getPathFromUri(Context context, Uri uri) {
        // A file Uri already carries a real path, so no query is needed.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // A null cursor or a missing DATA column falls through to the copy below.
            int col = c == null ? -1 : c.getColumnIndex(MediaStore.Images.Media.DATA);
            if (col >= 0 && c.moveToFirst() && c.getString(col) != null) return c.getString(col);
        } catch (Exception ignored) {
        }
        try {
            // The timestamp gives each copy a new name, so repeated picks do not overwrite one
            // another.
            File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
            // Returns null when the stream cannot be opened or the copy fails.
            return FileIOUtils.writeFileFromIS(file, context.getContentResolver().openInputStream(uri)) ? file.getPath() : null;
        } catch (Exception e) {
            return null;
        }
    }

    // Download progress of the update: a fraction 0..1 of total bytes; hide() once the download ends.
    public interface upProgress {
        /**
         * progress is 0 when the server sends no length; id is 0 from download.
         */
        void progress(float progress, long total, int id);

        void hide();
    }

    // Update check: downpath/version.json gives the newest version and its APK's file name. A version above
    // the app's own is confirmed, downloaded into the app's file path and handed to the package installer.
    public static void isUpVersion(final Activity activity, final upProgress up) {
        final Handler main = new Handler(Looper.getMainLooper());
        OkHttpUtils.getOkHttpClient().newCall(new Request.Builder().url(qxHttpUtils.downpath + "/version.json").build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> qxToast.show(activity, "检查更新失败"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, before posting, because reading it is network I/O that
                // has to stay off the main thread.
                String body = response.body().string();
                main.post(() -> {
                    JSONObject json;
                    int newer;
                    try {
                        json = JSONObject.parseObject(body);
                        // Positive means the server version is newer, e.g. "1.2.0" against "1.1.9"
                        // gives 1; a missing reply field or a non-numeric part throws and ends in
                        // the failure toast.
                        newer = compareVersion(json.getString("version"), activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
                    } catch (Exception e) {
                        qxToast.show(activity, "检查更新失败");
                        return;
                    }
                    // Equal versions written differently, e.g. server "1.0" against app "1.0.0",
                    // count as up to date.
                    if (newer <= 0) {
                        qxToast.show(activity, "已是最新版本");
                        return;
                    }
                    final String apk = json.getString("apk");
                    qxAlert.show(activity, "发现新版本", "是否下载更新？", (dialog, which) -> download(activity, up, apk), null);
                });
            }
        });
    }

    private static void download(final Activity activity, final upProgress up, final String apk) {
        final Handler main = new Handler(Looper.getMainLooper());
        // The APK is saved under the file name taken from version.json in the application's file
        // path; FileOutputStream replaces any earlier file with that name.
        final File file = new File(((qxApplication) activity.getApplication()).getFilePath(), apk);
        OkHttpUtils.getOkHttpClient().newCall(new Request.Builder().url(qxHttpUtils.downpath + "/" + apk).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> {
                    up.hide();
                    qxToast.show(activity, "下载失败");
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // A non-2xx reply goes down the failure path, so nothing is written and
                    // up.hide runs.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                long total = response.body().contentLength();
                long done = 0;
                byte[] buf = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        done += n;
                        // Example: 4096 of 8192 bytes gives 0.5; an unknown length (-1) reports 0
                        // throughout.
                        final float p = total > 0 ? (float) done / total : 0;
                        // One post per chunk of up to 8192 bytes; p is a new final value on each
                        // pass, so each lambda keeps its own.
                        main.post(() -> up.progress(p, total, 0));
                    }
                } catch (IOException e) {
                    // try-with-resources has closed both streams before the failure is reported.
                    onFailure(call, e);
                    return;
                }
                main.post(() -> {
                    up.hide();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The authority has to match a FileProvider declared in the manifest, or
                    // getUriForFile throws.
                    intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".utilcode.fileprovider", file),
                            "application/vnd.android.package-archive");
                    // The read grant lets the installer open the file through the content Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                });
            }
        });
    }

    // Compares dotted version names number by number ("1.0.10" > "1.0.9"); a missing part counts as 0.
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Example: "2.1" against "2.0.5" stops at the second part, 1 against 0, and returns
            // positive; a non-numeric part throws NumberFormatException, which isUpVersion
            // catches.
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0, i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (d != 0) return d;
        }
        return 0;
    }
}

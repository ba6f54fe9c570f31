/*
 * Runs as a foreground service. On creation it posts an ongoing notification through a
 * high-importance channel and promotes itself with startForeground. When it is destroyed, it
 * removes that notification and starts a new instance of itself. Further start requests only log,
 * and binding is refused.
 */
package com.mm.txh.application;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.mm.txh.R;

public class MyService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so any bindService caller gets UnsupportedOperationException
        // instead of a binder.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * 在服务创建的时候调用
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //设置服务为前台服务，提升优先级，尽量避免服务被杀
        Log.e("--Service--","onCreate");
        int NOTIFICATION_ID = 217;
        String id = "--id--";
        String name = "name";
        Notification notification = null;
        /*
         * 后台服务在做一些重要的工作（发送接受数据，如微信）的时候，容易被系统杀死，
         * 而变成前台服务之后，会在系统通知栏上产生一个图标，系统会认为你很重要，不那么容易杀死你的后台服务：
         */

//id：通知通道的id
//name：通知通道的名称
//importance：通知的优先级
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26. On older versions the builder at 49 ignores the
            // channel id, so the same builder code serves both. The id passed there must match
            // this channel's id.
            NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(this, id);
        localBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle("喵喵医生正在运行")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("此通知自动消失表示应用已被系统回收")
                .setWhen(System.currentTimeMillis());
        notification = localBuilder.build();
        // The notification id is fixed, so each onCreate replaces the same notification rather
        // than adding another.
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * 每次开启服务都会执行此方法
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("--Service--","onStartCommand");
        // Keeps the superclass's default restart mode; each start request only writes a log line.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.e("--Service--","onDestroy");
        //停止前台服务--参数：表示是否移除之前的通知
        stopForeground(true);
        // stopForeground(true) runs first so the notification is removed before the service is
        // torn down.
        super.onDestroy();
        //重启服务
        Intent intent = new Intent(this,MyService.class);
        // A new start request is issued after every destroy, so a stopService call is followed by
        // a fresh onCreate.
        startService(intent);
    }

}

/*
 * Handles MINA socket session events and turns disconnects and errors into a "wifi_disconnect"
 * event on the app-wide dispatcher. Sessions get a long idle time when created, while the open,
 * sent and idle events do nothing. The stored context is used only to find the top running
 * activity and broadcast a byte message to it.
 */
package com.example.mixer48.comunicate;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.byteamaze.kotlinkit.dispatcher.Dispatcher;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import timber.log.Timber;

public class ClientIoHandler extends IoHandlerAdapter {
    public NioSocketConnector connector;
    private Context context;

    public ClientIoHandler(Context context, NioSocketConnector socketConnector) {
        this.context = context;
        this.connector = socketConnector;
    }


    private void releaseSession(IoSession session) throws Exception {
        System.out.println("releaseSession");
        if (session.isConnected()) {
            session.close(true);
        }
    }

    /**
     * Runs once MINA reports the session closed; if it still shows as connected, waits for the
     * close future before closing, then posts the disconnect event with an eight-byte zero
     * payload.
     */
    public void sessionClosed(IoSession iosession) throws Exception {
        Timber.e("连接断开");
        if (iosession != null) {
            if (iosession.isConnected())
                iosession.getCloseFuture().awaitUninterruptibly();
            iosession.close();
        }
        Dispatcher.Companion.get().post("wifi_disconnect" ,new byte[8]);
    }

    /**
     * Posts the disconnect event with an empty payload and does not close the session itself.
     */
    public void exceptionCaught(IoSession iosession, Throwable throwable) throws Exception {
        throwable.printStackTrace();
        Timber.e("连接异常");
        Dispatcher.Companion.get().post("wifi_disconnect", new byte[0]);
    }

    public void messageSent(IoSession iosession, Object message) throws Exception {
    }

    public void sessionCreated(IoSession iosession) throws Exception {
        // MINA takes this value in seconds, so a session counts as idle on both sides only after
        // 60000 seconds without traffic, and sessionIdle ignores that event anyway.
        iosession.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, 60000);
    }

    public void sessionIdle(IoSession iosession, IdleStatus idlestatus) throws Exception {
    }

    public void sessionOpened(IoSession iosession) throws Exception {

    }


    private void SenUpdateACtivityMsg(byte[] byteBuff) {
        // 用getRunningTasks方法
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Takes the top activity of the first running task; each of the three class names maps to
        // its own broadcast action carrying the bytes under "message", and any other top activity
        // gets nothing.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        Timber.tag("package:").d(cn.getPackageName());
        Timber.tag("class:").d(cn.getClassName());
        if (cn.getClassName().equals("com.src.powersequencerapp.MainActivity")) {
            Intent intent = new Intent("com.src.powersequencerapp.mainact");
            intent.putExtra("message", byteBuff);
            context.sendBroadcast(intent);
        } else if (cn.getClassName().equals("com.src.powersequencerapp.SettingActivity")) {
            Intent intent = new Intent("com.src.powersequencerapp.settingact");
            intent.putExtra("message", byteBuff);
            context.sendBroadcast(intent);
        } else if (cn.getClassName().equals("com.src.powersequencerapp.Setting108Activity")) {
            Intent intent = new Intent("com.src.powersequencerapp.setting108act");
            intent.putExtra("message", byteBuff);
            context.sendBroadcast(intent);
        }

    }
}

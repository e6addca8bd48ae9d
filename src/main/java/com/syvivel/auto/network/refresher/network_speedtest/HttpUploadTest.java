package com.syvivel.auto.network.refresher.network_speedtest;

import android.os.Handler;
import android.os.Looper;

import java.net.URL;

/**
 * Upload speed test: runs HandlerUpload against fileURL until its uploads end, then reports the
 * speed in Mbps from uploadedKb and the elapsed time, on the main thread; 0 when nothing could be
 * uploaded.
 */
public class HttpUploadTest extends Thread {

    /**
     * KB uploaded so far in the current test; HandlerUpload adds to it.
     */
    public static int uploadedKb = 0;

    public interface Listener {
        void onUploadFinished(double mbps);
    }

    private final String fileURL;
    private final Listener listener;

    public HttpUploadTest(String fileURL, Listener listener) {
        this.fileURL = fileURL;
        this.listener = listener;
    }

    @Override
    public void run() {
        uploadedKb = 0;
        long start = System.currentTimeMillis();
        try {
            HandlerUpload handlerUpload = new HandlerUpload(new URL(fileURL));
            handlerUpload.start();
            handlerUpload.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        double seconds = Math.max(System.currentTimeMillis() - start, 1) / 1000.0d;
        final double mbps = uploadedKb * 8 / 1024.0d / seconds;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUploadFinished(mbps);
            }
        });
    }
}

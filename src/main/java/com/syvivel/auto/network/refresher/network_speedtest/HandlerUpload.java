package com.syvivel.auto.network.refresher.network_speedtest;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a fixed 150 KB zero-filled buffer (153600 bytes) over and over for about 10 seconds,
 * adding each upload to the shared HttpUploadTest.uploadedKb counter in KB.
 */
class HandlerUpload extends Thread {
    URL url;

    public HandlerUpload(URL url) {
        this.url = url;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[153600];
        long start = System.currentTimeMillis();
        while (true) {
            HttpURLConnection httpURLConnection = null;
            try {
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                DataOutputStream printout = new DataOutputStream(httpURLConnection.getOutputStream());
                printout.write(buffer, 0, buffer.length);
                printout.flush();
                // Reading the response code makes the request actually complete before the upload
                // is counted.
                httpURLConnection.getResponseCode();
                // Each pass adds 150 (153600 / 1024) to the counter; the int cast truncates the
                // running total.
                HttpUploadTest.uploadedKb = (int) (HttpUploadTest.uploadedKb + buffer.length / 1024.0d);
                printout.close();
                httpURLConnection.disconnect();
                if ((System.currentTimeMillis() - start) / 1000.0d >= 10.0d) {
                    return;
                }
            } catch (Exception e) {
                // A failed upload ends the test, so an unreachable server cannot keep it retrying;
                // its connection is released too.
                e.printStackTrace();
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                return;
            }
        }
    }
}

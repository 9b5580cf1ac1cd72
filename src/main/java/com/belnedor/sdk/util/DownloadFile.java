/*
 * Downloads one URL per call on a new thread. The file is named after the URL's last path segment
 * and goes into the app's external downloads directory, or its internal files directory. Progress
 * percentages and the end of the download are posted to the main thread, to the listener that was
 * set when download was called. The shared instance keeps one listener, so a later
 * setOnDownloadListener affects only downloads started after it.
 */
package com.belnedor.sdk.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网页里的文件（apk）下载：在后台线程下载到应用的下载目录，在主线程报告进度（百分比）和结束
 */
public class DownloadFile {

    private static DownloadFile instance;

    /**
     * Counts successful starts across all calls. The first started download returns 1, and calls
     * that return -1 do not advance it.
     */
    private static long lastId = 0;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private OnDownloadListener mListener;

    public interface OnDownloadListener {
        void onProgress(int process);

        void onComplete();
    }

    public static synchronized DownloadFile getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadFile();
        }
        return instance;
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        mListener = listener;
    }

    /**
     * 开始下载，返回这次下载的编号；地址不对或没有可写的目录时返回-1
     */
    public long download(Context context, final String url) {
        final URL fileUrl;
        try {
            fileUrl = new URL(url);
        } catch (Exception e) {
            return -1;
        }
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files directory is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // Example: a path ending in /files/game.apk gives "game.apk". A path ending in a slash
        // gives an empty name, and the call returns -1. A file with the same name is overwritten.
        String name = fileUrl.getPath().substring(fileUrl.getPath().lastIndexOf('/') + 1);
        if (name.length() == 0 || (!dir.exists() && !dir.mkdirs())) {
            return -1;
        }
        final File file = new File(dir, name);
        final OnDownloadListener listener = mListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
                    int total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int n;
                    long done = 0;
                    int percent = -1;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Content-Length is -1 when unknown, and then no progress is posted.
                        // Because done is a long, done*100 does not overflow on large files. A
                        // percent is posted only when it changes; for example, with a total of
                        // 200000, one 8192-byte read posts 4.
                        if (total > 0 && done * 100 / total != percent) {
                            percent = (int) (done * 100 / total);
                            progress(listener, percent);
                        }
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                } catch (Exception e) {
                    Utils.E("download " + url + " " + e);
                    // A failed download deletes the partial file, yet onComplete below is still
                    // posted. The listener therefore gets the same end signal after success and
                    // after failure.
                    file.delete();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                });
            }
        }).start();
        // The id is taken on the calling thread after the worker has started, so it says nothing
        // about whether the download succeeds.
        return ++lastId;
    }

    private void progress(final OnDownloadListener listener, final int percent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(percent);
                }
            }
        });
    }
}

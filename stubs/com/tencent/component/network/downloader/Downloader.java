package com.tencent.component.network.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the component library's file downloader: fetches a URL with an HTTP GET on its own
 * threads into a temp file beside the destination, which is renamed onto the destination once the
 * whole body has come. The listener hears progress (a fraction of the size), then one of failed,
 * succeed or canceled (after abort).
 */
public class Downloader {
    public interface DownloadListener {
        void onDownloadProgress(String url, long totalSize, float progress);

        void onDownloadFailed(String url, DownloadResult result);

        void onDownloadSucceed(String url, DownloadResult result);

        void onDownloadCanceled(String url);
    }

    private final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "Downloader");
        thread.setDaemon(true);
        return thread;
    });
    /** url -> its abort flag, while it downloads */
    private final ConcurrentHashMap<String, AtomicBoolean> running = new ConcurrentHashMap<>();

    public boolean download(final String url, final String destPath, final DownloadListener listener) {
        if (url == null || destPath == null || listener == null) {
            return false;
        }
        final AtomicBoolean aborted = new AtomicBoolean();
        running.put(url, aborted);
        executor.execute(() -> {
            try {
                fetch(url, new File(destPath), aborted, listener);
            } finally {
                running.remove(url, aborted);
            }
        });
        return true;
    }

    public void abort(String url, DownloadListener listener) {
        AtomicBoolean aborted = url == null ? null : running.get(url);
        if (aborted != null) {
            aborted.set(true);
        }
    }

    private static void fetch(String url, File dest, AtomicBoolean aborted, DownloadListener listener) {
        File temp = new File(dest.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                listener.onDownloadFailed(url, new DownloadResult(url, dest.getPath(), "HTTP " + status));
                return;
            }
            long total = connection.getContentLengthLong();
            dest.getParentFile().mkdirs();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    if (aborted.get()) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        listener.onDownloadProgress(url, total, (float) done / total);
                    }
                }
            }
            if (aborted.get()) {
                temp.delete();
                listener.onDownloadCanceled(url);
            } else if (temp.renameTo(dest)) {
                listener.onDownloadSucceed(url, new DownloadResult(url, dest.getPath(), null));
            } else {
                temp.delete();
                listener.onDownloadFailed(url, new DownloadResult(url, dest.getPath(), "cannot rename " + temp));
            }
        } catch (IOException e) {
            temp.delete();
            listener.onDownloadFailed(url, new DownloadResult(url, dest.getPath(), e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

package com.tencent.component.network.downloader;

/**
 * Stand-in for the component library's download result: what was fetched, where it was saved, and
 * the reason when it failed (null on success).
 */
public class DownloadResult {
    public final String url;
    public final String path;
    public final String error;

    public DownloadResult(String url, String path, String error) {
        this.url = url;
        this.path = path;
        this.error = error;
    }
}

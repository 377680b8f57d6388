/*
 * Keeps one Downloader for the whole program: the eagerly made static instance owns it, so every
 * g().getDownloader() call returns that same object.
 */
package com.obdevio.network.downloader;

import com.tencent.component.network.downloader.Downloader;

/**
 * Hands out the program's one file downloader.
 */
public class FileDownloaderManager {
    private static final FileDownloaderManager sInstance = new FileDownloaderManager();
    private final Downloader downloader = new Downloader();

    public static FileDownloaderManager g() {
        return sInstance;
    }

    public Downloader getDownloader() {
        return downloader;
    }
}

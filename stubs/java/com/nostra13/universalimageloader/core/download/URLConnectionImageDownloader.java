/*
 * Replacement for Universal Image Loader's URLConnectionImageDownloader, which 1.8.4 no longer
 * has: an ImageDownloader that opens images over URLConnection, http(s) from the network and
 * file: from the disc cache.
 */
package com.nostra13.universalimageloader.core.download;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class URLConnectionImageDownloader implements ImageDownloader {
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 20000;

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        URLConnection conn = new URL(imageUri).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        return new BufferedInputStream(conn.getInputStream());
    }
}

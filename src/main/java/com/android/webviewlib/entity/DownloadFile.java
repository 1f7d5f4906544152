/*
 * Describes one media resource found at a web address: its address, its MIME type and a file name
 * derived from both. fromUrl acts as the filter and builds an instance only when the address's
 * extension maps to a video or audio type. The public constructor accepts any pair as given.
 */
package com.android.webviewlib.entity;

import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

/**
 * A media file (video or audio) that a page loaded, as found by the resource sniffer.
 */
public class DownloadFile {
    private final String url;
    private final String mimeType;
    private final String name;

    public DownloadFile(String url, String mimeType) {
        this.url = url;
        this.mimeType = mimeType;
        // The name comes from the last part of the address path and the MIME type; null means
        // there is no Content-Disposition header to use.
        this.name = URLUtil.guessFileName(url, null, mimeType);
    }

    /**
     * Returns null unless the address ends in the extension of a video or audio type, e.g.
     * ".../clip.mp4" gives video/mp4.
     */
    public static DownloadFile fromUrl(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // An address with no extension gives an empty string here, so it is rejected before any
        // lookup.
        if (extension == null || extension.isEmpty()) {
            return null;
        }
        // The extension is lower-cased before the lookup, so "CLIP.MP4" maps to the same type as
        // "clip.mp4".
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        if (mimeType == null || !(mimeType.startsWith("video/") || mimeType.startsWith("audio/"))) {
            return null;
        }
        return new DownloadFile(url, mimeType);
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }
}

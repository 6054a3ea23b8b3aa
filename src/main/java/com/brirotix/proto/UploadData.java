package com.brirotix.proto;

/**
 * An uploaded file: where it is served and its sha1.
 */
public class UploadData {
    String url;

    public String getUrl() {
        return url;
    }

    String sha1;

    public String getSha1() {
        return sha1;
    }
}

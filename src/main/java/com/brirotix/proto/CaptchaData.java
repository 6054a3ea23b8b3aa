/*
 * Read-only pair of a uuid and an image string, without setters.
 */
package com.brirotix.proto;

public class CaptchaData {
    String uuid;
    String image;

    public String getUuid() {
        return uuid;
    }

    public String getImage() {
        return image;
    }
}

package com.brirotix.proto;

/**
 * A list answer: code and prompt as in PassportRsp, the items in data, and for the country list the common and all entries.
 */
public class ResultList<T> {
    int code;

    public int getCode() {
        return code;
    }

    String prompt;

    public String getPrompt() {
        return prompt;
    }

    java.util.List<T> data;

    public java.util.List<T> getData() {
        return data;
    }

    java.util.List<T> common_idds;

    public java.util.List<T> getCommon_idds() {
        return common_idds;
    }

    java.util.List<T> all_idds;

    public java.util.List<T> getAll_idds() {
        return all_idds;
    }
}

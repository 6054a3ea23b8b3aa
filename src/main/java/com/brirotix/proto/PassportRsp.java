/*
 * Generic response wrapper with an int code, a prompt and a typed data payload, defaulting to 0,
 * empty string and null.
 */
package com.brirotix.proto;

public class PassportRsp<T> {
    int code = 0;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    String prompt = "";

    public String getPrompt() {
        // Code -10 replaces any stored prompt with a fixed network message.
        if(code == -10)
            return "Oops, there seems to be a problem with network connection. Please try again.";
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    T data = null;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public PassportRsp() {
    }

    /**
     * Copies code and prompt only; data stays null.
     */
    public PassportRsp(PassportRsp other){
        code =other.code;
        prompt =other.prompt;
    }
}

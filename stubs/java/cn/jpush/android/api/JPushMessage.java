/*
 * Stand-in for the JPush SDK: the result of a tag, alias or mobile number operation.
 */
package cn.jpush.android.api;

public class JPushMessage {
    public int sequence;
    public int errorCode;
    public String alias;
    public String mobileNumber;

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", errorCode=" + errorCode + ", alias=" + alias
                + ", mobileNumber=" + mobileNumber + "}";
    }
}

/*
 * Retrofit interface for token and user-info requests to external login services. Every method
 * takes its full URL at call time through @Url.
 */
package com.meltavex.passport;

import com.brirotix.proto.HuaweiAccessToken;
import com.brirotix.proto.HuaweiUserinfo;
import com.brirotix.proto.WechatAccessToken;
import com.brirotix.proto.WechatUserinfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface PassportAPIService {
    @GET
    Call<WechatAccessToken> wechat_access_token(@Url String url);

    @GET
    Call<WechatUserinfo> wechat_userinfo(@Url String url);


    /**
     * Form-encoded POSTs. The user-info parameters are marked encoded, so their values are sent as
     * given, without further encoding.
     */
    @FormUrlEncoded
    @POST
    Call<HuaweiAccessToken> huawei_access_token(@Url String url,@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<HuaweiUserinfo> huawei_userinfo(@Url String url,@FieldMap(encoded = true)  Map<String, String> params);

}

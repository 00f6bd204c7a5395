/*
 * Retrofit turns each method below into a POST to the path in its annotation and returns a cold
 * RxJava Observable. The request is sent only when someone subscribes. The reply is parsed into
 * ResultContent, with the data type given by the method's generic argument. Each RequestBody is
 * sent unchanged, so its content type is whatever the caller built it with. Returning Observable
 * needs an RxJava 2 call adapter on the Retrofit instance.
 */
package com.talvemex.fqgamesdk.request;

import com.talvemex.fqgamesdk.bean.req.ReqGoogleCheckBody;
import com.talvemex.fqgamesdk.bean.req.ReqGoogleConsumeBody;
import com.talvemex.fqgamesdk.bean.result.ResultCheckPayResultBody;
import com.talvemex.fqgamesdk.bean.result.ResultCheckTokenBody;
import com.talvemex.fqgamesdk.bean.result.ResultCheckUserPhoneBody;
import com.talvemex.fqgamesdk.bean.result.ResultDataStrBody;
import com.talvemex.fqgamesdk.bean.result.ResultGetNameList;
import com.talvemex.fqgamesdk.bean.result.ResultGooglePayCreatBody;
import com.talvemex.fqgamesdk.bean.result.ResultHuaweiOrderBody;
import com.talvemex.fqgamesdk.bean.result.ResultInitBody;
import com.talvemex.fqgamesdk.bean.result.ResultLoginBody;
import com.talvemex.fqgamesdk.bean.result.ResultPayPalInit;
import com.talvemex.fqgamesdk.bean.result.ResultRegisterBody;
import com.talvemex.fqgamesdk.bean.result.ResultContent;

import org.json.JSONObject;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The game server's API as RetrofitUtils calls it. Every call POSTs the URL-encoded JSON request
 * (ApiRequests) and answers a ResultContent envelope. The path of each call is its method name,
 * relative to EnvironmentUrls.baseUrl.
 */
public interface RequestService {
    /**
     * The path has no leading slash, so it resolves under baseUrl's own path, and baseUrl must end
     * with '/'. A leading slash here would resolve from the host root instead.
     */
    @POST("init")
    Observable<ResultContent<ResultInitBody>> init(@Body RequestBody body);

    @POST("register")
    Observable<ResultContent<ResultRegisterBody>> register(@Body RequestBody body);

    /**
     * All login routes here and below (faceBookLogin, googleLogin, lineLogin, huaweiLogin) parse
     * into ResultLoginBody, so a change to that class affects every one of them.
     */
    @POST("login")
    Observable<ResultContent<ResultLoginBody>> login(@Body RequestBody body);

    @POST("faceBookLogin")
    Observable<ResultContent<ResultLoginBody>> faceBookLogin(@Body RequestBody body);

    /**
     * The bind and account-check calls type their data as a plain JSONObject, so callers get no
     * typed fields and must read keys by name.
     */
    @POST("faceBookBind")
    Observable<ResultContent<JSONObject>> faceBookBind(@Body RequestBody body);

    @POST("googleBind")
    Observable<ResultContent<JSONObject>> googleBind(@Body RequestBody body);

    @POST("googleLogin")
    Observable<ResultContent<ResultLoginBody>> googleLogin(@Body RequestBody body);

    @POST("lineLogin")
    Observable<ResultContent<ResultLoginBody>> lineLogin(@Body RequestBody body);

    @POST("lineBind")
    Observable<ResultContent<JSONObject>> lineBind(@Body RequestBody body);

    @POST("checkUserName")
    Observable<ResultContent<JSONObject>> checkUserName(@Body RequestBody body);

    @POST("getVerificationCode")
    Observable<ResultContent<JSONObject>> getVerificationCode(@Body RequestBody body);

    @POST("bindPhone")
    Observable<ResultContent<JSONObject>> bindPhone(@Body RequestBody body);

    @POST("recoverPwd")
    Observable<ResultContent<JSONObject>> recoverPwd(@Body RequestBody body);

    @POST("checkUserPhone")
    Observable<ResultContent<ResultCheckUserPhoneBody>> checkUserPhone(@Body RequestBody body);

    @POST("checkToken")
    Observable<ResultContent<ResultCheckTokenBody>> checkToken(@Body RequestBody body);

    @POST("sendServer")
    Observable<ResultContent<JSONObject>> sendServer(@Body RequestBody body);

    @POST("checkPayResult")
    Observable<ResultContent<ResultCheckPayResultBody>> checkPayResult(@Body RequestBody body);

    /**
     * googleCreatePay parses into ResultGooglePayCreatBody. The data of googleCheckPay and
     * googleConsume below is parsed into ReqGoogleCheckBody and ReqGoogleConsumeBody.
     */
    @POST("googleCreatePay")
    Observable<ResultContent<ResultGooglePayCreatBody>> googleCreatePay(@Body RequestBody body);

    @POST("googleCheckPay")
    Observable<ResultContent<ReqGoogleCheckBody>> googleCheckPay(@Body RequestBody body);

    @POST("getNameList")
    Observable<ResultContent<ResultGetNameList>> getNameList(@Body RequestBody body);

    @POST("getUnitAd")
    Observable<ResultContent<ResultDataStrBody>> getUnitAd(@Body RequestBody body);

    @POST("sendAdAction")
    Observable<ResultContent<JSONObject>> sendAdAction(@Body RequestBody body);

    @POST("googleConsume")
    Observable<ResultContent<ReqGoogleConsumeBody>> googleConsume(@Body RequestBody body);

    @POST("huaweiLogin")
    Observable<ResultContent<ResultLoginBody>> huaweiLogin(@Body RequestBody body);

    /**
     * huaweiOrder answers a typed ResultHuaweiOrderBody, while huaweiPay answers only a
     * JSONObject. payPalOrder and payPalPay follow the same pattern.
     */
    @POST("huaweiOrder")
    Observable<ResultContent<ResultHuaweiOrderBody>> huaweiOrder(@Body RequestBody body);

    @POST("huaweiPay")
    Observable<ResultContent<JSONObject>> huaweiPay(@Body RequestBody body);

    @POST("payPalOrder")
    Observable<ResultContent<ResultPayPalInit>> payPalOrder(@Body RequestBody body);

    @POST("payPalPay")
    Observable<ResultContent<JSONObject>> payPalPay(@Body RequestBody body);
}

/*
 * Wraps a single Retrofit client for the SDK's server calls. Each public method takes a JSON
 * string, percent-encodes it with encoderJson, sends it as the body of the matching RequestService
 * call and subscribes the caller's Observer. Work runs on RxJava's io scheduler and results arrive
 * on the Android main thread, so observers can update views directly. The client and service are
 * built once in the private constructor and shared through getInstance. Methods differ only in the
 * endpoint and in the result type wrapped in ResultContent.
 */
package com.talvemex.fqgamesdk.utils;

import com.talvemex.fqgamesdk.bean.req.ReqGoogleCheckBody;
import com.talvemex.fqgamesdk.bean.req.ReqGoogleConsumeBody;
import com.talvemex.fqgamesdk.bean.result.ResultCheckPayResultBody;
import com.talvemex.fqgamesdk.bean.result.ResultCheckTokenBody;
import com.talvemex.fqgamesdk.bean.result.ResultCheckUserPhoneBody;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultDataStrBody;
import com.talvemex.fqgamesdk.bean.result.ResultGetNameList;
import com.talvemex.fqgamesdk.bean.result.ResultGooglePayCreatBody;
import com.talvemex.fqgamesdk.bean.result.ResultHuaweiOrderBody;
import com.talvemex.fqgamesdk.bean.result.ResultInitBody;
import com.talvemex.fqgamesdk.bean.result.ResultLoginBody;
import com.talvemex.fqgamesdk.bean.result.ResultPayPalInit;
import com.talvemex.fqgamesdk.bean.result.ResultRegisterBody;
import com.talvemex.fqgamesdk.config.EnvironmentUrls;
import com.talvemex.fqgamesdk.request.RequestService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RetrofitUtils {
    private Retrofit mRetrofit;
    /**
     * Timeout in milliseconds: 12 * 1000 = 12 seconds, applied to connect, read and write alike.
     */
    private static final int TIME_OUT = 12 * 1000;
    private static volatile RetrofitUtils sInstance;
    private RequestService mService;

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, while the inner
     * check stops two threads that both saw null from building two clients.
     */
    public static RetrofitUtils getInstance() {
        if (sInstance == null) {
            synchronized (RetrofitUtils.class) {
                if (sInstance == null) {
                    sInstance = new RetrofitUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Builds the HTTP client and the service proxy once. Gson parses responses into the declared
     * result types, and the RxJava2 adapter lets service methods return observables.
     */
    private RetrofitUtils() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(TIME_OUT, TimeUnit.MILLISECONDS);
        builder.writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS);
        builder.connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS);
        OkHttpClient httpClient = builder.build();
        // The base URL is read only here, so a later change to EnvironmentUrls.baseUrl does not
        // reach the existing instance.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(EnvironmentUrls.baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        mService = mRetrofit.create(RequestService.class);
    }

    /**
     * Posts the encoded initialization request, and the observer gets a ResultContent holding
     * ResultInitBody. Network or parsing errors go to the observer's onError rather than being
     * thrown from this method.
     */
    public void init(String requestJson, Observer<ResultContent<ResultInitBody>> subscriber) {
        RequestBody requestBody = RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        // subscribe starts the request immediately and returns nothing, so cancelling is only
        // possible through the Disposable handed to the observer's onSubscribe. Without observeOn,
        // callbacks would run on an io thread.
        mService.init(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Registration call; the data is parsed as ResultRegisterBody.
     */
    public void register(String requestJson, Observer<ResultContent<ResultRegisterBody>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.register(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Account login answered with ResultLoginBody, the same type used by the other login methods
     * below.
     */
    public void login(String requestJson, Observer<ResultContent<ResultLoginBody>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.login(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends to the faceBookLogin endpoint and is answered with ResultLoginBody.
     */
    public void faceBookLogin(String requestJson, Observer<ResultContent<ResultLoginBody>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.faceBookLogin(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Binding calls declare their data as JSONObject, so callers read response fields by key
     * rather than from a typed bean.
     */
    public void faceBookBind(String requestJson, Observer<ResultContent<JSONObject>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.faceBookBind(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * googleBind endpoint, with the same JSONObject result shape as faceBookBind.
     */
    public void googleBind(String requestJson, Observer<ResultContent<JSONObject>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.googleBind(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * googleLogin endpoint, answered with ResultLoginBody like login.
     */
    public void googleLogin(String requestJson, Observer<ResultContent<ResultLoginBody>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.googleLogin(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * lineLogin endpoint, also answered with ResultLoginBody.
     */
    public void lineLogin(String requestJson, Observer<ResultContent<ResultLoginBody>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.lineLogin(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * lineBind endpoint, with JSONObject data like the other bind calls.
     */
    public void lineBind(String requestJson, Observer<ResultContent<JSONObject>>  subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.lineBind(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Name check; the verdict is carried in ResultContent with JSONObject data.
     */
    public void checkUserName(String requestJson, Observer<ResultContent<JSONObject>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.checkUserName(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Requests a verification code; the data is untyped JSONObject.
     */
    public void getVerificationCode(String requestJson, Observer<ResultContent<JSONObject>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.getVerificationCode(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Phone binding; the data is untyped JSONObject.
     */
    public void bindPhone(String requestJson, Observer<ResultContent<JSONObject>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.bindPhone(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Password recovery; the data is untyped JSONObject.
     */
    public void recoverPwd(String requestJson, Observer<ResultContent<JSONObject>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.recoverPwd(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Phone lookup with a typed answer in ResultCheckUserPhoneBody.
     */
    public void checkUserPhone(String requestJson, Observer<ResultContent<ResultCheckUserPhoneBody>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.checkUserPhone(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Token check with a typed answer in ResultCheckTokenBody.
     */
    public void checkToken(String requestJson, Observer<ResultContent<ResultCheckTokenBody>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.checkToken(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Posts to sendServer; the data is untyped JSONObject.
     */
    public void sendServer(String requestJson, Observer<ResultContent<JSONObject>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.sendServer(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Payment status query, parsed into ResultCheckPayResultBody.
     */
    public void checkPayResult(String requestJson, Observer<ResultContent<ResultCheckPayResultBody>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.checkPayResult(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void googleCreatePay(String requestJson, Observer<ResultContent<ResultGooglePayCreatBody>> subscriber) {
        // Logs the raw, unencoded request at error level, so it appears whenever the LogUtils
        // level is 5 or lower.
        LogUtils.error("FQSDK_LOG GP测试", "requestJson： " + requestJson);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.googleCreatePay(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The result type is the request bean ReqGoogleCheckBody, so Gson fills that class from the
     * response data.
     */
    public void googlecheckPay(String requestJson, Observer<ResultContent<ReqGoogleCheckBody>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.googleCheckPay(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Name list query, parsed into ResultGetNameList.
     */
    public void getNameList(String requestJson, Observer<ResultContent<ResultGetNameList>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.getNameList(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Ad unit query whose data is parsed into ResultDataStrBody.
     */
    public void getUnitAd(String requestJson, Observer<ResultContent<ResultDataStrBody>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.getUnitAd(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber);
    }

    public void sendAdAction(String requestJson, Observer<ResultContent<JSONObject>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        // Logged at info level, shown only when the LogUtils level is 3 or lower. The body is
        // already built, so logging leaves it unchanged.
        LogUtils.info("FQAD", "sendAdAction:" + requestJson);
        mService.sendAdAction(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber);
    }

    /**
     * Percent-encodes the whole JSON string, so {"a":1} is sent as %7B%22a%22%3A1%7D and spaces
     * become '+'. The server receives this form, not raw JSON. If encoding throws, the empty
     * string is sent instead.
     */
    private String encoderJson(String json) {
        String encoderJson = "";
        try {
            encoderJson = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoderJson;
    }

    /**
     * Consume call whose data is parsed into the request bean ReqGoogleConsumeBody.
     */
    public void googleConsume(String requestJson, Observer<ResultContent<ReqGoogleConsumeBody>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        // Info-level log of the unencoded request, printed only at LogUtils level 3 or lower.
        LogUtils.info("FQAD", "googleConsume:" + requestJson);
        mService.googleConsume(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber);
    }

    /**
     * huaweiLogin endpoint, answered with ResultLoginBody like the other logins.
     */
    public void huaweiLogin(String requestJson, Observer<ResultContent<ResultLoginBody>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.huaweiLogin(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber);
    }

    /**
     * Order creation whose data is parsed into ResultHuaweiOrderBody.
     */
    public void huaweiOrder(String requestJson, Observer<ResultContent<ResultHuaweiOrderBody>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.huaweiOrder(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber);
    }

    /**
     * Payment report for the huaweiPay endpoint; the data is untyped JSONObject.
     */
    public void huaweiPay(String requestJson, Observer<ResultContent<JSONObject>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.huaweiPay(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber);
    }

    /**
     * Order setup whose data is parsed into ResultPayPalInit.
     */
    public void payPalOrder(String requestJson, Observer<ResultContent<ResultPayPalInit>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.payPalOrder(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber);
    }

    /**
     * Payment report for the payPalPay endpoint; the data is untyped JSONObject.
     */
    public void payPalPay(String requestJson, Observer<ResultContent<JSONObject>> subscriber) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encoderJson(requestJson));
        mService.payPalPay(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber);
    }
}

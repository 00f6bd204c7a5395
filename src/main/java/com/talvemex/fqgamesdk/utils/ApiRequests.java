/*
 * Builds the JSON request strings that the SDK sends to its server. Each public build method fills
 * a request body and passes it to buildHeader, which gathers device, network and SdkConfig values
 * and a millisecond timestamp, then signs the body through computeVerificationCode. The method
 * wraps head and body in ReqContent and serializes them with toJson. The signature is computed
 * from the body's field values at header time, so a body must be fully populated before
 * buildHeader runs; the order of setHead and setBody does not matter. SdkConfig values are read at
 * call time, so they must be set beforehand.
 */
package com.talvemex.fqgamesdk.utils;

import android.text.TextUtils;

import com.talvemex.fqgamesdk.bean.ad.FQAdInfo;
import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;
import com.talvemex.fqgamesdk.bean.cp.RoleInfo;
import com.talvemex.fqgamesdk.bean.req.ReqBindPhoneBody;
import com.talvemex.fqgamesdk.bean.req.ReqCheckPayResultBody;
import com.talvemex.fqgamesdk.bean.req.ReqCheckTokenBody;
import com.talvemex.fqgamesdk.bean.req.ReqCheckUserPhoneBody;
import com.talvemex.fqgamesdk.bean.req.ReqContent;
import com.talvemex.fqgamesdk.bean.req.ReqFaceBookBindBody;
import com.talvemex.fqgamesdk.bean.req.ReqFaceBookLoginBody;
import com.talvemex.fqgamesdk.bean.req.ReqFloatBallBody;
import com.talvemex.fqgamesdk.bean.req.ReqGetNameListBody;
import com.talvemex.fqgamesdk.bean.req.ReqGoogleBindBody;
import com.talvemex.fqgamesdk.bean.req.ReqGoogleConsumeBody;
import com.talvemex.fqgamesdk.bean.req.ReqGooglePayBody;
import com.talvemex.fqgamesdk.bean.req.ReqHeader;
import com.talvemex.fqgamesdk.bean.req.ReqInitBody;
import com.talvemex.fqgamesdk.bean.req.ReqLoginBody;
import com.talvemex.fqgamesdk.bean.req.ReqPayPalOrderBody;
import com.talvemex.fqgamesdk.bean.req.ReqPayPalPayBody;
import com.talvemex.fqgamesdk.bean.req.ReqRecoverPwdBody;
import com.talvemex.fqgamesdk.bean.req.ReqRegisterBody;
import com.talvemex.fqgamesdk.bean.req.ReqSendServerBody;
import com.talvemex.fqgamesdk.bean.req.ReqThirdBindBody;
import com.talvemex.fqgamesdk.bean.req.ReqThirdTokenLoginBody;
import com.talvemex.fqgamesdk.bean.req.ReqVerificationCodeBody;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.TreeMap;

public class ApiRequests {

    /**
     * volatile is needed for the double-checked locking below, so another thread never sees a
     * partly constructed instance.
     */
    private static volatile ApiRequests instance = null;

    private ApiRequests() {

    }
    /**
     * The first null check avoids locking once the instance exists. The second, inside the lock,
     * stops two threads that both passed the first check from creating two instances.
     */
    public static ApiRequests getInstance() {
        if (instance == null) {
            synchronized (ApiRequests.class) {
                if (instance == null) {
                    instance = new ApiRequests();
                }
            }
        }
        return instance;
    }

    /**
     * 构造init请求
     */
    public String buildInitRequest() {
        ReqContent<ReqInitBody> content = new ReqContent<>();
        // The only body field here comes from SdkConfig.adId, so that value must be set before
        // init is requested.
        ReqInitBody body = new ReqInitBody(SdkConfig.adId);
        // The header is built after the body is complete because the verification code hashes the
        // body's current field values; a field set afterwards would not match the signature.
        ReqHeader header = buildHeader(body);
        content.setBody(body);
        content.setHead(header);
        return toJson(content);
    }

    /**
     * 构造注册请求
     *
     * @param userName  用户名
     * @param pwd       密码
     * @param loginType 登录类型
     * @param code      验证码
     */
    public String buildRegisterRequest(String userName, String pwd,
                                       String loginType, String code) {
        ReqContent<ReqRegisterBody> content = new ReqContent<>();
        ReqRegisterBody body = createRegisterBody(userName, pwd, loginType, code);
        ReqHeader header = buildHeader(body);
        content.setBody(body);
        content.setHead(header);
        return toJson(content);
    }

    /**
     * 构造登录请求
     *
     * @param userName  用户名
     * @param pwd       密码
     * @param loginType 登录类型
     */
    public String buildLoginRequest(String userName, String pwd, String loginType) {
        ReqContent<ReqLoginBody> content = new ReqContent<>();
        ReqLoginBody body = createLoginBody(userName, pwd, loginType);
        ReqHeader header = buildHeader(body);
        content.setBody(body);
        content.setHead(header);
        return toJson(content);
    }

    /**
     * 构造FaceBook登录请求
     */
    public String buildFaceBookLoginRequest(String playerId, String idToken, String appId, String loginType) {
        ReqContent<ReqFaceBookLoginBody> content = new ReqContent<>();
        ReqFaceBookLoginBody body = createFaceBookLoginBody(playerId, idToken, appId, loginType);
        ReqHeader header = buildHeader(body);
        content.setBody(body);
        content.setHead(header);
        return toJson(content);
    }

    /**
     * 构造FaceBook帐号绑定请求
     */
    public String buildFaceBookBindRequest(String uid, String playerId, String idToken, String appId, String loginType) {
        ReqContent<ReqFaceBookBindBody> content = new ReqContent<>();
        ReqFaceBookBindBody body = createFaceBookBindBody(uid, playerId, idToken, appId, loginType);
        ReqHeader header = buildHeader(body);
        content.setBody(body);
        content.setHead(header);
        return toJson(content);
    }

    /**
     * 构造Google帐号绑定请求
     */
    public String buildGoogleBindRequest(String uid, String idToken) {
        ReqContent<ReqGoogleBindBody> content = new ReqContent<>();
        ReqGoogleBindBody body = createGoogleBindBody(uid, idToken);
        ReqHeader header = buildHeader(body);
        content.setBody(body);
        content.setHead(header);
        return toJson(content);
    }

    /**
     * 构造第三方帐号快速登录请求
     */
    public String buildThirdTokenLoginRequest(String idToken) {
        ReqContent<ReqThirdTokenLoginBody> content = new ReqContent<>();
        ReqThirdTokenLoginBody body = createThirdTokenLoginBody(idToken);
        ReqHeader header = buildHeader(body);
        content.setBody(body);
        content.setHead(header);
        return toJson(content);
    }

    /**
     * 构造第三方帐号绑定请求
     */
    public String buildThirdBindRequest(String idToken) {
        ReqContent<ReqThirdBindBody> content = new ReqContent<>();
        ReqThirdBindBody body = createThirdBindBody(idToken);
        ReqHeader header = buildHeader(body);
        content.setBody(body);
        content.setHead(header);
        return toJson(content);
    }
    /**
     * 构造Google充值成功的通知消耗请求
     */
    public String buildGoogleConsumeRequest(String productId, String token, String packageName, String cpBillNo, String uid) {
        ReqContent<ReqGoogleConsumeBody> content = new ReqContent<>();
        ReqGoogleConsumeBody body = createGoogleConsumeBody(productId, token, packageName, cpBillNo, uid);
        // The body is filled by the helper before buildHeader runs, so the signature covers all
        // five fields.
        content.setHead(buildHeader(body));
        content.setBody(body);
        return toJson(content);
    }

    private ReqGoogleConsumeBody createGoogleConsumeBody(String productId, String token, String packageName, String cpBillNo, String uid) {
        ReqGoogleConsumeBody body = new ReqGoogleConsumeBody();
        body.setUid(uid);
        // The order id field carries the caller's cpBillNo.
        body.setOrderId(cpBillNo);
        body.setProductId(productId);
        body.setPackageName(packageName);
        body.setToken(token);
        return body;
    }
    /**
     * 构造短信验证码请求
     *
     * @param phone    手机号
     * @param codeType 控制类型
     */
    public String buildVerificationCodeRequest(String phone, String codeType) {
        ReqContent<ReqVerificationCodeBody> content = new ReqContent<>();
        ReqVerificationCodeBody body = new ReqVerificationCodeBody(phone, codeType);
        ReqHeader header = buildHeader(body);
        content.setBody(body);
        content.setHead(header);
        return toJson(content);
    }

    /**
     * 构造绑定手机号请求
     *
     * @param phone   手机号
     * @param code    验证码
     * @param uid     用户id
     */
    public String buildBindPhoneRequest(String phone, String code, String uid) {
        ReqContent<ReqBindPhoneBody> content = new ReqContent<>();
        ReqBindPhoneBody body = new ReqBindPhoneBody(phone, code, uid);
        content.setHead(buildHeader(body));
        content.setBody(body);
        return toJson(content);
    }

    /**
     * 构造找回密码请求
     *
     * @param phone     手机号
     * @param code      验证码
     * @param newPwd    新密码
     */
    public String buildRecoverPwdRequest(String phone, String code, String newPwd) {
        ReqContent<ReqRecoverPwdBody> content = new ReqContent<>();
        // The constructor takes code, newPwd, phone, an order that differs from this method's
        // parameter order.
        ReqRecoverPwdBody body = new ReqRecoverPwdBody(code, newPwd, phone);
        content.setHead(buildHeader(body));
        content.setBody(body);
        return toJson(content);
    }

    /**
     * 构造检查用户的手机号请求
     *
     * @param phone   手机号
     */
    public String buildCheckUserPhoneRequest(String phone) {
        ReqContent<ReqCheckUserPhoneBody> content = new ReqContent<>();
        ReqCheckUserPhoneBody body = new ReqCheckUserPhoneBody(phone);
        content.setHead(buildHeader(body));
        content.setBody(body);
        return toJson(content);
    }

    /**
     * 构造验证Token请求
     *
     * @param token token
     */
    public String buildCheckTokenRequest(String token) {
        ReqContent<ReqCheckTokenBody> content = new ReqContent<>();
        ReqCheckTokenBody body = new ReqCheckTokenBody(token);
        content.setHead(buildHeader(body));
        content.setBody(body);
        return toJson(content);
    }

    /**
     * 构造反馈游戏区服信息
     *
     * @param roleInfo 角色信息实体
     */
    public String buildSendServerRequest(RoleInfo roleInfo) {
        ReqContent<ReqSendServerBody> content = new ReqContent<>();
        ReqSendServerBody body = new ReqSendServerBody();
        // roleInfo must not be null; the first getter would throw NullPointerException. Only these
        // four values are copied into the body.
        body.setGameServerId(roleInfo.getGameServerId());
        body.setRoleLev(roleInfo.getRoleLev());
        body.setRoleName(roleInfo.getRoleName());
        body.setUid(roleInfo.getUid());
        content.setHead(buildHeader(body));
        content.setBody(body);
        return toJson(content);
    }

    /**
     * 构造获取实名制信息列表
     */
    public String buildGetNameListRequest() {
        ReqContent<ReqGetNameListBody> content = new ReqContent<>();
        ReqGetNameListBody body = new ReqGetNameListBody();
        content.setHead(buildHeader(body));
        content.setBody(body);
        return toJson(content);
    }

    /**
     * 构造获取浮标信息请求
     *
     * @param uid   用户uid
     * @param token 用户登录token
     */
    public String buildFloatBallRequest(String uid, String token) {
        ReqContent<ReqFloatBallBody> content = new ReqContent<>();
        ReqFloatBallBody body = new ReqFloatBallBody(uid, token);
        content.setHead(buildHeader(body));
        content.setBody(body);
        return toJson(content);
    }

    /**
     * 构造请求头信息
     *
     * @param body 请求体
     */
    private <T> ReqHeader buildHeader(T body) {
        ReqHeader header = new ReqHeader();
        // Joins the two values with an underscore, e.g. OS version 13 and SDK level 33 give
        // "13_33".
        header.setOsInfo(DeviceUtils.getOsVersion() + "_" + DeviceUtils.getSdkVersion());
        header.setModel(DeviceUtils.getDeviceModel());
        // The label comes from string resources: "wifi_mode" on Wi-Fi and "other_mode" for any
        // other connection.
        header.setNetworkType(NetworkUtils.isWifi() ? AppUtils.getString(AppUtils.getResourceId("wifi_mode", "string")) : AppUtils.getString(AppUtils.getResourceId("other_mode", "string")));
        header.setRequestIp(NetworkUtils.getIp(true));
        header.setImei(SdkConfig.deviceId);
        // The idfa field is always sent empty from this Android code.
        header.setIdfa("");
        header.setOsType(AppUtils.getString(AppUtils.getResourceId("os_type_android", "string")));
        header.setAppId(SdkConfig.appId);

        header.setChannelId(SdkConfig.channelId);
        header.setAdId(SdkConfig.adId);
        header.setAdFlag(SdkConfig.adFlag);
        header.setUnitAdId(SdkConfig.unitAdId);
        header.setSdkVersion(SdkConfig.sdkVersion);
        header.setGameVersion(SdkConfig.gameVersion);
        header.setToken(SdkConfig.token);
        header.setTdid(SdkConfig.tdid);
        header.setAndroidid(SdkConfig.androidId);
        header.setShareInfo(SdkConfig.shareInfo);

        // The same decimal millisecond string goes into the header and into the signature, so the
        // receiver can rebuild the signed text from the request itself.
        String timestamp = System.currentTimeMillis() + "";
        header.setTimestamp(timestamp);

        String verificationCode = computeVerificationCode(body, timestamp);
        header.setVerificationCode(verificationCode);

        return header;
    }

    /**
     * 构造注册body
     *
     * @param userName user_name
     * @param pwd      pwd
     * @param loginType login_type
     * @param code     code
     */
    private ReqRegisterBody createRegisterBody(String userName, String pwd,
                                               String loginType, String code) {
        ReqRegisterBody registerBody = new ReqRegisterBody();
        registerBody.setUserName(userName);
        registerBody.setPwd(pwd);
        registerBody.setLoginType(loginType);
        registerBody.setCode(code);
        return registerBody;
    }

    /**
     * 构造登录body
     *
     * @param userName user_name
     * @param pwd      pwd
     * @param loginType login_type
     */
    private ReqLoginBody createLoginBody(String userName, String pwd, String loginType) {
        ReqLoginBody loginBody = new ReqLoginBody();
        loginBody.setUserName(userName);
        loginBody.setPwd(pwd);
        loginBody.setLoginType(loginType);
        return loginBody;
    }

    /**
     * 构造FaceBook登录body
     */
    private ReqFaceBookLoginBody createFaceBookLoginBody(String playerId, String idToken, String appId, String loginType) {
        ReqFaceBookLoginBody facebookLoginBody = new ReqFaceBookLoginBody();
        facebookLoginBody.setPlayerid(playerId);
        facebookLoginBody.setIdToken(idToken);
        facebookLoginBody.setAppId(appId);
        // This log prints SdkConfig.appId, while the body receives the appId argument.
        LogUtils.info("params2", "APP_ID = " + SdkConfig.appId);
        facebookLoginBody.setLoginType(loginType);
        return facebookLoginBody;
    }

    /**
     * 构造Facebook帐号绑定body
     */
    private ReqFaceBookBindBody createFaceBookBindBody(String uid, String playerId, String idToken, String appId, String loginType) {
        ReqFaceBookBindBody facebookBindBody = new ReqFaceBookBindBody();
        facebookBindBody.setUid(uid);
        facebookBindBody.setPlayerid(playerId);
        facebookBindBody.setIdToken(idToken);
        facebookBindBody.setAppId(appId);
        LogUtils.info("params3", "APP_ID = " + SdkConfig.appId);
        facebookBindBody.setLoginType(loginType);
        return facebookBindBody;
    }

    /**
     * 构造Google帐号绑定body
     */
    private ReqGoogleBindBody createGoogleBindBody(String uid, String idToken) {
        ReqGoogleBindBody googleBindBody = new ReqGoogleBindBody();
        googleBindBody.setUid(uid);
        googleBindBody.setIdToken(idToken);
        return googleBindBody;
    }

    /**
     * 构造第三方帐号快速登录body
     */
    private ReqThirdTokenLoginBody createThirdTokenLoginBody(String idToken) {
        ReqThirdTokenLoginBody body = new ReqThirdTokenLoginBody();
        body.setIdToken(idToken);
        return body;
    }

    /**
     * 构造第三方帐号绑定body
     */
    private ReqThirdBindBody createThirdBindBody(String idToken) {
        ReqThirdBindBody body = new ReqThirdBindBody();
        // The uid is taken from SdkConfig.accountId rather than from a parameter, so it must hold
        // the current account before this is called.
        body.setUid(SdkConfig.accountId);
        body.setIdToken(idToken);
        return body;
    }

    /**
     * 构造Google支付body
     */
    private ReqGooglePayBody createGooglePayBody(PaymentInfo paymentInfo) {
        ReqGooglePayBody googlePayBody = new ReqGooglePayBody();
        googlePayBody.setProductCode(paymentInfo.getProductCode());
        // Pay type, coin flag, order platform, order type and test flag are fixed literal codes.
        // Only the remaining fields come from paymentInfo or SdkConfig.
        googlePayBody.setPayType("11");
        googlePayBody.setIsCoin("0");
        googlePayBody.setOrderPlatform("12");
        googlePayBody.setOrderType("11");
        googlePayBody.setOrderAmount(paymentInfo.getOrderAmount());
        googlePayBody.setIsTest("0");
        googlePayBody.setSubject(paymentInfo.getSubject());
        googlePayBody.setRoleName(paymentInfo.getRoleName());
        googlePayBody.setRemark(paymentInfo.getRemark());
        googlePayBody.setCpBillNo(paymentInfo.getCpBillNo());
        googlePayBody.setUid(paymentInfo.getUid());
        googlePayBody.setServerId(paymentInfo.getServerId());
        googlePayBody.setExtraInfo(paymentInfo.getExtraInfo());
        // Joins two SdkConfig values with '&', e.g. "A" and "B" become "A&B". toJson keeps the '&'
        // literal instead of escaping it.
        googlePayBody.setTdid(SdkConfig.tdAppId + "&" + SdkConfig.tdGameId);
        googlePayBody.setMac(SdkConfig.macAddress);
        googlePayBody.setAndroidid(SdkConfig.androidId);
        return googlePayBody;
    }

    /**
     * 构造PayPal订单body
     */
    private ReqPayPalOrderBody createPayPalOrderBody(PaymentInfo paymentInfo) {
        ReqPayPalOrderBody payPalOrderBody = new ReqPayPalOrderBody();
        // As with the Google body, the type, platform, order type and test flag are fixed codes;
        // only order details come from paymentInfo.
        payPalOrderBody.setPayType("68");
        payPalOrderBody.setOrderPlatform("65");
        payPalOrderBody.setOrderType("2");
        payPalOrderBody.setOrderAmount(paymentInfo.getOrderAmount());
        payPalOrderBody.setIsTest("0");
        payPalOrderBody.setSubject(paymentInfo.getSubject());
        payPalOrderBody.setRoleName(paymentInfo.getRoleName());
        payPalOrderBody.setRemark(paymentInfo.getRemark());
        payPalOrderBody.setCpBillNo(paymentInfo.getCpBillNo());
        payPalOrderBody.setUid(paymentInfo.getUid());
        payPalOrderBody.setServerId(paymentInfo.getServerId());
        payPalOrderBody.setExtraInfo(paymentInfo.getExtraInfo());
        return payPalOrderBody;
    }


    /**
     * 构造查询充值结果请求
     *
     * @param cpBillNo cp订单号
     */
    public String buildCheckPayResultRequest(String cpBillNo) {
        ReqContent<ReqCheckPayResultBody> content = new ReqContent<>();
        ReqCheckPayResultBody body = new ReqCheckPayResultBody();
        body.setCpBillNo(cpBillNo);
        content.setHead(buildHeader(body));
        content.setBody(body);
        return toJson(content);
    }

    /**
     * 构造 Google充值的请求
     */
    public String buildGooglePayRequest(PaymentInfo paymentInfo) {
        ReqContent<ReqGooglePayBody> content = new ReqContent<>();
        ReqGooglePayBody body = createGooglePayBody(paymentInfo);
        content.setHead(buildHeader(body));
        content.setBody(body);
        return toJson(content);
    }

    /**
     * 构造广告的请求
     */
    public String buildAdRequest(String spaceId, String type, String adUnitId, String agentName, String action, String errorMsg) {
        ReqContent<FQAdInfo> content = new ReqContent<>();
        FQAdInfo fqAdInfo = new FQAdInfo(spaceId, type, adUnitId, agentName, action);
        // errmsg is set only for a non-empty message. Otherwise it keeps whatever the FQAdInfo
        // constructor left, and a null value enters the signature as an empty string.
        if (!TextUtils.isEmpty(errorMsg)) {
            fqAdInfo.setErrmsg(errorMsg);
        }
        content.setHead(buildHeader(fqAdInfo));
        content.setBody(fqAdInfo);
        return toJson(content);
    }

    /**
     * 构造PayPal的请求
     */
    public String buildPayPalOrderRequest(PaymentInfo paymentInfo) {
        ReqContent<ReqPayPalOrderBody> content = new ReqContent<>();
        ReqPayPalOrderBody body = createPayPalOrderBody(paymentInfo);
        ReqHeader header = buildHeader(body);
        content.setBody(body);
        content.setHead(header);
        return toJson(content);
    }


    /**
     * 构造PayPal支付请求
     */
    public String buildPayPalPayRequest(String nonce, String orderId, String uid) {
        ReqContent<ReqPayPalPayBody> content = new ReqContent<>();
        ReqPayPalPayBody body = new ReqPayPalPayBody();
        body.setNonce(nonce);
        body.setOrderId(orderId);
        body.setUid(uid);

        // All three fields are set before the header is built, so the nonce, order id and uid are
        // covered by the signature.
        ReqHeader header = buildHeader(body);
        content.setBody(body);
        content.setHead(header);
        return toJson(content);
    }

    /**
     * 计算验证码
     *
     * @param body      body
     * @param timestamp 时间戳
     */
    private <T> String computeVerificationCode(T body, String timestamp) {
        try {
            // A TreeMap sorts the entries by field name. Reflection returns fields in no
            // guaranteed order, so the sort gives a stable concatenation that the other side can
            // reproduce.
            TreeMap<String, String> fieldMap = new TreeMap<>();
            // getDeclaredFields covers only fields declared on the body's own runtime class;
            // inherited fields are not signed.
            Field[] fields = body.getClass().getDeclaredFields();
            for (Field field : fields) {
                // Static and final fields, such as constants, are left out of the signature.
                if (!Modifier.isFinal(field.getModifiers()) && !Modifier.isStatic(field.getModifiers())) {
                    // Needed to read private fields; without it field.get throws
                    // IllegalAccessException.
                    field.setAccessible(true);
                    String key = field.getName();
                    String value = "";
                    if (field.get(body) != null) {
                        // Null values are signed as an empty string. Other values use
                        // String.valueOf, so an Integer 5 becomes "5".
                        value = String.valueOf(field.get(body));
                    }
                    fieldMap.put(key, value);
                }
            }
            Iterator<String> iterator = fieldMap.keySet().iterator();
            StringBuilder stringBuilder = new StringBuilder();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Builds name followed by value with no separators. For example, fields uid="42"
                // and token="t" give "tokentuid42", and the timestamp is appended after that.
                stringBuilder.append(key).append(fieldMap.get(key));
            }
            stringBuilder.append(timestamp);
            String encryptedStr = Md5Utils.md5(stringBuilder.toString());
            // The MD5 string is DES-encrypted using its own last eight characters as the key,
            // which fits DES's eight-byte key length.
            return DesUtils.encryptDes(encryptedStr, encryptedStr.substring(encryptedStr.length() - 8, encryptedStr.length()));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Any failure is only printed and null is returned, so the header then carries a null
            // verification code.
            e.printStackTrace();
        }
        return null;
    }

    private <T> String toJson(ReqContent<T> reqContent) {
        return new GsonBuilder().registerTypeAdapterFactory(new StringTypeAdapterFactory<T>()).disableHtmlEscaping().create().toJson(reqContent);
    }

}

/*
 * Holds server response codes as strings, grouped into nested classes by the request they belong
 * to. Callers compare them with equals against the response head's code, as the PayPal presenter
 * does with SUCCESS. The same value can appear in several groups, for example "30010" in Login,
 * Register and CheckUserPhone, and "30017" in Login, Recover and BindPhone. Matching on the value
 * alone therefore cannot tell the groups apart.
 */
package com.talvemex.fqgamesdk.result;

public class ResponseCodeConstant {
    /**
     * Sits at top level rather than in a group; as a string its leading zeros stay significant, so
     * comparison must be with equals, not numeric.
     */
    public static final String SUCCESS = "00000";

    public static final class Init {
        public static final String GAME_CONFIGURATION_IS_EMPTY = "30035";
        public static final String PLAYER_IS_BANNED = "30046";
    }

    public static final class Login {
        public static final String ACCOUNT_OR_PWD_ERROR = "30001";//"帐号或密码错误",
        public static final String ACCOUNT_CLOSED = "30002";//"帐号已封停,
        public static final String ACCOUNT_NOT_EXIST = "30003";//"帐号不存在",
        public static final String REQUEST_PARAMS_ERROR = "30010";//"请求的参数错误",
        public static final String SIGNATURE_ERROR = "30013";//"签名错误",
        public static final String VERIFICATION_CODE_ERROR = "30017";//"验证码错误",
        public static final String VERIFICATION_CODE_EXPIRED = "30018";//"验证码过期",
        public static final String LOGIN_TYPE_EXCEPTION = "30021";//"登录异常,请通过其它登录方式登登录",
        public static final String PHONE_NUM_NO_EXIST = "30045";//"手机号不存在",
    }

    public static final class Register {
        public static final String ACCOUNT_EXIST = "30005";//用户名已经存在
        public static final String REQUEST_PARAMS_ERROR = "30010";//"请求的参数错误",
        public static final String REGISTER_EXCEPTION = "30022";
    }

    /**
     * ACCOUNT_CLOSED repeats Login's "30002", so a closed account is signalled by the same code
     * during login and token checks.
     */
    public static final class CheckToken {
        public static final String TOKEN_INVALID = "30011";
        public static final String PWD_MODIFIED = "30059";
        public static final String ACCOUNT_CLOSED = "30002";//"帐号已封停,
    }

    public static final class SendMsg {
        public static final String SMS_TYPE_ERROR = "30014";//验证码短信类型错误
        public static final String SMS_SEND_ERROR = "30015";//短信发送失败
        public static final String VERIFICATION_CODE_EXIST = "30016";//验证码已存在
    }

    public static final class Recover {
        public static final String VERIFICATION_CODE_ERROR = "30017";//"验证码错误"
        public static final String VERIFICATION_CODE_EXPIRED = "30018";//"验证码过期"
        public static final String ALTER_PWD_FAIL = "30020";//"修改密码失败"
        public static final String PHONE_NO_EXIST = "30045";//"手机号不存在"
    }

    public static final class CheckUserPhone {
        public static final String REQUEST_PARAMS_ERROR = "30010";//"请求的参数错误",
    }

    public static final class BindPhone {
        public static final String VERIFICATION_CODE_ERROR = "30017";//"验证码错误"
        public static final String VERIFICATION_CODE_EXPIRED = "30018";//"验证码过期"
        public static final String BIND_PHONE_FAIL = "30019";//"绑定手机号失败"
        public static final String PHONE_EXIST = "30044";//"手机号已存在"
    }

    /**
     * The only code here in the 302xx range; every other group uses 300xx values.
     */
    public static final class BindThird {
        public static final String BIND_EXIST = "30212";//绑定账号已经存在
    }

}

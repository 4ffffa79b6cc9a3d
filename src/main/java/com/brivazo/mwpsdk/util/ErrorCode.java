/*
 * Error codes exchanged as strings, each constant carrying a Chinese description. The static
 * checks compare a code string either with a constant's name or with the FAIL_SYS_, FAIL_BIZ_ and
 * FAIL_SDK_ prefixes, so a code not declared here can still be sorted into a family.
 */
package com.brivazo.mwpsdk.util;

public enum ErrorCode {

    //成功码
    SUCCESS("成功"),

    //系统错误
    FAIL_SYS_SIGN_ERROR("签名失败"),
    FAIL_SYS_REQUEST_EXPIRED("请求失效"),
    FAIL_SYS_NEED_HTTPS("需要https"),
    FAIL_SYS_FAST_FAIL_OVER("快速故障转移"),

    //业务错误
    FAIL_BIZ_SESSION_INVALID("Session失效"),

    // SDK错误
    FAIL_SDK_NO_NETWORK("网络异常"),
    FAIL_SDK_NETWORK_ERROR("网络异常"),
    FAIL_SDK_JSON_PARSE_ERROR("解析JSON数据错误"),
    FAIL_SDK_BUILD_REQUEST_ERROR("构建请求参数失败"),
    FAIL_SDK_BUILD_NETWORK_ERROR("构建网络请求实例失败"),
    FAIL_SDK_GENERATE_SIGN_ERROR("生成请求签名失败"),
    FAIL_SDK_TIMEOUT_ERROR("请求超时"),
    FAIL_SDK_REQUEST_CANCEL_ERROR("请求取消"),
    FAIL_SDK_POOLING_PARSE_ERROR("异步请求数据解析失败"),
    FAIL_SDK_POOLING_TIMEOUT_ERROR("异步请求超时");

    private static final String FAIL_SYS_PREFIX = "FAIL_SYS_";
    private static final String FAIL_BIZ_PREFIX = "FAIL_BIZ_";
    private static final String FAIL_SDK_PREFIX = "FAIL_SDK_";

    /**
     * Not unique: FAIL_SDK_NO_NETWORK and FAIL_SDK_NETWORK_ERROR share the same text, so a desc
     * cannot be mapped back to one constant.
     */
    private String desc;

    public String desc() {
        return desc;
    }

    private ErrorCode(String desc) {
        this.desc = desc;
    }

    /**
     * Exact-match checks call equals on the constant's name, so a null argument returns false and
     * a description string never matches.
     */
    public static boolean isSuccess(String errorCode) {
        return SUCCESS.name().equals(errorCode);
    }

    public static boolean isSystemError(String errorCode) {
        return StringUtil.isNotEmpty(errorCode) && errorCode.startsWith(FAIL_SYS_PREFIX);
    }


    /**
     * Unlike the system and business checks, an input that StringUtil.isEmpty accepts counts as an
     * SDK error here.
     */
    public static boolean isSdkError(String errorCode) {
        return StringUtil.isEmpty(errorCode) || errorCode.startsWith(FAIL_SDK_PREFIX);
    }

    public static boolean isBizError(String errorCode) {
        return StringUtil.isNotEmpty(errorCode) && errorCode.startsWith(FAIL_BIZ_PREFIX);
    }

    public static boolean isIllegalSign(String errorCode) {
        return FAIL_SYS_SIGN_ERROR.name().equals(errorCode);
    }

    public static boolean isExpiredRequest(String errorCode) {
        // A prefix match, unlike the exact checks: any code beginning with
        // FAIL_SYS_REQUEST_EXPIRED, including one with a suffix appended, counts as expired.
        return StringUtil.isNotEmpty(errorCode) && errorCode.startsWith(FAIL_SYS_REQUEST_EXPIRED.name());
    }

    public static boolean isNetworkError(String errorCode) {
        return FAIL_SDK_NETWORK_ERROR.name().equals(errorCode);
    }

    public static boolean isNoNetwork(String errorCode) {
        return FAIL_SDK_NO_NETWORK.name().equals(errorCode);
    }

    public static boolean isSessionInvalid(String errorCode) {
        return FAIL_BIZ_SESSION_INVALID.name().equals(errorCode);
    }

    public static boolean isNeedHttps(String errorCode) {
        return FAIL_SYS_NEED_HTTPS.name().equals(errorCode);
    }

    public static boolean isTimeout(String errorCode) {
        return FAIL_SDK_TIMEOUT_ERROR.name().equals(errorCode);
    }
}

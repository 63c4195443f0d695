/*
 * Holds relative API paths that SdkService appends to SERVER, the base address. SERVER starts as
 * an empty string and is public and mutable, so it must be assigned before any request URL is
 * built. Paths are joined by plain concatenation, so a SERVER ending in a slash gives a double
 * slash. Most constants are package-private; only those marked public can be read outside
 * cn.selrilor.sdk.
 */
package cn.selrilor.sdk;

public class URLs {

    /**
     * SdkService reads this at every call, so a later assignment applies to every request made
     * after it.
     */
    public static String SERVER = "";
    static final String SDK = "/sdk";
    /**
     * Nested paths are written out in full instead of being composed. For example, SDK_NOTIFY_ROLE
     * repeats the "/sdk/notify" prefix.
     */
    static final String SDK_NOTIFY = "/sdk/notify";
    static final String SDK_NOTIFY_ROLE = "/sdk/notify/role";
    static final String SDK_NOTIFY_RECHARGE = "/sdk/notify/recharge";
    static final String SDK_NOTIFY_EXIT = "/sdk/notify/exit";
    static final String SDK_INIT = "/sdk/init";
    /**
     * Serves as a suffix: SdkService joins SDK_NOTIFY + LOGIN into /sdk/notify/login.
     */
    static final String LOGIN = "/login";
    static final String USER = "/user";
    static final String USER_LOGIN = "/user/login";
    /**
     * The trailing slash stays in the request URL, because autoLogin sends cc as a form field
     * rather than appending it.
     */
    static final String USER_CCLOGIN = "/user/cclogin/";
    static final String USER_VERIFY = "/user/verify";
    static final String USER_MOBILE = "/user/mobile";
    static final String USER_EXISTS = "/user/exists/";
    static final String MESSAGE = "/message";
    static final String MESSAGE_ONE = "/message/one";
    static final String MESSAGE_DIALOG = "/message/dialog";
    static final String MESSAGE_READCOUNT = "/message/readCount";

    static final String PAY = "/pay";
    static final String PAY_GAMELIST = "/pay/gameList";
    static final String PAY_CHECKROLE = "/pay/check_role";
    static final String PAY_PAYPAL_VERIFY = "/pay/paypal/verify";
    static final String PROMO_CHECK = "/pay/promo/check";
    static final String PASSWORD = "/password";
    static final String PASSWORD_MOBILEVERIFY = "/password/mobile_verify";
    static final String PASSWORD_ACCOUNTS = "/password/accounts_of_imei";
    static final String PASSWORD_RESETBYPASSWORD = "/password/reset_by_password";
    static final String PASSWORD_PROTECTIONVERIFY = "/password/protection_verify";
    static final String PASSWORD_RESETBYPROTECTION = "/password/reset_by_protection";
    static final String PASSWORD_RESETBYIMEI = "/password/reset_by_imei";
    static final String PASSWORD_RESETBYMOBILE = "/password/reset_by_mobile";
    static final String PASSWORD_PROTECTION = "/password/protection";
    static final String APP = "/app";
    static final String FORUM = "/forum";
    static final String VCODE_SMS = "/vcode/sms";
    public static final String GAME = "/game";
    public static final String TOPIC = "/topic";
    public static final String IMAGE_SCROLL = "/image/scroll";

    /**
     * This path already carries a query string, so any further parameter has to be joined with "&"
     * rather than "?".
     */
    public static final String ABOUT_WEIXIN= "/weixin/return_url?url=weixin/about_password";

    /**
     * Used by getPopAdv, which adds the type as a field.
     */
    static final String POPADV_BYTYPE = "/sdk/popadv/byType";
    static final String INIT = "/init";
    static final String HB_DATA = "/hb/data";
    /**
     * Used by SdkService.pull with no fields.
     */
    static final String HEARTBEAT = "/heartbeat";
    static final String PUSH = "/push";
    /**
     * getIdCode appends "/" and the uid to this path.
     */
    static final String IDCODE = "/idcode";
    public static final String PAY_RECHARGE = "/pay/recharge";

    /**
     * getPromotions sends an empty map here, while ACTIVITY_CONTENT below receives an activityId
     * field from getPromotionsDetail.
     */
    static final String ACTIVITY_LIST = "/benefitActivity/list";
    static final String ACTIVITY_CONTENT = "/benefitActivity/content";

    static final String VERIFY_SMS = "/vcode/checkVcode";

    //三方登录部分
    public static final String OAUTH_URL = "/openplatform/platform?type={0}&ss={1}";
    /**
     * Unlike OAUTH_URL just above, this path has no {0} or {1} placeholders left to fill.
     */
    public static final String OAUTH_ALI = "/openplatform/ali";

    static final String YUNPIAN = "/yunpian.json";

    //网游礼包
    static final String GAMECARD=  "/gamecard";
    static final String GAMECARD_LIST=  "/gamecard/list";
    static final String GAMECARD_GIVE =  "/gamecard/give";

    //上传相关
    static final String UPLOAD="/uploadServlet";
    static final String UPLOADPERCENT="/filePercent";
}

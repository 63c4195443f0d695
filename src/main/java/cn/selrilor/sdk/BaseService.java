/*
 * Base for SDK services that turns each call into one HTTP request on an IHttpManager obtained in
 * the constructor. Each method builds its parameters as a list of name-value pairs, a string map,
 * a form object or a path segment. It then calls the client's get, getArray, post,
 * postResponseCodeOnly or delete on a path under URLs.SERVER, naming the class the reply is parsed
 * into. The response handler lives in the client, so setting it here affects that client's later
 * calls. Any EdgException from the client reaches the caller unchanged.
 */
package cn.selrilor.sdk;

import android.content.Context;

import cn.selrilor.common.exc.EdgException;
import cn.selrilor.common.model.AppConfig;
import cn.selrilor.common.model.AuthForm;
import cn.selrilor.common.model.BindMobileForm;
import cn.selrilor.common.model.CouponCode;
import cn.selrilor.common.model.CouponResponse;
import cn.selrilor.common.model.GiftResponse;
import cn.selrilor.common.model.LoginResponse;
import cn.selrilor.common.model.MessageResponse;
import cn.selrilor.common.model.MessageSendResponse;
import cn.selrilor.common.model.MobileInfo;
import cn.selrilor.common.model.PasswordProtectionForm;
import cn.selrilor.common.model.PayResult;
import cn.selrilor.common.model.PushData;
import cn.selrilor.common.model.RechargeForm;
import cn.selrilor.common.model.RechargeInfo;
import cn.selrilor.common.model.ResetPasswordByBindMobileForm;
import cn.selrilor.common.model.Response;
import cn.selrilor.common.model.UploadResponse;
import cn.selrilor.common.net.HttpManager;
import cn.selrilor.common.net.IHttpManager;
import cn.selrilor.common.net.core.AjaxParams;
import cn.selrilor.common.net.core.AsyncHttpResponseHandler;
import cn.selrilor.common.utils.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseService {

    /**
     * Assigned only in the constructor; every request method goes through it, so a subclass must
     * let the constructor run before calling any of them.
     */
    protected IHttpManager client = null;

    protected BaseService(Context context) {
        this.client = HttpManager.getInstance(context);
    }

    /**
     * Delegates to the client, so the handler is stored there rather than in this service.
     */
    public void setResponseHandler(AsyncHttpResponseHandler responseHandler) {
        client.setResponseHandler(responseHandler);
    }

    public AsyncHttpResponseHandler getResponseHandler() {
        return client.getResponseHandler();
    }

    public AppConfig init(MobileInfo info) throws EdgException {
        return this.client.post(URLs.SERVER + "/sdk/init", info,
                AppConfig.class);
    }

    public LoginResponse login(AuthForm authForm) throws EdgException {
        return client.post(URLs.SERVER + "/user/login", authForm,
                LoginResponse.class);
    }

    public LoginResponse regist(AuthForm authForm) throws EdgException {
        return client.post(URLs.SERVER + "/user", authForm,
                LoginResponse.class);
    }

    /**
     * The page number is sent as a decimal string, and getArray is asked for String elements.
     */
    public String getAccountsOfImei(int page) throws EdgException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        return this.client.getArray(URLs.SERVER + "/password/accounts_of_imei",
                params, String.class);
    }

    /**
     * 获取会话列表
     *
     * @throws EdgException
     */
    public MessageResponse getListMessage(int page, int pageSize) throws EdgException {
        // pN carries the page number and tN the page size, the same keys used by getDialogMessage
        // and getGiftByGameId.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("pN", String.valueOf(page)));
        params.add(new BasicNameValuePair("tN", String.valueOf(pageSize)));

        return client.get(URLs.SERVER + "/message", params,
                MessageResponse.class);
    }

    /**
     * 删除会话列表
     */
    public void deleteDialogMessage(int id) throws EdgException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The single id is sent as the one value of an "ids" parameter.
        params.add(new BasicNameValuePair("ids", String.valueOf(id)));
        client.delete(URLs.SERVER + "/message/one", params);
    }

    /**
     * 获取对话列表
     *
     * @throws EdgException
     */
    public MessageResponse getDialogMessage(long touid, int page, int pageSize)
            throws EdgException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // u names the other party of the dialog; paging uses the same pN/tN pair as the message
        // list.
        params.add(new BasicNameValuePair("u", String.valueOf(touid)));
        params.add(new BasicNameValuePair("pN", String.valueOf(page)));
        params.add(new BasicNameValuePair("tN", String.valueOf(pageSize)));

        return client.get(URLs.SERVER + "/message/dialog", params,
                MessageResponse.class);
    }

    /**
     * 发送消息
     *
     * @return MessageSendResponse
     */
    public MessageSendResponse sendMessage(long takeUser, String content,
                                           int source) throws EdgException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // tkU is the receiving user and cn the message text; source is sent as its decimal string.
        params.add(new BasicNameValuePair("tkU", String.valueOf(takeUser)));
        params.add(new BasicNameValuePair("source", String.valueOf(source)));
        params.add(new BasicNameValuePair("cn", content));

        return client.post(URLs.SERVER + "/message", params,
                MessageSendResponse.class);
    }

    /**
     * 获取与指定用户的未读消息数
     */
    public MessageResponse getUnReadMessage(long tuid) throws EdgException {
        // isView is fixed at "0", so only messages not yet viewed from talkMan are counted.
        Map<String, String> params = new HashMap<String, String>();
        params.put("talkMan", String.valueOf(tuid));
        params.put("isView", "0");

        return client.get(URLs.SERVER + "/message/readCount", params,
                MessageResponse.class);
    }

    /**
     * 删除对话消息
     */
    public void deleteMessageById(int id) throws EdgException {
        // Here the id goes into the path and no parameters are sent, unlike deleteDialogMessage,
        // which passes its id as "ids" on a different path.
        client.delete(URLs.SERVER + "/message" + "/" + id, null);
    }

    /**
     * 验证用户名是否存在
     *
     * @throws EdgException
     */
    public String verifyUserName(String name) throws EdgException {
        // The name is placed in the URL path; no body is posted, and the reply is parsed as a
        // String.
        return this.client.post(URLs.SERVER + "/user/exists/" + name, null,
                String.class);
    }

    /**
     * 获取推送数据
     */
    public PushData getPushData(String appid) throws EdgException {
        // The appid forms the last path segment and no query parameters are sent.
        return client.get(URLs.SERVER + "/push" + "/" + appid, null,
                PushData.class);
    }

    /**
     * 获取充值数据
     */
    public RechargeInfo rechargeInfo(long gameId) throws EdgException {
        // Same path as recharge, but read with GET using only gameId, while recharge POSTs the
        // whole form.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("gameId", String.valueOf(gameId)));
        return client.get(URLs.SERVER + "/pay/recharge", params,
                RechargeInfo.class);
    }

    /**
     * 充值
     */
    public PayResult recharge(RechargeForm rechargeForm) throws EdgException {
        return client.post(URLs.SERVER + "/pay/recharge", rechargeForm,
                PayResult.class);
    }

    /**
     * 获取礼包数据
     *
     * @param gameId   游戏id
     * @param page     页码
     * @param pageSize 每页条数
     */
    public GiftResponse getGiftByGameId(int gameId, int page, int pageSize)
            throws EdgException {
        // pN is the page and tN the page size; gameId selects which game's gift packs are listed.
        Map<String, String> data = new HashMap<String, String>();
        data.put("tN", String.valueOf(pageSize));
        data.put("pN", String.valueOf(page));
        data.put("gameId", String.valueOf(gameId));

        return client.get(URLs.SERVER + "/gamecard/list", data,
                GiftResponse.class);
    }

    /**
     * 领取礼包
     */
    public Response getGameCardResponse(int gameId, int serverId, int type)
            throws EdgException {
        // This endpoint names the game "game", not "gameId" as the gift list does; all three ints
        // are sent as decimal strings.
        Map<String, String> params = new HashMap<String, String>();
        params.put("game", String.valueOf(gameId));
        params.put("server", String.valueOf(serverId));
        params.put("type", String.valueOf(type));

        return client.get(URLs.SERVER + "/gamecard/give", params,
                Response.class);
    }

    /**
     * 获取密保问题
     *
     * @param userName 用户名
     */
    public PasswordProtectionForm getPasswordProtection(String userName)
            throws EdgException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userName", userName));
        return client.get(URLs.SERVER + "/password/protection", params,
                PasswordProtectionForm.class);
    }

    /**
     * 设置密保问题
     */
    public void setPasswordProtection(PasswordProtectionForm form)
            throws EdgException {
        // The method returns nothing, so a caller learns of a rejected save only through a thrown
        // EdgException.
        client.postResponseCodeOnly(URLs.SERVER + "/password/protection", form);
    }

    /**
     * 验证密保问题答案，是否正确
     *
     * @param form
     * @throws EdgException
     */
    public void verifyPasswordProtection(PasswordProtectionForm form)
            throws EdgException {
        // Returns nothing; a wrong answer can reach the caller only as an EdgException.
        client.postResponseCodeOnly(URLs.SERVER + "/password/protection_verify", form);
    }

    /**
     * 根据原密码修改密码
     *
     * @param authForm    用户名和原密码
     * @param newPassword 新密码
     * @throws EdgException
     */
    public LoginResponse resetPasswordByPassword(AuthForm authForm, String newPassword)
            throws EdgException {

        // Only newPassword goes through MD5.encode here; the old password is sent exactly as
        // authForm holds it, so the form must already carry it in the form the server compares.
        Map<String, String> data = new HashMap<String, String>();
        data.put("platType", String.valueOf(authForm.getPlatType()));
        data.put("name", authForm.getName());
        data.put("password", authForm.getPassword());
        data.put("newPassword", MD5.encode(newPassword));

        return client.post(URLs.SERVER + "/password/reset_by_password",
                data, LoginResponse.class);
    }

    /**
     * 根据密保修改密码
     *
     * @throws EdgException
     */
    public LoginResponse resetPasswordByProtection(PasswordProtectionForm form)
            throws EdgException {
        return client.post(URLs.SERVER + "/password/reset_by_protection", form,
                LoginResponse.class);
    }

    /**
     * 根据手机串码修改密码
     *
     * @param authForm 用户名、密码和手机串码
     * @throws EdgException
     */
    public LoginResponse resetPasswordByImei(AuthForm authForm)
            throws EdgException {
        // authForm must carry the user name, new password and device code together.
        return client.post(URLs.SERVER + "/password/reset_by_imei", authForm,
                LoginResponse.class);
    }

    /**
     * 根据手机号和验证码修改密码
     *
     * @param form
     * @throws EdgException
     */
    public LoginResponse resetPasswordByMobileVerifyCode(
            ResetPasswordByBindMobileForm form) throws EdgException {

        return client.post(URLs.SERVER
                + "/password/reset_by_mobile", form, LoginResponse.class);
    }

    /**
     * 绑定手机号
     */
    public void bindMobileNumber(BindMobileForm form) throws EdgException {
        // The reply is parsed as a BindMobileForm but discarded; the caller only sees whether an
        // EdgException was thrown.
        client.post(URLs.SERVER + "/user/mobile", form, BindMobileForm.class);
    }

    /**
     * 验证绑定的手机号，验证码是否正确
     *
     * @param form
     * @throws EdgException
     */
    public void verifyMobile(ResetPasswordByBindMobileForm form)
            throws EdgException {
        client.postResponseCodeOnly(URLs.SERVER + "/password/mobile_verify",
                form);
    }

    /**
     * 获取验证码
     *
     * @param mobile
     * @param type
     * @throws EdgException
     */
    public void getSMSVerifyCode(String mobile, int type) throws EdgException {
        // type is sent as its decimal string; the String reply is not returned.
        Map<String, String> data = new HashMap<String, String>();
        data.put("mobile", mobile);
        data.put("type", String.valueOf(type));

        client.get(URLs.SERVER + "/vcode/sms", data, String.class);
    }

    public void checkSMSVerifyCode(String mobile, String code)
            throws EdgException {
        // Sends the number and code as query parameters; the reply is dropped, so only a thrown
        // EdgException signals a check that did not pass.
        Map<String, String> data = new HashMap<String, String>();
        data.put("mobile", mobile);
        data.put("code", code);

        client.get(URLs.SERVER + "/vcode/checkVcode", data, String.class);
    }

    /**
     * 验证短信验证码是否正确
     *
     * @param smsVerifyCode 短信获取的验证码
     * @throws EdgException
     */
    public void verifySMSVerifyCode(String smsVerifyCode) throws EdgException {
        // Posts to the same path that getSMSVerifyCode reads with GET, sending only the code and
        // no mobile number.
        Map<String, String> data = new HashMap<String, String>();
        data.put("verifyCode", smsVerifyCode);

        client.postResponseCodeOnly(URLs.SERVER + "/vcode/sms", data);
    }

    /**
     * 实名验证
     *
     * @throws EdgException
     */
    public void verify(AuthForm authForm) throws EdgException {
        client.postResponseCodeOnly(URLs.SERVER + "/user/verify", authForm);
    }

    public void upload(AjaxParams params) throws EdgException {
        // The upload reply is parsed as UploadResponse but not returned to the caller.
        this.client.post(URLs.SERVER + "/uploadServlet", params,
                UploadResponse.class);
    }

    public void getOauthString(String code, String state) throws EdgException {
        // code and state are forwarded unchanged as query parameters; the String reply is dropped.
        Map<String, String> data = new HashMap<String, String>();
        data.put("code", code);
        data.put("state", state);
        client.get(URLs.SERVER + "/openplatform/ali", data, String.class);
    }

    /**
     * 获取红包信息
     *
     * @throws EdgException
     */
    public void getHbInfos() throws EdgException {
        // Sends no parameters; the reply is parsed as CouponResponse and not returned.
        client.get(URLs.SERVER + "/hb/data", null, CouponResponse.class);
    }

    /**
     * 验证优惠码
     *
     * @param code
     * @param money
     * @throws EdgException
     */
    public void checkPromo(String code, double money)
            throws EdgException {
        Map<String, String> data = new HashMap<String, String>();
        data.put("promoCode", code);
        // The amount goes through String.valueOf(double), so 10 is sent as "10.0" and 0.5 as
        // "0.5".
        data.put("rmbAmount", String.valueOf(money));
        client.get(URLs.SERVER + "/pay/promo/check", data, CouponCode.class);
    }
}

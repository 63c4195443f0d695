/*
 * Describes one payment method parsed from a JSON object: its id, an int type, a display name, and
 * an image URL and size. It is JSON-parsable and Serializable. The static constants give the Long
 * codes for payment methods, the int type codes 0 to 4 and the int currency codes 0 to 2. parse
 * copies the five fields from the JSON keys of the same names.
 */
package cn.selrilor.common.model.domain;

import cn.selrilor.common.model.JsonResponse;
import cn.selrilor.common.utils.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 支付方式列表类
 */
public class SDK_PayApi implements JsonResponse, Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible across compatible class
     * changes; changing it makes older serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * These codes are boxed Long values, so another Long should be compared with equals, because
     * == compares references rather than numbers.
     */
    public final static Long YEEPAY = 1L;
    /**
     * Wap支付
     */
    public final static Long WAPPAY = 2L;
    /**
     * 支付宝
     */
    public final static Long ALIPAY = 3L;
    /**
     * PayPal
     */
    public final static Long PAYPAL = 4L;
    /**
     * 中国银联支付
     */
    public final static Long CHINAPAY = 5L;

    /**
     * 中国银联App支付
     */
    public final static Long CHINAPAY_APP = 6L;

    /**
     * 支付宝App支付
     */
    public final static Long ALIPAY_APP = 7L;

    /**
     * 财付通WAP支付
     */
    public final static Long TENPAY_WAP = 8L;

    /**
     * PayPal App支付
     */
    public final static Long PAYPAL_APP = 9L;

    /**
     * 财付通App支付
     */
    public final static Long TENPAY_APP = 10L;
    /**
     * 财付通PC支付
     */
    public final static Long TENPAY_PC = 11L;

    /**
     * mycard支付
     */
    public final static Long MY_CARD = 13L;

    /**
     * mycard支付
     */
    public final static Long MY_CARD1 = 14L;

    /**
     * 点点券支付。
     */
    public final static Long COUPON = 16L;

    /**
     * wap和pc兼容
     */
    public final static int TYPE_WAP_PC = 3;

    /**
     * The single-channel type codes are APP 0, WAP 1 and PC 2; the combined codes WAP_PC 3 and ALL
     * 4 are declared separately above and below.
     */
    public final static int TYPE_APP = 0;

    public final static int TYPE_WAP = 1;

    public final static int TYPE_PC = 2;

    public final static int TYPE_ALL = 4;

    /**
     * The currency codes 0 to 2 are a separate range from the type codes, so equal int values in
     * the two sets mean different things.
     */
    public final static int CURRENCY_RMB = 0;

    public final static int CURRENCY_ND = 1;

    public final static int CURRENCY_USD = 2;

    /**
     * 微信支付类型
     */
    public final static Long WEIXIN_PAY = 18L;

    /**
     * 优惠码支付。
     */
    public final static Long PROMOCODE_PAY = 19L;

    private Long id;
    private int type;
    private String name;
    private String imageUrl;
    private int imageSize;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getImageSize() {
        return imageSize;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public SDK_PayApi() {
    }

    @Override
    public void parse(JSONObject jobj) {
        id = JsonUtil.getLong(jobj, "id");
        type = JsonUtil.getInt(jobj, "type");
        name = JsonUtil.getString(jobj, "name");
        imageUrl = JsonUtil.getString(jobj, "imageUrl");
        imageSize = JsonUtil.getInt(jobj, "imageSize");
    }

}

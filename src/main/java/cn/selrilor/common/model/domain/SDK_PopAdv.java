/*
 * Describes a popup advertisement parsed from a JSON object. It holds layout and close settings, a
 * title and content, an image with size and a target topic id, a type, ad and activity URLs and
 * optional nested download info. parse fills the scalar fields from the keys of the same names and
 * builds an SDK_DownInfo only when a downInfo object is present. object2String joins most of these
 * values, including the download info's fields, into one string for ValidData.
 */
package cn.selrilor.common.model.domain;

import cn.selrilor.common.model.JsonResponse;
import cn.selrilor.common.model.ValidData;
import cn.selrilor.common.utils.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class SDK_PopAdv implements JsonResponse, ValidData, Serializable {

    /**
     * The fixed serialVersionUID lets serialized copies of this class be read back after
     * compatible field changes; altering the number breaks deserialization of existing data.
     */
    private static final long serialVersionUID = -9065155416098875431L;

    /**
     * 编号
     */
    private Long id;

    /**
     * 边距
     */
    private int padding;

    /**
     * 是否允许关闭
     */
    private boolean allowClose;

    /**
     * 自动关闭时间
     */
    private int autoClose;

    /**
     * 标题
     */
    private String title;

    /**
     * 内容
     */
    private String content;

    /**
     * 图片大小
     */
    private int size;

    /**
     * 图片URL
     */
    private String imageUrl;

    /**
     * 图片跳转的专题ID
     */
    private Long topicId;

    /**
     * 下载信息
     */
    private SDK_DownInfo downInfo;

    /**
     * Read from the submitName key in parse and appended last among the scalar fields in
     * object2String.
     */
    private String submitName;

    /**
     * 弹窗类型
     */
    private int type;

    /**
     * 广告地址
     */
    private String advUrl;

    /**
     * 活动地址
     */
    private String activityUrl;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public boolean isAllowClose() {
        return allowClose;
    }

    public void setAllowClose(boolean allowClose) {
        this.allowClose = allowClose;
    }

    public int getAutoClose() {
        return autoClose;
    }

    public void setAutoClose(int autoClose) {
        this.autoClose = autoClose;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Long getTopicId() {
        return topicId;
    }

    public void setTopicId(Long topicId) {
        this.topicId = topicId;
    }

    public SDK_DownInfo getDownInfo() {
        return downInfo;
    }

    /**
     * Stores the given reference; object2String reads this object's current values each time it is
     * called.
     */
    public void setDownInfo(SDK_DownInfo downInfo) {
        this.downInfo = downInfo;
    }

    public String getSubmitName() {
        return submitName;
    }

    public void setSubmitName(String submitName) {
        this.submitName = submitName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAdvUrl() {
        return advUrl;
    }

    public void setAdvUrl(String advUrl) {
        this.advUrl = advUrl;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    /**
     * Every scalar field is overwritten on each call. downInfo is replaced only when a nested
     * object is found, so parsing JSON without downInfo into a reused instance keeps the earlier
     * download info.
     */
    @Override
    public void parse(JSONObject jobj) {
        id = JsonUtil.getLong(jobj, "id");
        padding = JsonUtil.getInt(jobj, "padding");
        allowClose = JsonUtil.getBoolean(jobj, "allowClose");
        autoClose = JsonUtil.getInt(jobj, "autoClose");
        title = JsonUtil.getString(jobj, "title");
        content = JsonUtil.getString(jobj, "content");
        size = JsonUtil.getInt(jobj, "size");
        imageUrl = JsonUtil.getString(jobj, "imageUrl");
        topicId = JsonUtil.getLong(jobj, "topicId");
        submitName = JsonUtil.getString(jobj, "submitName");
        type = JsonUtil.getInt(jobj, "type");
        advUrl = JsonUtil.getString(jobj, "advUrl");
        activityUrl = JsonUtil.getString(jobj, "activityUrl");
        // Only a non-null result creates a new SDK_DownInfo, which then fills itself through its
        // own parse.
        JSONObject downInfoObj = JsonUtil.getJSONObject(jobj, "downInfo");
        if (downInfoObj != null) {
            downInfo = new SDK_DownInfo();
            downInfo.parse(downInfoObj);
        }
    }

    /**
     * Appends values with no separators in a fixed order that differs from the field order, since
     * type comes before topicId. StringBuilder writes null references as the text null. advUrl and
     * activityUrl are never appended, so changing only them leaves the result unchanged.
     */
    @Override
    public String object2String() {
        StringBuilder sb = new StringBuilder();
        sb.append(id);
        sb.append(padding);
        sb.append(allowClose);
        sb.append(autoClose);
        sb.append(title);
        sb.append(content);
        sb.append(size);
        sb.append(imageUrl);
        sb.append(type);
        sb.append(topicId);
        sb.append(submitName);
        // The download info adds eight values only when present; when downInfo is null, the string
        // ends with submitName.
        if (downInfo != null) {
            sb.append(downInfo.getId());
            sb.append(downInfo.getVersionCode());
            sb.append(downInfo.getName());
            sb.append(downInfo.getUrl());
            sb.append(downInfo.getVersion());
            sb.append(downInfo.getByteSize());
            sb.append(downInfo.getPackageName());
            sb.append(downInfo.getIconUrl());
        }
        return sb.toString();
    }
}

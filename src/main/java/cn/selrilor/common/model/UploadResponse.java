/*
 * Holds the progress and result of a file upload as reported by the server in a JSON object. It
 * keeps the resulting URL, the percentage done, bytes read, file name, speed, remaining time and
 * pContentLength, all as strings. parse fills every field through JsonUtil.getString, and the
 * getters and setters expose them.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.JsonUtil;

import org.json.JSONObject;

public class UploadResponse implements JsonResponse {

    private String url;
    private String filePercent;
    private String bytesRead;
    private String fileName;
    private String velocity;
    private String remainingTime;
    private String pContentLength;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePercent() {
        return filePercent;
    }

    public void setFilePercent(String filePercent) {
        this.filePercent = filePercent;
    }

    public String getBytesRead() {
        return bytesRead;
    }

    public void setBytesRead(String bytesRead) {
        this.bytesRead = bytesRead;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getVelocity() {
        return velocity;
    }

    public void setVelocity(String velocity) {
        this.velocity = velocity;
    }

    public String getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(String remainingTime) {
        this.remainingTime = remainingTime;
    }

    /**
     * The lowercase p after get follows the field name pContentLength, so any code that looks up
     * this property by accessor name must use getpContentLength and setpContentLength.
     */
    public String getpContentLength() {
        return pContentLength;
    }

    public void setpContentLength(String pContentLength) {
        this.pContentLength = pContentLength;
    }

    @Override
    public void parse(JSONObject jobj) {
        this.url = JsonUtil.getString(jobj, "url");
        this.filePercent = JsonUtil.getString(jobj, "filePercent");
        this.bytesRead = JsonUtil.getString(jobj, "bytesRead");
        this.fileName = JsonUtil.getString(jobj, "fileName");
        this.velocity = JsonUtil.getString(jobj, "velocity");
        this.remainingTime = JsonUtil.getString(jobj, "remainingTime");
        this.pContentLength = JsonUtil.getString(jobj, "pContentLength");
    }


}

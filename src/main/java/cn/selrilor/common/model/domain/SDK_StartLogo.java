/*
 * Lets the start logo config entry act as a serializable JsonResponse whose parse reads nothing.
 */
package cn.selrilor.common.model.domain;

import cn.selrilor.common.model.JsonResponse;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 启动图配置（AppConfig 的 startLogo）；客户端不读取其内容。
 */
public class SDK_StartLogo implements JsonResponse, Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public void parse(JSONObject object) {
	}
}

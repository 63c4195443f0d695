/*
 * Holds one lazily created WalletService that caches the last coupon response fetched through
 * DataCenter. getInfos either answers from that cache or fetches anew, storing any CouponResponse
 * before passing it to the caller. The counting getters read the same cached response, and unset
 * clears it so the next getInfos call fetches again.
 */
package cn.selrilor.common.service;

import android.content.Context;

import cn.selrilor.common.model.CouponResponse;
import cn.selrilor.common.model.Coupons;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.sdk.DataCenter;

public class WalletService {
	private static WalletService instance;

	private WalletService() {
	}

	/**
	 * 此页面钱包上的钱
	 */
	public double getWalletCount() {
		// Returns 0 until a response has been cached.
		return response != null ? response.getRedPackets() : 0;
	}

	/**
	 * 获取能用的优惠券
	 */
	public int getUnuseCouponsCount(double cost) {
		int count = 0;
		if (response != null && response.getAvailableList() != null) {
			for (int i = 0; i < response.getAvailableList().size(); i++) {
				Coupons coupon = response.getAvailableList().get(i);
				// A coupon counts when cost reaches its unit. For example, cost 50 with units 20,
				// 50 and 100 gives 2.
				if (cost >= coupon.getUnit()) {
					count++;
				}
			}
		}
		return count;
	}

	public static WalletService getService() {
		if (instance == null) {
			instance = new WalletService();
		}
		return instance;
	}

	/** 数据相关 */
	private CouponResponse response;

	public void unset() {
		response = null;
	}

	public CouponResponse getResponse() {
		return response;
	}

	/**
	 * 获取优惠券列表
	 */
	public void getInfos(Context context, boolean isUseCache, final AjaxCallBack callBack) {
		// The cache is used only when it is asked for, already filled and there is a callback to
		// receive it; otherwise a fetch runs.
		if (isUseCache && response != null && callBack != null) {
			callBack.updateView(response);
		} else {
			DataCenter.getInstance(context).getHbInfos(context, new AjaxCallBack() {
				@SuppressWarnings("unchecked")
				@Override
				public <T> void updateView(T value) {
					super.updateView(value);
					if (value instanceof CouponResponse) {
						response = (CouponResponse) value;
						if (callBack != null && response != null)
							callBack.updateView(response);
					}
				}

				@Override
				public void onFailure(String msg) {
					super.onFailure(msg);
					if (callBack != null)
						callBack.onFailure(msg);
				}
			});
		}
	}

}

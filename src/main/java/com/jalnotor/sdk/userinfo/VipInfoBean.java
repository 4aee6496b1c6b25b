package com.jalnotor.sdk.userinfo;

import java.util.List;

/**
 * 会员信息（/smpapi/users/order/findProduct 的应答，Gson 解析）：
 * {"code":100,"message":"...","data":[{"productId":"...","vip":"1","desc":"2020-01-01"}]}
 */
public class VipInfoBean {
	private int code;
	private String message;
	/**
	 * Has no default, so it is null when the response omits data. Check it before iterating.
	 */
	private List<DataBean> data;

	public int getCode() {
		return code;
	}

	public List<DataBean> getData() {
		return data;
	}

	public static class DataBean {
		private String productId;
		/** "1" 为有效会员 */
		private String vip;
		/** 有效期说明 */
		private String desc;

		public String getVip() {
			return vip;
		}

		public String getDesc() {
			return desc;
		}
	}
}

package com.base.error;

/**
 * 用户接口（找回密码等）返回码对应的提示文字
 * -1 无响应, 400 参数错误, 401 验证码错误, 402 验证码失效, 403 手机号未注册, 500 服务器错误
 */
public class ErrorCode {

	public static String getErrorHint(int code) {
		switch (code) {
		case -1:
			return "网络连接失败，请检查网络后重试";
		case 400:
			return "请求参数错误";
		case 401:
			return "验证码错误";
		case 402:
			return "验证码已失效，请重新获取";
		case 403:
			return "该手机号未注册";
		case 500:
			return "服务器繁忙，请稍后再试";
		// Any other code, for example 404, gets the generic text with the number appended.
		default:
			return "操作失败（错误码 " + code + "）";
		}
	}
}

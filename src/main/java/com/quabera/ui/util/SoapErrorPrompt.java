/*
 * Turns numeric response codes into user-facing messages from string resources, with one static
 * method per operation. init stores a Context in a static field, and each case that resolves a
 * resource reads it through getString, so init must run before such a lookup. Each method is a
 * switch from code to resource. Unlisted codes fall to that operation's own failure message,
 * except in the mobile check, which returns an empty string.
 */
package com.quabera.ui.util;

import android.content.Context;

import com.privenor.niceplay.jxysj.R;

/**
 * Has no instances; its only state is the single static Context.
 */
public class SoapErrorPrompt {

    /**
     * Null until init runs; a lookup that reaches getString before then throws
     * NullPointerException. A later init call replaces it.
     */
    private static Context mContext;

    /**
     * Call this early, before any error method. The messages come from this Context's resources,
     * so its configuration decides their language.
     */
    public static void init(Context ctx) {
        mContext = ctx;
    }

    /**
     * 鉴权前response code 错误提示
     */
    public static String errorAuthenBefore(int nCode) {
        // Codes 400 through 410 each have their own authen_ resource; any other code, success
        // codes included, gets authen_fail. For example, 408 gives authen_408 and 411 gives
        // authen_fail.
        String strError;
        switch (nCode) {
            case 400: {
                strError = mContext.getString(R.string.authen_400);
            }
            break;
            case 401: {
                strError = mContext.getString(R.string.authen_401);
            }
            break;
            case 402: {
                strError = mContext.getString(R.string.authen_402);
            }
            break;
            case 403: {
                strError = mContext.getString(R.string.authen_403);
            }
            break;
            case 404: {
                strError = mContext.getString(R.string.authen_404);
            }
            break;
            case 405: {
                strError = mContext.getString(R.string.authen_405);
            }
            break;
            case 406: {
                strError = mContext.getString(R.string.authen_406);
            }
            break;
            case 407: {
                strError = mContext.getString(R.string.authen_407);
            }
            break;
            case 408: {
                strError = mContext.getString(R.string.authen_408);
            }
            break;
            case 409: {
                strError = mContext.getString(R.string.authen_409);
            }
            break;
            case 410: {
                strError = mContext.getString(R.string.authen_410);
            }
            break;
            default: {
                strError = mContext.getString(R.string.authen_fail);
            }
            break;
        }
        return strError;
    }

    /**
     * 直连鉴权 response code 错误提示
     */
    public static String errorAuthenDirect(int nCode) {
        // Uses the same table as errorAuthenBefore except for 408. Editing a shared authen_ string
        // therefore changes the messages of both methods.
        String strError;
        switch (nCode) {
            case 400: {
                strError = mContext.getString(R.string.authen_400);
            }
            break;
            case 401: {
                strError = mContext.getString(R.string.authen_401);
            }
            break;
            case 402: {
                strError = mContext.getString(R.string.authen_402);
            }
            break;
            case 403: {
                strError = mContext.getString(R.string.authen_403);
            }
            break;
            case 404: {
                strError = mContext.getString(R.string.authen_404);
            }
            break;
            case 405: {
                strError = mContext.getString(R.string.authen_405);
            }
            break;
            case 406: {
                strError = mContext.getString(R.string.authen_406);
            }
            break;
            case 407: {
                strError = mContext.getString(R.string.authen_407);
            }
            break;
            // This is the only case that differs from the pre-authentication table: 408 gets
            // authen_408_direct instead of authen_408.
            case 408: {
                strError = mContext.getString(R.string.authen_408_direct);
            }
            break;
            case 409: {
                strError = mContext.getString(R.string.authen_409);
            }
            break;
            case 410: {
                strError = mContext.getString(R.string.authen_410);
            }
            break;
            default: {
                strError = mContext.getString(R.string.authen_fail);
            }
            break;
        }
        return strError;
    }

    /**
     * 订购response code 错误提示
     */
    public static String errorSubscribe(int nCode) {
        // Codes 406 to 408 and 410 are not listed, so they produce subscribe_fail. Codes 420 and
        // 500 have their own texts; 499, for instance, also falls to the default.
        String strError;
        switch (nCode) {
            case 400: {
                strError = mContext.getString(R.string.subscribe_400);
            }
            break;
            case 401: {
                strError = mContext.getString(R.string.subscribe_401);
            }
            break;
            case 402: {
                strError = mContext.getString(R.string.subscribe_402);
            }
            break;
            case 403: {
                strError = mContext.getString(R.string.subscribe_403);
            }
            break;
            case 404: {
                strError = mContext.getString(R.string.subscribe_404);
            }
            break;
            case 405: {
                strError = mContext.getString(R.string.subscribe_405);
            }
            break;
            case 409: {
                strError = mContext.getString(R.string.subscribe_409);
            }
            break;
            case 420: {
                strError = mContext.getString(R.string.subscribe_420);
            }
            break;
            case 500: {
                strError = mContext.getString(R.string.subscribe_500);
            }
            break;
            default: {
                strError = mContext.getString(R.string.subscribe_fail);
            }
            break;
        }
        return strError;
    }

    /**
     * 登录 response code 错误提示
     */
    public static String errorLogin(int nCode) {
        // Codes 400 through 410 each map to their own login_ resource. Anything else, such as 200
        // or 500, yields login_fail.
        String strError;
        switch (nCode) {
            case 400: {
                strError = mContext.getString(R.string.login_400);
            }
            break;
            case 401: {
                strError = mContext.getString(R.string.login_401);
            }
            break;
            case 402: {
                strError = mContext.getString(R.string.login_402);
            }
            break;
            case 403: {
                strError = mContext.getString(R.string.login_403);
            }
            break;
            case 404: {
                strError = mContext.getString(R.string.login_404);
            }
            break;
            case 405: {
                strError = mContext.getString(R.string.login_405);
            }
            break;
            case 406: {
                strError = mContext.getString(R.string.login_406);
            }
            break;
            case 407: {
                strError = mContext.getString(R.string.login_407);
            }
            break;
            case 408: {
                strError = mContext.getString(R.string.login_408);
            }
            break;
            case 409: {
                strError = mContext.getString(R.string.login_409);
            }
            break;
            case 410: {
                strError = mContext.getString(R.string.login_410);
            }
            break;
            default: {
                strError = mContext.getString(R.string.login_fail);
            }
            break;
        }
        return strError;
    }

    /**
     * 注册返回 response code 错误提示
     */
    public static String errorRegister(int nCode) {
        // There is no case for 404, so 404 and every other unlisted code produce register_fail.
        String strError;
        switch (nCode) {
            case 400: {
                strError = mContext.getString(R.string.register_400);
            }
            break;
            case 401: {
                strError = mContext.getString(R.string.register_401);
            }
            break;
            case 402: {
                strError = mContext.getString(R.string.register_402);
            }
            break;
            case 403: {
                strError = mContext.getString(R.string.register_403);
            }
            break;
            case 405: {
                strError = mContext.getString(R.string.register_405);
            }
            break;
            default: {
                strError = mContext.getString(R.string.register_fail);
            }
            break;
        }
        return strError;
    }

    /**
     * 修改返回 response code 错误提示
     */
    public static String errorChange(int nCode) {
        // Only 400 to 403 have specific texts; 404 or 500 both return change_fail.
        String strError;
        switch (nCode) {
            case 400: {
                strError = mContext.getString(R.string.change_400);
            }
            break;
            case 401: {
                strError = mContext.getString(R.string.change_401);
            }
            break;
            case 402: {
                strError = mContext.getString(R.string.change_402);
            }
            break;
            case 403: {
                strError = mContext.getString(R.string.change_403);
            }
            break;
            default: {
                strError = mContext.getString(R.string.change_fail);
            }
            break;
        }
        return strError;
    }

    /**
     * 充值返回 response code 错误提示
     */
    public static String errorRecharge(int nCode) {
        // Only two codes are distinguished. For example, 402 returns recharge_fail.
        String strError;
        switch (nCode) {
            case 400: {
                strError = mContext.getString(R.string.recharge_400);
            }
            break;
            case 401: {
                strError = mContext.getString(R.string.recharge_401);
            }
            break;
            default: {
                strError = mContext.getString(R.string.recharge_fail);
            }
            break;
        }
        return strError;
    }

    /**
     * 激活 返回 response code 错误提示
     */
    public static String errorEnable(int nCode) {
        // Codes 400 to 402 have specific texts; 403 and above return enable_fail.
        String strError;
        switch (nCode) {
            case 400: {
                strError = mContext.getString(R.string.enable_400);
            }
            break;
            case 401: {
                strError = mContext.getString(R.string.enable_401);
            }
            break;
            case 402: {
                strError = mContext.getString(R.string.enable_402);
            }
            break;
            default: {
                strError = mContext.getString(R.string.enable_fail);
            }
            break;
        }
        return strError;
    }

    /**
     * 登出 或返回 response code 错误提示
     */
    public static String errorLogout(int nCode) {
        // Codes 400 to 403 have specific texts; every other code returns logout_fail.
        String strError;
        switch (nCode) {
            case 400: {
                strError = mContext.getString(R.string.logout_400);
            }
            break;
            case 401: {
                strError = mContext.getString(R.string.logout_401);
            }
            break;
            case 402: {
                strError = mContext.getString(R.string.logout_402);
            }
            break;
            case 403: {
                strError = mContext.getString(R.string.logout_403);
            }
            break;
            default: {
                strError = mContext.getString(R.string.logout_fail);
            }
            break;
        }
        return strError;
    }

    /**
     * 退订 response code 错误提示
     */
    public static String errorUnSubscribe(int nCode) {
        // Codes 400 to 404 have specific texts; 405, for instance, returns unsubscribe_fail.
        String strError;
        switch (nCode) {
            case 400: {
                strError = mContext.getString(R.string.unsubscribe_400);
            }
            break;
            case 401: {
                strError = mContext.getString(R.string.unsubscribe_401);
            }
            break;
            case 402: {
                strError = mContext.getString(R.string.unsubscribe_402);
            }
            break;
            case 403: {
                strError = mContext.getString(R.string.unsubscribe_403);
            }
            break;
            case 404: {
                strError = mContext.getString(R.string.unsubscribe_404);
            }
            break;
            default: {
                strError = mContext.getString(R.string.unsubscribe_fail);
            }
            break;
        }
        return strError;
    }

    /**
     * 充值点卡 response code 错误提示
     */
    public static String errorVideoCardRecharge(int nCode) {
        // There is no case for 402, so it shares videocardrecharge_fail with every other unlisted
        // code. Codes 403 to 405 have their own texts.
        String strError;
        switch (nCode) {
            case 400: {
                strError = mContext.getString(R.string.videocardrecharge_400);
            }
            break;
            case 401: {
                strError = mContext.getString(R.string.videocardrecharge_401);
            }
            break;
            case 403: {
                strError = mContext.getString(R.string.videocardrecharge_403);
            }
            break;
            case 404: {
                strError = mContext.getString(R.string.videocardrecharge_404);
            }
            break;
            case 405: {
                strError = mContext.getString(R.string.videocardrecharge_405);
            }
            break;
            default: {
                strError = mContext.getString(R.string.videocardrecharge_fail);
            }
            break;
        }
        return strError;
    }

    /**
     * 获取点卡 response code 错误提示
     */
    public static String errorVideoCardInfo(int nCode) {
        // Codes 400, 401, 403 and 404 have specific texts; 402 and 405 both return
        // videocardinfo_fail.
        String strError;
        switch (nCode) {
            case 400: {
                strError = mContext.getString(R.string.videocardinfo_400);
            }
            break;
            case 401: {
                strError = mContext.getString(R.string.videocardinfo_401);
            }
            break;
            case 403: {
                strError = mContext.getString(R.string.videocardinfo_403);
            }
            break;
            case 404: {
                strError = mContext.getString(R.string.videocardinfo_404);
            }
            break;
            default: {
                strError = mContext.getString(R.string.videocardinfo_fail);
            }
            break;
        }
        return strError;
    }

    /**
     * 绑定银行账号 error 错误提示
     */
    public static String errorBindBankAccount(int nCode) {
        // Code 404 is answered with the bank_bind_500 resource. A code of 500 itself matches no
        // case and gets bank_bind_fail.
        String strError;
        switch (nCode) {
            case 400: {
                strError = mContext.getString(R.string.bank_bind_400);
            }
            break;
            case 401: {
                strError = mContext.getString(R.string.bank_bind_401);
            }
            break;
            case 403: {
                strError = mContext.getString(R.string.bank_bind_403);
            }
            break;
            case 404: {
                strError = mContext.getString(R.string.bank_bind_500);
            }
            break;
            default: {
                strError = mContext.getString(R.string.bank_bind_fail);
            }
            break;
        }
        return strError;
    }

    /**
     * 续费 error 错误提示
     */
    public static String errorRenew(int nCode) {
        // Follows the same pattern as the bank binding lookup: 404 reads renew_500, and a code of
        // 500 falls through to renew_fail.
        String strError;
        switch (nCode) {
            case 400: {
                strError = mContext.getString(R.string.renew_400);
            }
            break;
            case 401: {
                strError = mContext.getString(R.string.renew_401);
            }
            break;
            case 403: {
                strError = mContext.getString(R.string.renew_403);
            }
            break;
            case 404: {
                strError = mContext.getString(R.string.renew_500);
            }
            break;
            default: {
                strError = mContext.getString(R.string.renew_fail);
            }
            break;
        }
        return strError;
    }

    /**
     * 取消续费 error 错误提示
     */
    public static String errorCancelRenew(int nCode) {
        // Code 404 reads cancel_renew_500, while 500 and any other unlisted code return
        // cancel_renew_fail.
        String strError;
        switch (nCode) {
            case 400: {
                strError = mContext.getString(R.string.cancel_renew_400);
            }
            break;
            case 401: {
                strError = mContext.getString(R.string.cancel_renew_401);
            }
            break;
            case 403: {
                strError = mContext.getString(R.string.cancel_renew_403);
            }
            break;
            case 404: {
                strError = mContext.getString(R.string.cancel_renew_500);
            }
            break;
            default: {
                strError = mContext.getString(R.string.cancel_renew_fail);
            }
            break;
        }
        return strError;
    }

    /**
     * 取Paypal购买URL error 错误提示
     */
    public static String errorGetPaypalBuyUrl(int nCode) {
        // Reads the cancel_renew_ resources rather than a set of its own, so editing those texts
        // changes this method's messages as well. The codes map exactly as in errorCancelRenew,
        // including 404 to cancel_renew_500.
        String strError;
        switch (nCode) {
            case 400: {
                strError = mContext.getString(R.string.cancel_renew_400);
            }
            break;
            case 401: {
                strError = mContext.getString(R.string.cancel_renew_401);
            }
            break;
            case 403: {
                strError = mContext.getString(R.string.cancel_renew_403);
            }
            break;
            case 404: {
                strError = mContext.getString(R.string.cancel_renew_500);
            }
            break;
            default: {
                strError = mContext.getString(R.string.cancel_renew_fail);
            }
            break;
        }
        return strError;
    }

    /**
     * 判断是否是付费客户
     */
    public static String errorCheckMobile(int nCode) {
        // Starts as an empty string, which the default case leaves untouched. A caller can test
        // isEmpty to learn that no message applies, and an unlisted code never touches the
        // Context.
        String strError = "";
        switch (nCode) {
            case 400: {
                strError = mContext.getString(R.string.ysj_screen_whitecheck_mobile_400);
            }
            break;
            case 401: {
                strError = mContext.getString(R.string.ysj_screen_whitecheck_mobile_401);
            }
            break;
            // Code 444 has a specific message here; in errorAuthenBefore the same code would
            // return the generic failure text.
            case 444: {
                strError = mContext.getString(R.string.ysj_screen_whitecheck_mobile_444);
            }
            break;
            default: {
            }
            break;
        }
        return strError;
    }
}

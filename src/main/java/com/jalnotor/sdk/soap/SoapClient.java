package com.jalnotor.sdk.soap;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.util.HttpHelper;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * SDK 的 SOAP 接口。登录、心跳和服务器地址（getEpgs、getEPX、getOcs、getOcsToken、
 * getEpgsToken、getOcsUtcMs、switchOCS、getSMPAPIHttps、getFILES ...）都由 SoapClientJustLogin
 * 提供，这里继承过来；本类只加上终端启用（OIS）和用户、订购、鉴权的接口（SMPAPI）。
 * 订购/支付/鉴权的结论以服务器为准：请求失败时一律按未订购处理。
 */
public class SoapClient extends SoapClientJustLogin {
    private static final String TAG = "SoapClient";

    /** 获取验证码过于频繁（服务器 429） */
    public static final int CODE_TOO_FREQUENT = -1001;

    /**
     * Shared by all requests. It is created lazily under the class lock in post(), and reset to
     * null if connect fails so that a later call retries.
     */
    private static HttpHelper sHelper;

    private SoapClient() {
    }

    /** 一次请求的应答；登录应答的各服务器地址来自应答头（见 SoapClientJustLogin.doPost） */
    public static class SoapResponse {
        public int statusCode;
        public String body;
        public String location;

        public String oisToken;
        public String epgsToken;
        public String ois;
        public String epgs;
        public String logs;
        public long utc;
        public String epgId;
        public String isLocal;
        public int create_Utc;
        public int group_Utc;
        public String group_Id;
        public String Activity_Utc;
        public String EPGX;
        public String FILES;
        public String EPGX_HTTPS;
        public String SMPAPI_HTTPS;
        public String MPS_HTTP;
        public String mobile;
    }

    /** 播放鉴权结果：result 为 true 表示已订购/已授权 */
    public static class AuthenResponse {
        /**
         * Stays -1 until a response arrives, so -1 also means the connection failed.
         */
        public int statusCode = -1;
        public boolean result = false;
    }

    /** 支付地址：statusCode 为 200 时 url 为支付页面 */
    public static class PayUrlResponse {
        public int statusCode = -1;
        public String url = "";
    }

    /** 启用终端（登录返回 405 非法终端时调用），返回 http 状态码，失败 -1 */
    public static int enable(String terminalId, String mac, String cpuId, String serial,
                             String softVer, String hardVer, String vendor) {
        // Goes to the OCS host rather than SMPAPI and sends no token, because it is called after
        // login has failed with 405.
        String url = "https://" + getOcs() + "/ois/terminal/enable";
        String entity = SoapBase.getEntity("enable",
                "terminal_id", terminalId,
                "mac", mac,
                "cpu_id", cpuId,
                "serial", serial,
                "soft_ver", softVer,
                "hard_ver", hardVer,
                "vendor", vendor);
        return statusOf(post(url, entity));
    }

    /** 播放鉴权：用户（或多屏用户）是否已订购该媒资 */
    public static AuthenResponse authen(String userId, String multiStbUserId, String terminalId, String mediaId) {
        AuthenResponse response = new AuthenResponse();
        String entity = SoapBase.getEntity("authen",
                "user_id", userId,
                "stb_user_id", multiStbUserId,
                "terminal_id", terminalId,
                "media_id", mediaId,
                "token", getOcsToken());
        SoapResponse res = post(smpapi("/smpapi/order/authen"), entity);
        // A failed request leaves statusCode at -1 and result false, so any error reads as not
        // subscribed.
        if (res != null) {
            response.statusCode = res.statusCode;
            if (res.statusCode == 200) {
                Element node = firstNode(res.body, "authen");
                // True only when the first authen node under Body has result="true" (in any case).
                // A missing node or attribute counts as false.
                response.result = node != null && "true".equalsIgnoreCase(node.attributeValue("result"));
            }
        }
        Log.i(TAG, "authen " + mediaId + " -> " + response.statusCode + " " + response.result);
        return response;
    }

    /** 订购产品，返回 http 状态码（200 成功，402 需要支付），失败 -1 */
    public static int subscribe(String userId, String productId, boolean isRenew) {
        String entity = SoapBase.getEntity("subscribe",
                "user_id", userId,
                "product_id", productId,
                "renew", String.valueOf(isRenew),
                "token", getOcsToken());
        return statusOf(post(smpapi("/smpapi/order/subscribe"), entity));
    }

    /**
     * 订购记录
     * @param type 0 全部记录，1 只要当前有效的
     * @return 失败时返回 null
     */
    public static ArrayList<SubscribeBean> getSubscribeList(String userId, String multiStbUserId, int type) {
        String entity = SoapBase.getEntity("subscribelist",
                "user_id", userId,
                "stb_user_id", multiStbUserId,
                "type", String.valueOf(type),
                "token", getOcsToken());
        SoapResponse res = post(smpapi("/smpapi/order/list"), entity);
        // Null means the request failed. An empty list means the request succeeded with no
        // records.
        if (res == null || res.statusCode != 200) {
            return null;
        }
        ArrayList<SubscribeBean> list = new ArrayList<SubscribeBean>();
        for (Element node : nodes(res.body, "subscribe")) {
            SubscribeBean bean = new SubscribeBean();
            bean.setService_id(node.attributeValue("service_id"));
            // A missing or non-numeric price or time becomes 0 instead of dropping the record.
            bean.setPrice(toInt(node.attributeValue("price")));
            bean.setStart_utcSecond(toLong(node.attributeValue("start_utc")));
            bean.setEnd_utcSecond(toLong(node.attributeValue("end_utc")));
            list.add(bean);
        }
        return list;
    }

    /** 续订，返回 http 状态码，失败 -1 */
    public static int renew(String userId, String serviceId, long startUtcMs, long endUtcMs) {
        return renewOrCancel("renew", userId, serviceId, startUtcMs, endUtcMs);
    }

    /** 取消自动续订，返回 http 状态码，失败 -1 */
    public static int cancelRenew(String userId, String serviceId, long startUtcMs, long endUtcMs) {
        return renewOrCancel("cancelrenew", userId, serviceId, startUtcMs, endUtcMs);
    }

    private static int renewOrCancel(String command, String userId, String serviceId, long startUtcMs, long endUtcMs) {
        String entity = SoapBase.getEntity(command,
                "user_id", userId,
                "service_id", serviceId,
                "start_utc", String.valueOf(startUtcMs / 1000),
                "end_utc", String.valueOf(endUtcMs / 1000),
                "token", getOcsToken());
        // The command name is also the path segment, so "renew" posts to /smpapi/order/renew.
        return statusOf(post(smpapi("/smpapi/order/" + command), entity));
    }

    /** 绑定银行卡，返回 http 状态码，失败 -1 */
    public static int bindBankAccount(String userId, BankAccountBean account) {
        // A null account returns -1 without sending anything, the same code as a connection
        // failure.
        if (account == null) {
            return -1;
        }
        String entity = SoapBase.getEntity("bindbank",
                "user_id", userId,
                "card_number", account.getCard_number(),
                "card_type", account.getCard_type(),
                "expiration_date", account.getExpiration_date(),
                "first_name", account.getFirst_name(),
                "last_name", account.getLast_name(),
                "token", getOcsToken());
        return statusOf(post(smpapi("/smpapi/order/bindbank"), entity));
    }

    /** 信用卡订购，返回 http 状态码（200 成功，402 支付未完成），失败 -1 */
    public static int subscribeByCreditCard(String userId, String returnUrl, boolean isRenew, String productId,
                                            String cardNumber, String cardType, String expirationDate,
                                            String securityCode, String firstName, String lastName,
                                            String street, String street2, String city, String state,
                                            String country, String postcode, String birthday,
                                            String phone, String email) {
        String entity = SoapBase.getEntity("cardsubscribe",
                "user_id", userId,
                "return_url", returnUrl,
                "renew", String.valueOf(isRenew),
                "product_id", productId,
                "card_number", cardNumber,
                "card_type", cardType,
                "expiration_date", expirationDate,
                "security_code", securityCode,
                "first_name", firstName,
                "last_name", lastName,
                "street", street,
                "street2", street2,
                "city", city,
                "state", state,
                "country", country,
                "postcode", postcode,
                "birthday", birthday,
                "phone", phone,
                "email", email,
                "token", getOcsToken());
        return statusOf(post(smpapi("/smpapi/order/cardsubscribe"), entity));
    }

    public static PayUrlResponse getPayPalPayBuyUrl(String userId, String productId, boolean isRecurring, String callbackUrl) {
        return getPayUrl("paypal", "buy", userId, productId, isRecurring, 0, callbackUrl);
    }

    public static PayUrlResponse getWAPTenPayBuyUrl(String userId, String productId, boolean isRecurring, String callbackUrl) {
        return getPayUrl("tenpay", "buy", userId, productId, isRecurring, 0, callbackUrl);
    }

    public static PayUrlResponse getPaypalRechargeUrl(String userId, int amount, String callbackUrl) {
        return getPayUrl("paypal", "recharge", userId, "", false, amount, callbackUrl);
    }

    public static PayUrlResponse getWAPTenPayRechargeUrl(String userId, int amount, String callbackUrl) {
        return getPayUrl("tenpay", "recharge", userId, "", false, amount, callbackUrl);
    }

    /**
     * Buy requests send amount 0. Recharge requests send an empty product id and recurring false.
     * url stays "" unless the status is 200 and the payurl node has a url attribute.
     */
    private static PayUrlResponse getPayUrl(String channel, String kind, String userId, String productId,
                                            boolean isRecurring, int amount, String callbackUrl) {
        PayUrlResponse response = new PayUrlResponse();
        String entity = SoapBase.getEntity("payurl",
                "channel", channel,
                "kind", kind,
                "user_id", userId,
                "product_id", productId,
                "recurring", String.valueOf(isRecurring),
                "amount", String.valueOf(amount),
                "callback_url", callbackUrl,
                "token", getOcsToken());
        SoapResponse res = post(smpapi("/smpapi/order/payurl"), entity);
        if (res != null) {
            response.statusCode = res.statusCode;
            if (res.statusCode == 200) {
                Element node = firstNode(res.body, "payurl");
                if (node != null && node.attributeValue("url") != null) {
                    response.url = node.attributeValue("url");
                }
            }
        }
        return response;
    }

    /** 获取短信验证码：200 成功，-1001 过于频繁，其它为服务器返回码，失败 -1 */
    public static int getPhoneCode(String mobile) {
        String entity = SoapBase.getEntity("phonecode", "mobile", mobile);
        int code = statusOf(post(smpapi("/smpapi/user/phonecode"), entity));
        // Only 429 is remapped. Every other status, and -1 for a connection failure, passes
        // through unchanged. This request carries no token.
        return code == 429 ? CODE_TOO_FREQUENT : code;
    }

    /** 验证码过于频繁时的提示 */
    public static String getCodeHint(Context context, long remainSeconds) {
        // A zero or negative remaining time falls back to the hint without a number.
        if (remainSeconds > 0) {
            return "获取验证码过于频繁，请" + remainSeconds + "秒后再试";
        }
        return "获取验证码过于频繁，请稍后再试";
    }

    /** 用手机号和验证码重设密码：200 成功，401 验证码错误，402 验证码失效，403 手机号未注册，失败 -1 */
    public static int forgetPwd(String mobile, String password, String code) {
        String entity = SoapBase.getEntity("forgetpwd",
                "mobile", mobile,
                "password", password,
                "code", code);
        return statusOf(post(smpapi("/smpapi/user/forgetpwd"), entity));
    }

    /** 意见反馈 */
    public static SoapResponse sendFeedback(String userId, String info, String advises, String phone) {
        String entity = SoapBase.getEntity("feedback",
                "user_id", userId,
                "info", info,
                "advises", advises,
                "phone", phone,
                "terminal_id", Parameter.get("terminal_id"));
        // Returns the raw response, or null on a connection failure. Callers read statusCode
        // themselves.
        return post(smpapi("/smpapi/user/feedback"), entity);
    }

    private static String smpapi(String path) {
        return "https://" + getSMPAPIHttps() + path;
    }

    private static int statusOf(SoapResponse res) {
        return res == null ? -1 : res.statusCode;
    }

    /** POST 报文，返回状态码和应答内容；连接失败返回 null */
    private static SoapResponse post(String url, String entity) {
        HttpHelper helper;
        // Only creation of the shared helper is locked. The request itself runs outside the lock,
        // so posts from several threads can overlap.
        synchronized (SoapClient.class) {
            if (sHelper == null) {
                sHelper = new HttpHelper(true);
                if (!sHelper.connect()) {
                    sHelper = null;
                    return null;
                }
            }
            helper = sHelper;
        }
        HttpResponse res = helper.doPost(url, entity);
        if (res == null) {
            return null;
        }
        SoapResponse response = new SoapResponse();
        response.statusCode = res.getStatusLine().getStatusCode();
        try {
            // A body that cannot be read becomes "", and the status code is still returned.
            response.body = res.getEntity() == null ? "" : EntityUtils.toString(res.getEntity(), "UTF-8");
        } catch (Exception e) {
            response.body = "";
        }
        // Location is "" when the header is absent, never null.
        response.location = res.getFirstHeader("Location") == null ? "" : res.getFirstHeader("Location").getValue();
        return response;
    }

    private static Element firstNode(String xml, String name) {
        List<Element> list = nodes(xml, name);
        return list.isEmpty() ? null : list.get(0);
    }

    /** 应答 Body 下名为 name 的节点 */
    private static List<Element> nodes(String xml, String name) {
        List<Element> result = new ArrayList<Element>();
        if (TextUtils.isEmpty(xml)) {
            return result;
        }
        try {
            SAXReader reader = new SAXReader();
            // Every external entity or DTD reference resolves to empty input, so parsing never
            // loads anything named in the response.
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Document doc = reader.read(new InputSource(new StringReader(xml)));
            // Only direct children of Body elements under the root are collected. The root's own
            // name is not checked.
            for (Iterator<?> i = doc.getRootElement().elementIterator("Body"); i.hasNext(); ) {
                Element body = (Element) i.next();
                for (Iterator<?> j = body.elementIterator(name); j.hasNext(); ) {
                    result.add((Element) j.next());
                }
            }
        } catch (Exception e) {
            // Malformed XML is only logged. The nodes collected so far are returned, usually none.
            Log.i(TAG, "parse error " + e.toString());
        }
        return result;
    }

    /**
     * Null or non-numeric input gives 0.
     */
    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }
}

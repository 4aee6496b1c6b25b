package com.jalnotor.sdk.soap;

/**
 * 与 OIS/SMPAPI 交互的 XML 报文：
 * &lt;Envelope&gt;&lt;Body&gt;&lt;命令 属性="值" .../&gt;&lt;/Body&gt;&lt;/Envelope&gt;
 * 应答的 Body 里是结果节点和 NMP 命令（见 SoapClientJustLogin.parseNmpCommand）。
 */
public class SoapBase {

    /** 小窗口（mini）播放使用的协议 */
    public enum MiniProtocol {
        HTTP, HLS
    }

    public static String getLoginEntity(String userId, String password, String terminalId, String terminalType,
                                        String terminalMac, String netmode, String softVer, String hardVer,
                                        String epgTemplate, String token) {
        return getEntity("login",
                "user_id", userId,
                "password", password,
                "terminal_id", terminalId,
                "terminal_type", terminalType,
                "mac", terminalMac,
                "netmode", netmode,
                "soft_ver", softVer,
                "hard_ver", hardVer,
                "epg", epgTemplate,
                "token", token);
    }

    /**
     * The token comes from the stored OCS token rather than from a parameter.
     */
    public static String getLogoutEntity(String userId, String terminalId) {
        return getEntity("logout",
                "user_id", userId,
                "terminal_id", terminalId,
                "token", SoapClientJustLogin.getOcsToken());
    }

    /**
     * 一条命令的报文，属性按 名称, 值, 名称, 值 ... 给出（null 值写成空串）
     */
    public static String getEntity(String command, String... attrs) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<Envelope><Body><").append(command);
        // Stops at the last complete name/value pair. With an odd count the trailing name is
        // dropped: 5 attrs write 2 attributes.
        for (int i = 0; i + 1 < attrs.length; i += 2) {
            // Only values are escaped. Names are written as given, so they must already be valid
            // XML attribute names.
            sb.append(' ').append(attrs[i]).append("=\"").append(escape(attrs[i + 1])).append('"');
        }
        sb.append("/></Body></Envelope>");
        return sb.toString();
    }

    /**
     * Escapes the five XML special characters so a value cannot close the attribute early. Null
     * becomes "", so the attribute is still written.
     */
    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}

/*
 * Shared constants for the file picker: the key under which selected paths are returned, and
 * numeric codes that select the icon colour style and the back-icon style.
 */
package belroro.privenor.com.vodedit.xat_edit.lfilepickerlibrary.utils;

public class Constant {
    public static String RESULT_INFO = "paths";

    public static final int ICON_STYLE_YELLOW = 0;
    public static final int ICON_STYLE_BLUE = 1;
    public static final int ICON_STYLE_GREEN = 2;

    public static final int BACKICON_STYLEONE = 0;
    public static final int BACKICON_STYLETWO = 1;
    public static final int BACKICON_STYLETHREE = 2;

}

package belroro.privenor.com.vodedit.xat_edit.mediapicker;

import android.net.Uri;

/**
 * 选中的媒体: 照片或视频, 原始地址与裁剪后的地址
 */
public class MediaItem {
    public static final int PHOTO = 1;
    public static final int VIDEO = 2;

    private int type;
    private Uri uriOrigin;
    private Uri uriCropped;

    public MediaItem(int type, Uri uriOrigin) {
        this.type = type;
        this.uriOrigin = uriOrigin;
    }

    public int getType() {
        return type;
    }

    public Uri getUriOrigin() {
        return uriOrigin;
    }

    public Uri getUriCropped() {
        return uriCropped;
    }

    public void setUriCropped(Uri uriCropped) {
        this.uriCropped = uriCropped;
    }
}

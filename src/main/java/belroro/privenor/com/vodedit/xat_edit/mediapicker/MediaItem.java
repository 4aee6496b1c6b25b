package belroro.privenor.com.vodedit.xat_edit.mediapicker;

/**
 * 选中的媒体: 照片或视频, 原始地址与裁剪后的地址
 */
public class MediaItem {
}

/*
 * Callback that receives one MediaItem when a crop succeeds.
 */
package belroro.privenor.com.vodedit.xat_edit.mediapicker;

public interface CropListener {
    void onSuccess(MediaItem photo);
}

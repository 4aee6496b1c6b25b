/*
 * Abstraction for loading the image at a Uri into a given ImageView.
 */
package belroro.privenor.com.vodedit.xat_edit.mediapicker.imageloader;

import android.net.Uri;
import android.widget.ImageView;

public interface MediaImageLoader {

    void displayImage(final Uri uri, final ImageView peImageView);

}

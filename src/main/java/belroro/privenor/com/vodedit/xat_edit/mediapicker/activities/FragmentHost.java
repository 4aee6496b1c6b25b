/*
 * Contract for a host that supplies the MediaImageLoader used to display media images.
 */
package belroro.privenor.com.vodedit.xat_edit.mediapicker.activities;

import belroro.privenor.com.vodedit.xat_edit.mediapicker.imageloader.MediaImageLoader;

public interface FragmentHost {

    public abstract MediaImageLoader getImageLoader();
}

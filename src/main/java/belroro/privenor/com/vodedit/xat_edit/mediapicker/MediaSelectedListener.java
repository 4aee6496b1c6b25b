/*
 * Callback reporting either the selected media list or that nothing is selected.
 */
package belroro.privenor.com.vodedit.xat_edit.mediapicker;

import java.util.List;

public interface MediaSelectedListener {
    void onHasSelected(List<MediaItem> list);
    void onHasNoSelected();
}

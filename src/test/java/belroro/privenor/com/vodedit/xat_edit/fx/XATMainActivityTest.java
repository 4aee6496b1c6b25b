package belroro.privenor.com.vodedit.xat_edit.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import belroro.privenor.com.vodedit.R;
import belroro.privenor.com.vodedit.xat_edit.lfilepickerlibrary.utils.Constant;

/** The video edit entry opens its picker, goes into a folder and picks a video (other files are not listed). */
@RunWith(RobolectricTestRunner.class)
public class XATMainActivityTest {

    @Test
    public void picksAVideoFromAFolder() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        // mkdirs returns false when the folder already exists, so an existing folder also passes.
        assertTrue(movies.mkdirs() || movies.isDirectory());
        File video = new File(movies, "clip.mp4");
        new FileOutputStream(video).close();
        // Empty files are enough. notes.txt is the non-video that must not show up in the folder.
        new FileOutputStream(new File(movies, "notes.txt")).close();

        // as MeView starts it (its entry shows only when MyApplication.isForYSJAlone)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XATMainActivity.class);
        XATMainActivity picker = Robolectric.buildActivity(XATMainActivity.class, intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.xat_list);
        int folder = -1;
        // Adapter items are compared as File objects. If Movies is missing, folder stays -1 and
        // the click below fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (movies.equals(list.getAdapter().getItem(i))) {
                folder = i;
            }
        }
        list.performItemClick(null, folder, folder);
        // Inside Movies, only clip.mp4 is listed.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result is a string list under Constant.RESULT_INFO, and its first entry is the
        // absolute path.
        assertEquals(video.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringArrayListExtra(Constant.RESULT_INFO).get(0));
    }
}

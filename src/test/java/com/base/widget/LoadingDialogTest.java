package com.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;

import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.ColorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The art the code works on: the loading dialog's spinner and the event pages' themed button shape. */
@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void spinnerAnimatesOnceTheDialogHasTheFocus() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = LoadingDialog.create(a, "", true, true, R.drawable.ysj_highlight_spinner, null);
        dialog.setContentBackgroundRes(R.drawable.ysj_highlight_bg_dialog_corner);
        dialog.show();
        // Focus is given by hand after show(): the spinner is expected to start only once the
        // window has focus.
        dialog.onWindowFocusChanged(true);
        assertTrue(((AnimationDrawable) dialog.findViewById(R.id.progress).getBackground()).isRunning());
    }

    @Test
    public void eventThemeColoursTheButtonShape() {
        Button button = new Button(Robolectric.buildActivity(Activity.class).setup().get());
        // The colour text has spaces around it; the assertion expects them trimmed and the value
        // parsed as opaque ARGB 0xFFFF3366.
        new ColorUtils().setShapeBackgroundColor(button, " #FF3366 ");
        assertEquals(0xFFFF3366, ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
    }
}

/*
 * Lazily created singleton that shows toasts through one reused Toast and TextView, styled as a
 * rounded coloured bubble. init must run first: it builds the view, applies the default colours
 * and creates a handler on the main looper, and the show methods do nothing while that handler is
 * null. Every show variant posts a Runnable to the handler, which applies the requested colours
 * and then sets the text and duration, so callers may use any thread. getContext also gives other
 * classes an application context.
 */
package com.base.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.MyApplication;

public class ToastUtils {
    /**
     * ARGB value with 0xc0 alpha (about 75% opaque) over dark grey; a colour of 0 passed to
     * applyStyle selects these defaults.
     */
    private static final int DEFAULT_COLOR = 0xc0222222;
    private static final int DEFAULT_TEXT_COLOR = 0xffffffff;

    private static ToastUtils instance = null;
    private Toast toast = null;
    /**
     * Last applied colours, kept so that applyStyle touches the view only when a colour changes.
     */
    private int textColor = 0;
    private int backgroundColor = 0;
    private TextView textView = null;
    private Handler handler = null;
    private Context appContext = null;

    private ToastUtils() {
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
        textView = new TextView(context);
        final float scale = context.getResources().getDisplayMetrics().density;
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Converts 16 dp to pixels by hand; e.g. density 2.0 gives 32 px text and 16 px horizontal
        // and 8 px vertical padding.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * scale);
        int padding = (int) (8 * scale);
        textView.setPadding(padding, padding / 2, padding, padding / 2);

        // Reset to 0 so that both change checks in applyStyle fire and the defaults really reach
        // the view, even when init runs again.
        textColor = 0;
        backgroundColor = 0;
        applyStyle(DEFAULT_TEXT_COLOR, DEFAULT_COLOR);

        toast = new Toast(context);
        // Centred, with a 200 px vertical offset.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 200);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(textView);

        handler = new Handler(Looper.getMainLooper());
    }


    /**
     * A colour of 0 means the default, so fully transparent black cannot be requested. Text colour
     * is set before the background because the stroke takes the TextView's current text colour;
     * e.g. white text gives a white 0.5 dp border. The background is rebuilt only when its own
     * colour changes, so a change of text colour alone keeps the old stroke colour.
     */
    private void applyStyle(int textColor, int backgroundColor) {
        if (textColor == 0) {
            textColor = DEFAULT_TEXT_COLOR;
        }

        if (backgroundColor == 0) {
            backgroundColor = DEFAULT_COLOR;
        }

        if (this.textColor != textColor) {
            this.textColor = textColor;
            textView.setTextColor(this.textColor);
            textView.invalidate();
        }

        if (this.backgroundColor != backgroundColor) {
            this.backgroundColor = backgroundColor;
            final float scale = textView.getResources().getDisplayMetrics().density;
            int padding = (int) (8 * scale);
            textView.setPadding(padding, padding / 2, padding, padding / 2);

            GradientDrawable background = new GradientDrawable();
            background.setColor(this.backgroundColor);//背景颜色
            background.setStroke((int) (0.5 * scale),
                    textView.getTextColors().getDefaultColor());

            background.setCornerRadius(15 * scale);//圆角矩形Toast

            textView.setBackgroundDrawable(background);
            textView.invalidate();
        }
    }

    /**
     * Any mode other than LENGTH_LONG becomes LENGTH_SHORT. Because one Toast and one TextView are
     * reused, a new message replaces the text of a toast that is still showing.
     */
    private void showMessage(String msg, int showMode) {
        textView.setText(msg);
        if (showMode == Toast.LENGTH_LONG) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    private void showMessageRes(int msgResId, int showMode) {
        textView.setText(msgResId);

        if (showMode == Toast.LENGTH_LONG) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Always resets to white text on the default background, which undoes any colours left by a
     * styled call.
     */
    public void show(final String text, final int showMode) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    applyStyle(0xffffffff, DEFAULT_COLOR);
                    showMessage(text, showMode);
                }
            });
        }
    }

    public void showRes(final int msgId, final int showMode) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    applyStyle(0xffffffff, DEFAULT_COLOR);
                    showMessageRes(msgId, showMode);
                }
            });
        }
    }

    /**
     * @param shortTime True则LENGTH_SHORT，False则 LENGTH_LONG
     */
    public void show(final String text, final boolean shortTime) {
        show(text, shortTime ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
    }

    public void showRes(final int msgId, final boolean shortTime) {
        showRes(msgId, shortTime ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
    }

    /**
     * Colours of 0 fall back to the defaults; the style stays until the next show call applies
     * another.
     */
    public void showStyled(final String text, final boolean shortTime, final int textColor, final int backgroundColor) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    applyStyle(textColor, backgroundColor);
                    showMessage(text, shortTime ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
                }
            });
        }
    }

    public void showStyledRes(final int msgId, final boolean shortTime, final int textColor, final int backgroundColor) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    applyStyle(textColor, backgroundColor);
                    showMessageRes(msgId, shortTime ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
                }
            });
        }
    }

    public static ToastUtils getInstance() {
        if (instance == null) {
            instance = new ToastUtils();
        }
        return instance;
    }

    /**
     * Creates a main-looper handler if init has not done so, giving callers a way to post to the
     * UI thread early.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Falls back to MyApplication.getmContext() before init; saveLastPlay in SharedPreUtils relies
     * on this.
     */
    public Context getContext() {
        return appContext == null ? MyApplication.getmContext() : appContext;
    }
}

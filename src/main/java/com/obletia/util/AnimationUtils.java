package com.obletia.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides the reader's header and footer out of view and back in.
 */
public class AnimationUtils {

    public static void slideOutToTop(View view) {
        slide(view, 0, -1, View.GONE);
    }

    public static void slideOutToBottom(View view) {
        slide(view, 0, 1, View.GONE);
    }

    public static void slideInFromTop(View view) {
        slide(view, -1, 0, View.VISIBLE);
    }

    public static void slideInFromBottom(View view) {
        slide(view, 1, 0, View.VISIBLE);
    }

    // Moves the view by its own height; the visibility is set at once and the slide plays over it.
    private static void slide(View view, float fromY, float toY, int visibility) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(300);
        view.startAnimation(animation);
        view.setVisibility(visibility);
    }
}

// Stand-in for SimpleTooltip (io.github.douglasjunior.androidSimpleTooltip, not served by the Maven
// registry): shows a text bubble next to an anchor view in a PopupWindow, on the side given by the
// gravity, over a dimmed overlay unless the overlay is transparent, gently bobbing when animated.
// A tap anywhere dismisses it.
package io.github.douglasjunior.androidSimpleTooltip;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    private static final int OVERLAY_COLOR = 0x99000000;
    private static final int BUBBLE_COLOR = Color.rgb(60, 60, 60);

    private final Context context;
    private final View anchorView;
    private final CharSequence text;
    private final int gravity;
    private final boolean animated;
    private final boolean transparentOverlay;
    private PopupWindow popupWindow;
    private ObjectAnimator animator;

    private SimpleTooltip(Builder builder) {
        this.context = builder.context;
        this.anchorView = builder.anchorView;
        this.text = builder.text;
        this.gravity = builder.gravity;
        this.animated = builder.animated;
        this.transparentOverlay = builder.transparentOverlay;
    }

    /**
     * Shows the tooltip once the anchor has been laid out.
     */
    public void show() {
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                showNow();
            }
        });
    }

    /**
     * Private here, unlike the library's public dismiss(), so code holding a SimpleTooltip cannot
     * close it; only a tap on the overlay or the bubble does.
     */
    private void dismiss() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private void showNow() {
        if (anchorView.getWindowToken() == null) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        View root = anchorView.getRootView();
        int rootWidth = root.getWidth();
        int rootHeight = root.getHeight();
        int margin = (int) (4 * density);

        FrameLayout overlay = new FrameLayout(context);
        overlay.setBackgroundColor(transparentOverlay ? Color.TRANSPARENT : OVERLAY_COLOR);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The bubble is a bare rounded TextView with no arrow pointing at the anchor, whereas the
        // library draws an arrow unless told not to.
        TextView bubble = new TextView(context);
        bubble.setText(text);
        bubble.setTextColor(Color.WHITE);
        int padding = (int) (8 * density);
        bubble.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(BUBBLE_COLOR);
        background.setCornerRadius(6 * density);
        bubble.setBackground(background);
        bubble.setMaxWidth(Math.max(rootWidth - 2 * margin, padding * 4));
        bubble.measure(View.MeasureSpec.makeMeasureSpec(Math.max(rootWidth, 1), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(Math.max(rootHeight, 1), View.MeasureSpec.AT_MOST));
        int bubbleWidth = bubble.getMeasuredWidth();
        int bubbleHeight = bubble.getMeasuredHeight();

        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        int anchorX = location[0];
        int anchorY = location[1];
        int anchorWidth = anchorView.getWidth();
        int anchorHeight = anchorView.getHeight();

        int x;
        int y;
        switch (Gravity.getAbsoluteGravity(gravity, anchorView.getLayoutDirection()) & (Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.VERTICAL_GRAVITY_MASK)) {
            case Gravity.TOP:
                x = anchorX + (anchorWidth - bubbleWidth) / 2;
                y = anchorY - bubbleHeight - margin;
                break;
            case Gravity.BOTTOM:
                x = anchorX + (anchorWidth - bubbleWidth) / 2;
                y = anchorY + anchorHeight + margin;
                break;
            case Gravity.LEFT:
                x = anchorX - bubbleWidth - margin;
                y = anchorY + (anchorHeight - bubbleHeight) / 2;
                break;
            case Gravity.RIGHT:
                x = anchorX + anchorWidth + margin;
                y = anchorY + (anchorHeight - bubbleHeight) / 2;
                break;
            default:
                x = anchorX + (anchorWidth - bubbleWidth) / 2;
                y = anchorY + (anchorHeight - bubbleHeight) / 2;
                break;
        }
        x = Math.max(margin, Math.min(x, rootWidth - bubbleWidth - margin));
        y = Math.max(margin, Math.min(y, rootHeight - bubbleHeight - margin));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        overlay.addView(bubble, params);

        popupWindow = new PopupWindow(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(false);
        popupWindow.showAtLocation(root, Gravity.NO_GRAVITY, 0, 0);

        if (animated) {
            boolean vertical = (Gravity.getAbsoluteGravity(gravity, anchorView.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == 0;
            animator = ObjectAnimator.ofFloat(bubble, vertical ? "translationY" : "translationX", -margin, margin);
            animator.setDuration(800);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
        }
    }

    /**
     * This builder offers only five of the library builder's settings; its arrow, touch-dismiss
     * and listener options, among others, are absent.
     */
    public static class Builder {

        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private int gravity = Gravity.BOTTOM;
        private boolean animated = false;
        private boolean transparentOverlay = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        /**
         * When false, the screen around the tooltip is dimmed.
         */
        public Builder transparentOverlay(boolean transparentOverlay) {
            this.transparentOverlay = transparentOverlay;
            return this;
        }

        /**
         * Nothing is checked here: the library's build() throws when no anchor view was given,
         * while this stub builds anyway and show() then fails with a NullPointerException.
         */
        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}

/*
 * Turns a layout resource into a bitmap-backed drawable that shows an icon with a count badge.
 * buildCounterDrawable inflates the layout and fills in the first ImageView and the first TextView
 * that findView finds. It then measures, lays out and draws the view onto a bitmap, since a view
 * must be measured and laid out before it can draw.
 */
package utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Builds drawables from layouts.
 */
public class ViewManager {

    /**
     * Icon with a counter badge: inflates the layout, puts the icon in its ImageView and the count
     * in its TextView (hidden when the count is 0) and draws it into a drawable.
     */
    public static Drawable buildCounterDrawable(int count, int iconResId, Context context, int layoutResId) {
        // Inflated with no parent, so the view is sized only by its own content when measured
        // below.
        View view = LayoutInflater.from(context).inflate(layoutResId, null);

        // If the layout has no ImageView this is null and the icon step is skipped; the same holds
        // for the TextView.
        ImageView icon = findView(view, ImageView.class);
        if (icon != null) {
            icon.setImageResource(iconResId);
        }
        TextView counter = findView(view, TextView.class);
        if (counter != null) {
            // GONE, unlike INVISIBLE, takes no layout space, so a zero count leaves only the icon;
            // negative counts are still shown as text.
            if (count == 0) {
                counter.setVisibility(View.GONE);
            } else {
                counter.setVisibility(View.VISIBLE);
                counter.setText(String.valueOf(count));
            }
        }

        // UNSPECIFIED lets the parentless view take the size its content asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // createBitmap rejects a zero width or height, so an empty layout that measures 0x0 still
        // gives a 1x1 bitmap.
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        Resources resources = context.getResources();
        return new BitmapDrawable(resources, bitmap);
    }

    /**
     * Depth-first search that checks the root before its children, so the first match in layout
     * order wins; returns null when nothing matches.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findView(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * A bar with one Uninstall option, hidden until show places it at x, y and records the activity
 * and the item it acts on. Choosing Uninstall hides the bar and starts the system's delete request
 * for the item's package.
 */
package com.mirino.launcher.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirino.launcher.R;
import com.mirino.launcher.activity.HomeActivity;
import com.mirino.launcher.config.LauncherUtils;
import com.mirino.launcher.model.Item;

/**
 * The options of a long-pressed item, shown at a point: Uninstall asks the system to remove the
 * item's package.
 */
public class ItemOptionView extends LinearLayout {
    private HomeActivity activity;
    private Item item;

    public ItemOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(context.getColor(R.color.option_background));
        TextView uninstall = new TextView(context);
        int padding = LauncherUtils.dpToPx(12f);
        uninstall.setPadding(padding, padding, padding, padding);
        uninstall.setText(R.string.uninstall);
        uninstall.setTextColor(Color.WHITE);
        uninstall.setOnClickListener(view -> uninstall());
        addView(uninstall);
        // The bar starts hidden, so Uninstall can only be clicked after show has set the activity
        // and the item.
        setVisibility(GONE);
    }

    public void show(HomeActivity activity, int x, int y, Item item) {
        this.activity = activity;
        this.item = item;
        // setX and setY position the view in its parent's coordinates.
        setX(x);
        setY(y);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    private void uninstall() {
        hide();
        // the host removes the package; the removal broadcast then cleans the home screen
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + item._packageName));
        // Needed so the system's delete screen starts in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}

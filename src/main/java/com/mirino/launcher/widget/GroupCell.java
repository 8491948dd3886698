/*
 * A single-line white TextView that shows an item's icon, sized by the config, above its label;
 * the getters say where that icon is drawn inside the cell.
 */
package com.mirino.launcher.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.mirino.launcher.config.LauncherUtils;
import com.mirino.launcher.setup.SetupProvider;

/**
 * The cell of one item: its icon with its label below.
 */
public class GroupCell extends TextView {
    private final int iconSize;
    private Drawable icon;

    public GroupCell(Context context) {
        super(context);
        iconSize = SetupProvider.getConfig().getIconSize();
        setGravity(Gravity.CENTER_HORIZONTAL);
        setTextColor(Color.WHITE);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setTypeface(LauncherUtils.getRobotoCondensed(context));
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        // setCompoundDrawables draws a drawable at its own bounds, so the icon is first set to an
        // iconSize square; a null icon clears the top drawable.
        if (icon != null) icon.setBounds(0, 0, iconSize, iconSize);
        setCompoundDrawables(null, icon, null, null);
    }

    public Drawable getIcon() {
        return icon;
    }

    public float getIconSize() {
        return iconSize;
    }

    public float getDrawIconLeft() {
        // The icon is centered: in a cell 120 wide, a 48 icon starts at 36.
        return (getWidth() - iconSize) / 2f;
    }

    public float getDrawIconTop() {
        return getPaddingTop();
    }
}

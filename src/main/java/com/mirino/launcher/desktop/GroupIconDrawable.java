/*
 * Draws a folder's icon as a filled rounded square holding up to four member icons, two by two.
 * reset looks each member up in the app repository and keeps the first four that resolve to an app
 * with an icon. draw borrows those shared drawables, sets each to its quarter and then restores
 * its bounds. The size given to the constructor is both the initial bounds and the intrinsic size.
 */
package com.mirino.launcher.desktop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.mirino.launcher.model.App;
import com.mirino.launcher.model.Item;
import com.mirino.launcher.setup.SetupProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder's icon: up to four of its members' icons, two by two, on a rounded square.
 */
public class GroupIconDrawable extends Drawable {
    private final Item item;
    private final int iconSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Drawable> icons = new ArrayList<>();

    public GroupIconDrawable(Context context, Item item, int iconSize) {
        this.item = item;
        this.iconSize = iconSize;
        paint.setColor(Color.parseColor("#373A58"));
        setBounds(0, 0, iconSize, iconSize);
        reset();
    }

    /**
     * Reads the members' icons again, so the icon shows the folder as it is now.
     */
    public void reset() {
        icons.clear();
        for (Item member : item.getGroupItems()) {
            App app = SetupProvider.getAppRepository().findApp(member);
            // Members without an app or an icon are skipped, so a folder of five whose first
            // member is uninstalled still shows the other four; the loop goes on but adds nothing
            // past four.
            if (app != null && app.getIcon() != null && icons.size() < 4) icons.add(app.getIcon());
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float corner = bounds.width() / 5f;
        canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, corner, corner, paint);
        int gap = bounds.width() / 10;
        // With a width of 100, the gap is 10, each icon is (100 - 30) / 2 = 35 wide, and the
        // corner radius is 20.
        int size = (bounds.width() - 3 * gap) / 2;
        for (int i = 0; i < icons.size(); i++) {
            Drawable icon = icons.get(i);
            // the icons are shared with the app cells: draw with these bounds, then put theirs back
            Rect old = icon.copyBounds();
            int left = bounds.left + gap + (i % 2) * (size + gap);
            // Index i goes in column i % 2 and row i / 2; for i = 3 and a width of 100, left and
            // top are both 10 + 45 = 55, so the icon spans 55 to 90.
            int top = bounds.top + gap + (i / 2) * (size + gap);
            icon.setBounds(left, top, left + size, top + size);
            icon.draw(canvas);
            icon.setBounds(old);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return iconSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return iconSize;
    }

    @Override
    public void setAlpha(int alpha) {
        // The alpha and color filter reach only the background paint; the member icons draw with
        // their own settings.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

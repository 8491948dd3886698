/*
 * Draws a page indicator for a ViewPager and lets presses on it switch the desktop page.
 * setViewPager registers the view as a page-change listener; onPageScrolled stores the scroll
 * position and requests a redraw, and onDraw renders a row of dots in mode 0 or a sliding line
 * segment in mode 1. In dots mode onDraw also caches each dot's position and radius in dots, which
 * onTouchEvent reads to hit-test presses, so presses do nothing until at least one dots-mode draw
 * has run. Dot size is taken from the view height in onLayout.
 */
package com.mirino.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.mirino.launcher.activity.HomeActivity;
import com.mirino.launcher.config.LauncherUtils;

import java.util.ArrayList;

public final class PagerIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final String TAG = "com.mirino.launcher." + PagerIndicator.class.getSimpleName();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float spacing = LauncherUtils.dpToPx(4.0F);

    private float dotSize;

    private float positionOffset;
    private int position;
    private int mode = 0;

    private ViewPager viewPager;
    /**
     * Index of the dot whose grow or shrink cycle is running, or -1 when none; after a page change
     * it still holds the old index, which lets that dot shrink back.
     */
    private int animatingIndex = -1;
    /**
     * Scale of the current dot, grown by 0.05 per draw from 1 up to 1.5.
     */
    private float selectedScale = 1f;
    /**
     * Scale of the dot at animatingIndex while it shrinks from 1.5 back to 1.
     */
    private float shrinkScale = 1.5f;
    private int lastPosition;

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed so the framework calls onDraw for this view.
        setWillNotDraw(false);

        paint.setColor(Color.WHITE);
        // Stroke width only affects the line of mode 1; circles are drawn with the default fill
        // style.
        paint.setStrokeWidth(LauncherUtils.dpToPx(4.0F));
        paint.setAntiAlias(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.positionOffset = positionOffset;
        // Kept for line mode, which places its segment at position plus positionOffset.
        this.position = position;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null) {
            return;
        }
        final int count = viewPager.getAdapter().getCount();
        if (mode == 0) {
            // Dots mode: the current page's dot grows, the previously selected one shrinks back
            canvas.translate((getWidth() / 2) - ((count * (dotSize + (spacing * 2f))) / 2), 0);

            // A new current item restarts the grow animation from normal size.
            if (lastPosition != viewPager.getCurrentItem()) {
                selectedScale = 1f;
                lastPosition = viewPager.getCurrentItem();
            }


            // Each dot sits in a slot dotSize plus 2 * spacing wide, and the canvas was shifted to
            // center the whole row; with dotSize 20 and a spacing of 8 px, dot 2 is centered at 18
            // + 36 * 2 = 90.
            for (int i = 0; i < count; i++) {
                if (i == viewPager.getCurrentItem()) {
                    if (animatingIndex == -1) {
                        // Claims the animation slot only once the previous shrink has finished and
                        // reset it to -1.
                        animatingIndex = i;
                    }

                    // Passed through clampFloat with bounds 1 and 1.5, so the dot reaches full
                    // size after about ten redraws.
                    selectedScale = LauncherUtils.clampFloat(selectedScale + 0.05f, 1f, 1.5f);
                    // Reuses the cached entry if one exists, else appends, so the list grows to
                    // count entries on the first pass.
                    if (dots.size() > i) {
                        Dot dot = dots.get(i);
                        dot.centerX = ((dotSize / 2) + spacing) + ((dotSize + ((spacing) * 2)) * i);
                        dot.centerY = getHeight() / 2;
                        dot.radius = (selectedScale * dotSize) / 2;


                        dots.set(i, dot);
                    } else {
                        Dot dot = new Dot();
                        dot.centerX = ((dotSize / 2) + spacing) + ((dotSize + ((spacing) * 2)) * i);
                        dot.centerY = getHeight() / 2;
                        dot.radius = (selectedScale * dotSize) / 2;


                        dots.add(dot);
                    }
                    canvas.drawCircle(dots.get(i).centerX,
                            dots.get(i).centerY,
                            dots.get(i).radius, paint);
                    // Keeps asking for frames until the dot is fully grown.
                    if (selectedScale != 1.5f) {
                        invalidate();
                        continue;
                    }

                } else if (i == viewPager.getCurrentItem() || i != animatingIndex) {
                    // Dots that are neither current nor shrinking are drawn at base size.
                    if (dots.size() > i) {
                        Dot dot = dots.get(i);
                        dot.centerX = ((dotSize / 2) + spacing) + ((dotSize + ((spacing) * 2)) * i);
                        dot.centerY = getHeight() / 2;
                        dot.radius = dotSize / 2;

                        dots.set(i, dot);
                    } else {
                        Dot dot = new Dot();
                        dot.centerX = ((dotSize / 2) + spacing) + ((dotSize + ((spacing) * 2)) * i);
                        dot.centerY = getHeight() / 2;
                        dot.radius = dotSize / 2;

                        dots.add(dot);
                    }
                    canvas.drawCircle(((dotSize / 2) + spacing) + ((dotSize + ((spacing) * 2)) * i), getHeight() / 2, dotSize / 2, paint);
                    continue;
                } else {
                    // Only the previously selected dot reaches this branch; it loses 0.05 per draw
                    // down to 1.
                    shrinkScale = LauncherUtils.clampFloat(shrinkScale - 0.05f, 1f, 1.5f);

                    if (dots.size() > i) {
                        Dot dot = dots.get(i);
                        dot.centerX = ((dotSize / 2) + spacing) + ((dotSize + ((spacing) * 2)) * i);
                        dot.centerY = getHeight() / 2;
                        dot.radius = (shrinkScale * dotSize) / 2;


                        dots.set(i, dot);
                    } else {
                        Dot dot = new Dot();
                        dot.centerX = ((dotSize / 2) + spacing) + ((dotSize + ((spacing) * 2)) * i);
                        dot.centerY = getHeight() / 2;
                        dot.radius = (shrinkScale * dotSize) / 2;


                        dots.add(dot);
                    }
                    canvas.drawCircle(dots.get(i).centerX,
                            dots.get(i).centerY,
                            (shrinkScale * dotSize) / 2, paint);
                    // A finished shrink resets the state so the next draw assigns the current dot
                    // to animatingIndex.
                    if (shrinkScale == 1f) {
                        shrinkScale = 1.5f;
                        animatingIndex = -1;
                    } else {
                        invalidate();
                    }
                }
            }
        } else if (mode == 1 && count > 0) {
            // Line mode: a segment that follows the scroll position
            float indicatorSize = getWidth() / count;
            // With a width of 1080 and 5 pages the segment is 216 wide; at position 1 and offset
            // 0.5 it runs from 324 to 540.
            float offsetX = (position + positionOffset) * indicatorSize;
            canvas.drawLine(offsetX, getHeight() / 2, offsetX + indicatorSize, getHeight() / 2, paint);

            // Redraws until the scroll settles on a page.
            if (positionOffset != 0f) {
                invalidate();
            }

        }
    }

    private static class Dot {
        float centerX = 0;
        float centerY = 0;
        float radius = 0;
    }

    /**
     * Dot centers are stored in the shifted canvas coordinates used by onDraw, not in view
     * coordinates.
     */
    ArrayList<Dot> dots = new ArrayList<>();

    /**
     * dotSize is set to half the height, so the fully grown dot spans three quarters of it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // calculate dimensions
        dotSize = getHeight() / 2;
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int x = (int) event.getX();
        event.getY();
        if(viewPager == null){
          return super.onTouchEvent(event);
        }
        int count = viewPager.getAdapter().getCount();
        float width = count * (dotSize + (spacing * 2));
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            for (int i = 0 ; i < dots.size() ; i++){

                // Adds the same centering offset onDraw applied, turning the cached center into a
                // view x coordinate; only x is tested, across one radius either side.
                float leftX = (dots.get(i).centerX+((getWidth() / 2) - (width / 2f)));
                float rightX = leftX+(dots.get(i).radius);
                leftX -= dots.get(i).radius;
                if(x < rightX && x > leftX){
                    Log.d(TAG, "point is inside " + i );
                    // Switches the desktop pager directly; the indicator then updates through
                    // onPageScrolled.
                    HomeActivity.holder.getActivity().getDesktop().setCurrentItem(i);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 0 selects dots and 1 the line; other values make onDraw draw nothing.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public final void setViewPager(ViewPager pager) {
        // Passing null detaches from the bound pager; a non-null pager gets this view added as a
        // listener in place of the bound one.
        if (pager == null && this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
            this.viewPager = null;
        } else {
            if (this.viewPager != null) this.viewPager.removeOnPageChangeListener(this);
            this.viewPager = pager;
            if (viewPager != null) {
                this.viewPager.addOnPageChangeListener(this);
            }
        }
        invalidate();
    }
}

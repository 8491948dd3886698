/*
 * A ViewPager of CellContainer pages that also serves as the DragHandler for moving items. The
 * constructor installs an adapter over the pages list and a drag listener, then calls loadPages,
 * which builds one page per stored page list and sets ready. Dropping a dragged Item places it on
 * the current page and stores it through SetupProvider's API with the current page index. Every
 * change to the pages list is followed by pagesChanged so the pager and the indicator pick it up.
 */
package com.mirino.launcher.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mirino.launcher.config.ItemSource;
import com.mirino.launcher.config.LauncherConfig;
import com.mirino.launcher.config.LauncherUtils;
import com.mirino.launcher.desktop.DragHandler;
import com.mirino.launcher.desktop.GroupIconDrawable;
import com.mirino.launcher.desktop.ItemViewFactory;
import com.mirino.launcher.home.ItemContainer;
import com.mirino.launcher.model.Item;
import com.mirino.launcher.setup.SetupProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The desktop: one CellContainer page per stored page, in a pager. Stored cells are landscape
 * ones; on the portrait layout they are converted to the page grid as the callers do.
 */
public class Desktop extends ViewPager implements DragHandler {
    public boolean ready;
    private final List<CellContainer> pages = new ArrayList<>();
    private boolean inEditMode;
    private PagerIndicator pageIndicator;

    public Desktop(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The page view is itself the adapter's key, so isViewFromObject compares by
                // identity.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE tells the pager that a removed page is gone, so
                // notifyDataSetChanged detaches it; the remaining pages report their current
                // index.
                return pages.contains(object) ? pages.indexOf(object) : POSITION_NONE;
            }
        });
        setOnDragListener((view, event) -> {
            // The start of a drag turns on edit mode, and returning true for it keeps this view
            // getting the rest of the drag's events, including the drop.
            if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
                inEditMode = true;
            } else if (event.getAction() == DragEvent.ACTION_DROP) {
                // Only a drag whose local state is an Item, as ItemMover starts it, can drop here;
                // when drop returns false for a full page, the drop is reported as not handled.
                return event.getLocalState() instanceof Item && drop((Item) event.getLocalState(), event.getX(), event.getY());
            }
            return true;
        });
        loadPages();
    }

    private void loadPages() {
        for (List<Item> pageItems : SetupProvider.getApi().getPagedItems()) {
            CellContainer page = newPage();
            for (Item item : pageItems) {
                // an item whose app is not installed (or hidden) is not drawn
                if (item.getType() == Item.Type.GROUP || SetupProvider.getAppRepository().findApp(item) != null) {
                    addItemToGrid(page, item, gridX(item), gridY(item));
                }
            }
        }
        // An empty store still leaves one page, so getCurrentPage has a page after loading.
        if (pages.isEmpty()) newPage();
        pagesChanged();
        ready = true;
    }

    private static int gridX(Item item) {
        if (LauncherUtils.isTabletLayout()) return item._x;
        return item._x % LauncherConfig.create().getColumnCount();
    }

    private static int gridY(Item item) {
        if (LauncherUtils.isTabletLayout()) return item._y;
        // With 4 portrait columns and 6 landscape ones, an item at _x = 5, _y = 1 goes to x = 5 %
        // 4 = 1 and y = 1 * 6 / 4 + 5 / 4 = 1 + 1 = 2.
        return item._y * LauncherConfig.create().getColumnCountLandscape() / LauncherConfig.create().getColumnCount()
                + item._x / LauncherConfig.create().getColumnCount();
    }

    private CellContainer newPage() {
        CellContainer page = new CellContainer(getContext());
        LauncherConfig config = SetupProvider.getConfig();
        // The config's landscape column count is passed as the grid's row count.
        page.setGridSize(config.getColumnCount(), config.getColumnCountLandscape());
        // a click on the page ends the edit mode that a drag started
        page.setOnClickListener(view -> inEditMode = false);
        pages.add(page);
        return page;
    }

    private void pagesChanged() {
        getAdapter().notifyDataSetChanged();
        if (pageIndicator != null) pageIndicator.invalidate();
    }

    public void addItemToGrid(CellContainer page, Item item, int x, int y) {
        // Each desktop item fills one cell, shows its label and launches with no callback, so its
        // launch grows from the cell.
        page.addViewToGrid(ItemViewFactory.createItemView(getContext(), this, ItemSource.DESKTOP, item, null, true), x, y, 1, 1);
    }

    /**
     * The view at the cell, on whichever page holds it, that shows this item (the same id); null
     * when no page does.
     */
    public View getItemView(Item item, Point cell) {
        for (CellContainer page : pages) {
            View view = page.getViewAt(cell);
            // Ids are compared with equals, so a different Item object with the same id still
            // matches; the first page with a match wins.
            if (view != null && view.getTag() instanceof Item && item.getId().equals(((Item) view.getTag()).getId())) return view;
        }
        return null;
    }

    /**
     * Drops a dragged item on the current page: in the cell under the point when free, else in
     * the page's first free cell; its place is stored.
     */
    private boolean drop(Item item, float x, float y) {
        CellContainer page = getCurrentPage();
        Point cell = page.cellAt(x, y);
        // If the cell is taken, the page's first free cell in row order is used instead; if no
        // cell is free, the drop fails and nothing is stored.
        if (page.getViewAt(cell) != null) cell = page.findFreeSpace();
        if (cell == null) return false;
        item.setX(cell.x);
        item.setY(cell.y);
        addItemView(item, cell.x, cell.y);
        // The item's x and y are set before this write, so the stored place is the cell it was
        // added at.
        SetupProvider.getApi().upsertItem(item, getCurrentItem(), ItemContainer.Desktop);
        return true;
    }

    public List<CellContainer> getPages() {
        return pages;
    }

    public CellContainer getCurrentPage() {
        return pages.isEmpty() ? null : pages.get(getCurrentItem());
    }

    /**
     * Appends an empty page and turns to it.
     */
    public void addPage(boolean smoothScroll) {
        newPage();
        pagesChanged();
        setCurrentItem(pages.size() - 1, smoothScroll);
    }

    public void removePage(int page) {
        // Takes an index into pages; pagesChanged then lets the pager detach that page.
        pages.remove(page);
        pagesChanged();
    }

    /**
     * Adds the item's view at its x and y, which are cells of the page's grid.
     */
    public void addItemToPage(Item item, int page) {
        addItemToGrid(pages.get(page), item, item.getX(), item.getY());
    }

    @Override
    public void addItemView(Item item, int x, int y) {
        addItemToGrid(getCurrentPage(), item, x, y);
    }

    @Override
    public void removeItemView(View view, boolean animate) {
        // A view with no ViewGroup parent, such as one already removed, is ignored.
        if (view == null || !(view.getParent() instanceof ViewGroup)) return;
        ViewGroup page = (ViewGroup) view.getParent();
        if (animate) {
            // The view shrinks to scale zero before it leaves its page; the animation takes ten
            // milliseconds per grid row in the config.
            view.animate().scaleX(0f).scaleY(0f).setDuration(SetupProvider.getConfig().getGridRows() * 10)
                    .withEndAction(() -> page.removeView(view));
        } else {
            page.removeView(view);
        }
    }

    /**
     * Redraws every cell; folder icons read their members again.
     */
    public void refresh() {
        for (CellContainer page : pages) {
            for (int i = 0; i < page.getChildCount(); i++) {
                View cell = page.getChildAt(i);
                if (cell instanceof GroupCell && ((GroupCell) cell).getIcon() instanceof GroupIconDrawable) {
                    ((GroupIconDrawable) ((GroupCell) cell).getIcon()).reset();
                }
                cell.invalidate();
            }
        }
    }

    public boolean getInEditMode() {
        return inEditMode;
    }

    public void setPageIndicator(PagerIndicator pageIndicator) {
        this.pageIndicator = pageIndicator;
        // Gives this pager to the indicator so it can follow the pages; pagesChanged redraws the
        // indicator after each page change.
        pageIndicator.setViewPager(this);
    }
}

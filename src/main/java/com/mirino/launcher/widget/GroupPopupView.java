/*
 * Shows a folder's apps in an overlay popup: a card holding a fixed grid of app views, opened with
 * a circular reveal and closed with a reverse reveal. show() fills the grid from the folder item's
 * group list and drops apps that can no longer be found or are hidden, deleting them from the
 * store. It then sizes and centres the card and starts the reveal. dismiss() runs the reveal
 * backwards and clears the grid once that animation ends. Long-pressing an app and then moving it
 * pulls the app out of the folder into a drag and closes the popup; moveItemsToDesktop then
 * redraws the folder's desktop view, replacing a one-app folder by that app. The `showing` flag
 * and the animator field gate the calls, so a second show, or a dismiss during a running
 * animation, is ignored.
 */
package com.mirino.launcher.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.mirino.launcher.R;
import com.mirino.launcher.activity.FolderActions;
import com.mirino.launcher.activity.HomeActivity;
import com.mirino.launcher.config.ItemMover;
import com.mirino.launcher.config.ItemSource;
import com.mirino.launcher.config.LauncherConfig;
import com.mirino.launcher.config.LauncherUtils;
import com.mirino.launcher.desktop.DragHandler;
import com.mirino.launcher.desktop.GroupIconDrawable;
import com.mirino.launcher.desktop.ItemViewFactory;
import com.mirino.launcher.home.ItemContainer;
import com.mirino.launcher.home.ItemState;
import com.mirino.launcher.model.App;
import com.mirino.launcher.model.Item;
import com.mirino.launcher.setup.SetupProvider;

import java.util.ArrayList;
import java.util.List;

public class GroupPopupView extends FrameLayout {
    /**
     * Set true at the start of show() and set false only in the close animation's end callback, so
     * it stays true for the whole close animation.
     */
    private boolean showing;
    /**
     * Grid inside the card, refilled on each show() and emptied when the close animation ends.
     */
    private CellContainer cells;
    private TextView labelView;
    private CardView cardContainer;
    /**
     * revealX and revealY are the centre of both the opening and the closing circle, in the card's
     * own coordinates.
     */
    private int revealX;
    private int revealY;
    /**
     * Set by a long press on an app and cleared on each new touch down; a move event starts a drag
     * only while it is true, so a plain swipe across an icon does not pull the app out.
     */
    private boolean dragActive = false;
    private Item folderItem;
    /**
     * Assigned in show() to reset the folder's desktop icon drawable; a tap outside the card calls
     * it, and so does the end of the close animation.
     */
    private PopupWindow.OnDismissListener dismissListener;
    /**
     * Holds the latest reveal; dismiss() checks isRunning on it, so a close requested while the
     * opening reveal still runs is dropped.
     */
    private Animator animator;


    public GroupPopupView(Context context) {
        super(context);
        setup(context);
    }

    public GroupPopupView(Context context, AttributeSet attr) {
        super(context, attr);
        setup(context);
    }

    /**
     * In the layout editor preview this returns at once and leaves every view field null.
     */
    private void setup(Context context) {
        if (isInEditMode()) return;
        cardContainer = (CardView) LayoutInflater.from(getContext()).inflate(R.layout.view_group_popup, this, false);

        int bgColor = SetupProvider.getConfig().getBackgroundColor(context);
        cardContainer.setCardBackgroundColor(bgColor);

        GradientDrawable gradientDrawable = new GradientDrawable();
        // The colour resources are looked up by a name built from the OEM id; getIdentifier
        // returns 0 when no such resource exists.
        int idColor = context.getResources().getIdentifier("group_background_color_" + LauncherUtils.getOem(context),
                "color", context.getPackageName());
        int idColorStroke = context.getResources().getIdentifier("group_background_stroke_" + LauncherUtils.getOem(context),
                "color", context.getPackageName());
        int stroke = 0;
        // If either resource of the pair is missing, both fill and stroke fall back to the
        // built-in colours, so the two always come from the same source.
        if (idColor == 0 || idColorStroke == 0) {
            gradientDrawable.setColor(Color.parseColor("#E61B1E38"));
            stroke = Color.parseColor("#373A58");
        } else {
            gradientDrawable.setColor(context.getColor(idColor));
            stroke = context.getColor(idColorStroke);
        }
        gradientDrawable.setStroke(2, stroke);
        cardContainer.setBackground(gradientDrawable);
        cells = cardContainer.findViewById(R.id.group);
        bringToFront();
        // Taps on the root view outside the card land here. onDismiss runs at once, and runs again
        // at the end of the close animation if one starts.
        setOnClickListener((view) -> {
            if (dismissListener != null) dismissListener.onDismiss();
            dismiss();
        });

        // Both the card and the root start invisible; show() checks the root's visibility to
        // refuse a second open.
        addView(cardContainer);
        cardContainer.setVisibility(View.INVISIBLE);
        setVisibility(View.INVISIBLE);


        labelView = cardContainer.findViewById(R.id.group_popup_label);


        // Tapping the folder title opens the item editor for the folder that is currently shown.
        labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FolderActions.ItemEditor itemEditor = new FolderActions.ItemEditor(HomeActivity.holder.getActivity());
                itemEditor.editItem(folderItem);
            }
        });


        // Margins scale with the screen ratio; for example, a ratio of 1.5 gives a top margin of
        // 37 px and a left margin of 45 px.
        ViewGroup.MarginLayoutParams marginLayoutParamsLabel = (ViewGroup.MarginLayoutParams) labelView.getLayoutParams();
        marginLayoutParamsLabel.topMargin = (int) (LauncherUtils.getScreenRatio() * 25);
        marginLayoutParamsLabel.leftMargin = (int) (LauncherUtils.getScreenRatio() * 30);


        // Both blocks get the same layout params object of the grid, so its bottom, left and right
        // margins all end up set on it.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) cells.getLayoutParams();
        marginLayoutParams.bottomMargin = (int) (LauncherUtils.getScreenRatio() * 25);


        ViewGroup.MarginLayoutParams marginLayoutParamsCell = (ViewGroup.MarginLayoutParams) cells.getLayoutParams();
        marginLayoutParamsCell.leftMargin = (int) (LauncherUtils.getScreenRatio() * 45);
        marginLayoutParamsCell.rightMargin = (int) (LauncherUtils.getScreenRatio() * 45);

    }

    /**
     * Removes the app from the folder's list, deletes it from the store, saves the folder and
     * redraws the folder's desktop icon. show() uses this for apps that no longer resolve or are
     * hidden.
     */
    private void removeFromGroup(Context context, Item item, Item removeditem, GroupCell view) {

        item.getGroupItems().remove(removeditem);
        HomeActivity.itemStore.deleteItem(removeditem, false);
        HomeActivity.itemStore.saveItem(item);
        ((GroupCell) view).setIcon(new GroupIconDrawable(
                context, item,
                SetupProvider.getConfig().getIconSize()
        ));
    }

    /**
     * Works like removeFromGroup, but keeps the app in the store as a Visible item instead of
     * deleting it; this is used when the app is dragged out.
     */
    private void removeFromGroupVisible(Context context, Item item, Item removeditem, GroupCell view) {

        item.getGroupItems().remove(removeditem);

        HomeActivity.itemStore.updateItemState(removeditem, ItemState.Visible);

        HomeActivity.itemStore.saveItem(item);
        ((GroupCell) view).setIcon(new GroupIconDrawable(
                context, item,
                SetupProvider.getConfig().getIconSize()
        ));
    }

    /**
     * The circle grows from half an icon's size to the card's larger side while the grid fades in
     * from alpha 0 over the same time.
     */
    private void startRevealAnimation() {

        cells.setAlpha(0f); // start invisible
        int finalRadius = Math.max(
                cardContainer.getWidth(),
                cardContainer.getHeight()
        );
        int initialRadius = LauncherUtils.dpToPx(
                SetupProvider.getConfig().getIconSize() / 2f);

        // The duration is 10 ms per grid row; for example, 5 rows give 50 ms.
        long duration = SetupProvider.getConfig().getGridRows() * 10;

        animator = ViewAnimationUtils.createCircularReveal(
                cardContainer,
                revealX,
                revealY,
                initialRadius,
                finalRadius
        );

        animator.setStartDelay(0);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        animator.start();
        LauncherUtils.fadeIn(duration, cells);
    }

    /**
     * Does nothing if the popup is not showing or the previous reveal is still running; in that
     * case `showing` stays true.
     */
    public void dismiss() {
        if (!showing) {
            return;
        }
        if (animator != null && !animator.isRunning()) {
            long duration = SetupProvider.getConfig().getGridRows() * 10;
            LauncherUtils.fadeOut(duration, cells);
            int initialRadius = LauncherUtils.dpToPx(
                    SetupProvider.getConfig().getIconSize() / 2);
            int finalRadius = Math.max(cardContainer.getWidth(), cardContainer.getHeight());
            animator = ViewAnimationUtils.createCircularReveal(cardContainer, revealX, revealY, finalRadius, initialRadius);
            // The delay lets the icons fade about halfway before the circle shrinks; for example,
            // 50 ms gives a delay of 26 ms.
            animator.setStartDelay((duration / 2) + 1);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(duration);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After these steps both visibility and the flag are reset, so a later show()
                    // passes its guard again.
                    cardContainer.setVisibility(View.INVISIBLE);
                    showing = false;
                    if (dismissListener != null) dismissListener.onDismiss();
                    cells.removeAllViews();
                    setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        }
    }

    /**
     * Removes the folder's view and adds a view back. With one app left, that app takes the
     * folder's cell on the current page and the folder is deleted. Otherwise the folder itself is
     * re-added at its cell. If the single app is no longer found, nothing is changed.
     */
    public void moveItemsToDesktop(DragHandler dragHandler, Item item, View view) {


        if (item.getGroupItems().size() == 1) {

            // A folder with a single remaining app is replaced by that app on the desktop
            App appCheck = SetupProvider.getAppRepository().findApp(item.getGroupItems().get(0));
            if (appCheck != null) {

                Item itemFM = HomeActivity.itemStore.getItem(item.getGroupItems().get(0).getId());
                itemFM.setX(item.getX());
                itemFM.setY(item.getY());
                itemFM._location = ItemContainer.Desktop;

                HomeActivity.itemStore.saveItem(itemFM);
                // The placement is stored with the desktop page that is currently displayed, not
                // the page the folder was saved on.
                HomeActivity.itemStore.updateItemPlacement(itemFM, ItemState.Visible, ItemContainer.Desktop.ordinal(), HomeActivity.activeInstance.getDesktop().getCurrentItem());
                HomeActivity.itemStore.updateItemState(itemFM, ItemState.Visible);
                HomeActivity.itemStore.deleteItem(item, false);

                dragHandler.removeItemView(view, false);

                int itemX = 0;
                int itemY = 0;

                // On tablets the stored coordinates are used as they are. Otherwise a column and
                // row are derived with integer division; for example, with 4 columns, 6 landscape
                // columns, _x=5 and _y=2, this gives column 1 and row 2*6/4 + 5/4 = 4.
                if (LauncherUtils.isTabletLayout()) {

                    itemX = itemFM.getX();
                    itemY = itemFM.getY();

                } else {

                    itemX = itemFM._x % LauncherConfig.create().getColumnCount();
                    itemY = (itemFM._y * LauncherConfig.create().getColumnCountLandscape() / LauncherConfig.create().getColumnCount()) + itemFM._x / LauncherConfig.create().getColumnCount();

                }

                dragHandler.addItemView(itemFM, itemX, itemY);
            }

        } else {

            dragHandler.removeItemView(view, false);

            int itemX = 0;
            int itemY = 0;

            if (LauncherUtils.isTabletLayout()) {

                itemX = item.getX();
                itemY = item.getY();

            } else {

                // This uses the same conversion as the single-app branch, applied to the folder's
                // own coordinates.
                itemX = item._x % LauncherConfig.create().getColumnCount();
                itemY = (item._y * LauncherConfig.create().getColumnCountLandscape() / LauncherConfig.create().getColumnCount()) + item._x / LauncherConfig.create().getColumnCount();

            }

            dragHandler.addItemView(item, itemX, itemY);

        }
    }

    public void setLabel(String label) {

        // Before setup, or in the editor preview, labelView is null and the call has no effect.
        if (labelView != null) labelView.setText(label);
    }

    /**
     * Returns false with no change if the popup is already showing or visible; otherwise it builds
     * and opens the popup and returns true.
     */
    public boolean show(Item item, View view, DragHandler dragHandler) {
        if (showing || getVisibility() == View.VISIBLE) {
            return false;
        }
        showing = true;
        String itemLabel = item.getLabel();
        folderItem = item;
        if (itemLabel.isEmpty()) {
            labelView.setText(getContext().getString(R.string.unnamed_folder));
        } else {
            labelView.setText(itemLabel);
        }
        labelView.setTextColor(Color.WHITE);
        Context context = view.getContext();
        labelView.setTypeface(LauncherUtils.getRobotoCondensed(context));

        if (LauncherUtils.isTabletLayout()) {

            // Text size in sp scales with the screen width against a 1920 (tablet) or 1080
            // reference width and 240 dpi; for example, a phone 1080 px wide at 480 dpi gets
            // 1080*25/1080*240/480 = 12.5.
            labelView.setTextSize(HomeActivity.screenWidth * 20 / 1920f * 240 / LauncherUtils.getSystemDpi());

        } else {

            labelView.setTextSize(HomeActivity.screenWidth * 25 / 1080f * 240 / LauncherUtils.getSystemDpi());

        }


        // The grid is always 6 by 2, so at most the first 12 group items are placed. The index is
        // gridX + gridY*6, so cell (2,1) shows item 8.
        int[] grid = GridSizes.gridFor(item.getGroupItems().size());
        cells.setGridSize(grid[0], grid[1]);
        int icon_size = LauncherUtils.dpToPx(SetupProvider.getConfig().getIconSize());
        int GroupSpacingWidth = LauncherUtils.dpToPx(15f);
        int GroupSpacingHeight = LauncherUtils.dpToPx(15f);
        boolean isRefreshRequire = false;
        // A copy, so apps removed from the folder below do not shift the later ones to cells
        // already visited.
        List<Item> groupItems = new ArrayList<>(item.getGroupItems());
        for (int gridX = 0; gridX < grid[0]; gridX++) {
            for (int gridY = 0; gridY < grid[1]; gridY++) {
                // Cells past the end of the list stay empty.
                if (((gridX + (gridY * grid[0])) <= groupItems.size() - 1)) {
                    Item groupItem = groupItems.get(gridX + (gridY * grid[0]));
                    if (groupItem != null) {
                        final Item itemFM = groupItem;
                        App appCheck = SetupProvider.getAppRepository().findApp(itemFM);
                        // Apps missing from the repository, or whose component is in the hidden
                        // set, are not shown and are deleted from the folder.
                        if (appCheck != null && !LauncherConfig.create().getHiddenPackages(context).contains(appCheck.getComponentName())) {
                            View itemView = ItemViewFactory.createItemView(getContext(), dragHandler, ItemSource.DESKTOP, itemFM, null, true);

                            // Returning false leaves the event to the view's own click and
                            // long-click handling.
                            itemView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {

                                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {

                                        dragActive = false;
                                    }
                                    if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {

                                        if (dragActive) {
                                            // This order keeps the app as a Visible item, starts
                                            // the drag, closes the popup, then redraws the folder
                                            // for its new app count.
                                            removeFromGroupVisible(context, item, itemFM, (GroupCell) view);
                                            ItemMover.startDrag(itemView, itemFM, ItemSource.DESKTOP, dragHandler, true, item, view);
                                            dismiss();
                                            moveItemsToDesktop(dragHandler, item, view);
                                        }
                                    }
                                    return false;
                                }
                            });

                            // dragActive is set even in compact mode, where returning false skips
                            // the options menu. Otherwise the menu is placed at the icon's
                            // lower-right corner, offset by the card's position.
                            itemView.setOnLongClickListener(view1 -> {
                                dragActive = true;
                                if (SetupProvider.getConfig().isCompactMode()) {
                                    return false;
                                }

                                HomeActivity.activeInstance.getItemOptionView().show(HomeActivity.activeInstance,
                                        (int) (cardContainer.getX() + view1.getWidth() + view1.getX()),
                                        (int) (cardContainer.getY() + view1.getHeight() + view1.getY()), itemFM);

                                return true;
                            });
                            // After the click animation the popup starts closing and the root is
                            // hidden at once. Two package names are started through their own
                            // service helpers; every other app gets an explicit launcher intent,
                            // so its item intent must carry a component.
                            itemView.setOnClickListener((view1) -> {
                                LauncherUtils.animateClick(itemView, () -> {
                                    dismiss();
                                    setVisibility(View.INVISIBLE);
                                    if (itemFM._packageName.equals("com.mirino.bsxlauncher")) {
                                        LauncherUtils.startBsxService(context);
                                    } else if (itemFM._packageName.equals("com.android.chrome")) {
                                        LauncherUtils.startChromeService(context,
                                                itemFM.getIntent().getComponent().getPackageName(), itemFM.getIntent().getComponent().getClassName());
                                    } else {
                                        Intent intent = LauncherUtils.buildLauncherIntent
                                                (itemFM.getIntent().getComponent().getPackageName(),
                                                        itemFM.getIntent().getComponent().getClassName());
                                        itemView.getContext().startActivity(intent);
                                    }
                                });
                            });
                            // Each app takes exactly one grid cell.
                            cells.addViewToGrid(itemView, gridX, gridY, 1, 1);
                        } else {
                            removeFromGroup(context, item, itemFM, (GroupCell) view);
                            // Recorded so the folder's desktop view is rebuilt after the popup
                            // opens.
                            isRefreshRequire = true;
                        }
                    }
                }
            }
        }
        // The listener resets the folder's icon drawable; the view passed to show() must be a
        // GroupCell for the cast.
        this.dismissListener = () -> {
            GroupCell groupCell = (GroupCell) view;
            if (groupCell.getIcon() != null) {
                ((GroupIconDrawable) groupCell.getIcon()).reset();
            }
        };
        // This is the screen width over the reference width; for example, 1440 px on a phone gives
        // 1440/1080 = 1.333.
        float marginRatio = 1;
        if (LauncherUtils.isTabletLayout()) {

            marginRatio = HomeActivity.screenWidth / 1920f;

        } else {

            marginRatio = HomeActivity.screenWidth / 1080f;

        }
        // Both branches use the same width formula: eight 15 dp spacings plus left and right
        // padding, scaled by scale160 and marginRatio, plus 6 icon widths, plus screenRatio*50.
        // For example, a 144 px icon contributes 864 px.
        if (LauncherUtils.isTabletLayout()) {

            cardContainer.getLayoutParams().width =
                    (int) (((GroupSpacingWidth * 8) * LauncherUtils.getScale160() * marginRatio) + (cardContainer.getContentPaddingLeft() * LauncherUtils.getScale160() * marginRatio) + (cardContainer.getContentPaddingRight() * LauncherUtils.getScale160() * marginRatio) + (grid[0] * icon_size));
            cardContainer.getLayoutParams().width = (int) (cardContainer.getLayoutParams().width + (LauncherUtils.getScreenRatio() * 50));

        } else {

            cardContainer.getLayoutParams().width =
                    (int) (((GroupSpacingWidth * 8) * LauncherUtils.getScale160() * marginRatio) + (cardContainer.getContentPaddingLeft() * LauncherUtils.getScale160() * marginRatio) + (cardContainer.getContentPaddingRight() * LauncherUtils.getScale160() * marginRatio) + (grid[0] * icon_size));
            cardContainer.getLayoutParams().width = (int) (cardContainer.getLayoutParams().width + (LauncherUtils.getScreenRatio() * 50));

        }


        // The height adds a scaled 30 dp title band, two rows of icon size plus SPACING, and
        // screenRatio*100. Tablets use eight spacings, while phones use two spacings plus
        // 100*marginRatio. For example, a 144 px icon gives 2*(144+12) = 312 px for the rows.
        if (LauncherUtils.isTabletLayout()) {

            cardContainer.getLayoutParams().height =
                    (int) (((GroupSpacingHeight * 8) * LauncherUtils.getScale160() * marginRatio) + (cardContainer.getContentPaddingTop() * LauncherUtils.getScale160() * marginRatio) + (cardContainer.getContentPaddingBottom() * LauncherUtils.getScale160() * marginRatio) + LauncherUtils.dpToPx(30f) * LauncherUtils.getScale160() * marginRatio + (((icon_size + GridSizes.SPACING) * grid[1])));
            cardContainer.getLayoutParams().height = (int) (cardContainer.getLayoutParams().height + (LauncherUtils.getScreenRatio() * 100));

        } else {

            cardContainer.getLayoutParams().height =
                    (int) ((int) (((GroupSpacingHeight * 2) * LauncherUtils.getScale160() * marginRatio) + (cardContainer.getContentPaddingTop() * LauncherUtils.getScale160() * marginRatio) + (cardContainer.getContentPaddingBottom() * LauncherUtils.getScale160() * marginRatio) + LauncherUtils.dpToPx(30f) * LauncherUtils.getScale160() * marginRatio + (((icon_size + GridSizes.SPACING) * grid[1]))) + 100f * marginRatio);
            cardContainer.getLayoutParams().height = (int) (cardContainer.getLayoutParams().height + (LauncherUtils.getScreenRatio() * 100));

        }


        // Centres the card using the long screen side for x and the short side for y.
        cardContainer.setX((LauncherUtils.getLongSide() / 2f) - cardContainer.getLayoutParams().width / 2f);
        cardContainer.setY((LauncherUtils.getShortSide() / 2f) - cardContainer.getLayoutParams().height / 2f);

        // The views are made visible before the reveal starts; the folder view is rebuilt only if
        // some apps were removed above.
        setVisibility(View.VISIBLE);
        cardContainer.setVisibility(View.VISIBLE);
        startRevealAnimation();
        if (isRefreshRequire) moveItemsToDesktop(dragHandler, item, view);
        return true;
    }

    public boolean isShowing() {
        // Stays true until the close animation has ended, not just until dismiss() is called.
        return showing;
    }

    static class GridSizes {
        /**
         * Extra height in pixels added per row in the card's height formula.
         */
        static int SPACING = 12;

        // Folder popups always use a fixed grid of 6 columns by 2 rows
        static int[] gridFor(int size) {
            // The size argument is ignored.
            return new int[]{6, 2};

        }

    }
}

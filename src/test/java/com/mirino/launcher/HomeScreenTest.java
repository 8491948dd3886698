/*
 * Robolectric tests for the launcher desktop: the cell grid, the folder popup, the item options
 * view, drag and drop, paging and the back key. Every test starts HomeActivity on the stored
 * default items in the landscape grid of 6 columns by 3 rows. Cells are found by grid Point, and
 * stored state is read through the static HomeActivity.itemStore. Many steps idle the main looper
 * afterwards because opening and closing the popup and changing pages finish only in posted or
 * delayed work.
 */
package com.mirino.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mirino.launcher.activity.HomeActivity;
import com.mirino.launcher.home.ItemContainer;
import com.mirino.launcher.model.Item;
import com.mirino.launcher.widget.CellContainer;
import com.mirino.launcher.widget.Desktop;
import com.mirino.launcher.widget.GroupCell;
import com.mirino.launcher.widget.GroupPopupView;
import com.mirino.launcher.widget.PagerIndicator;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class HomeScreenTest extends LauncherTestCase {
    /**
     * Ids that the tests pass to HomeActivity.itemStore to reach the folder and the Camera app
     * inside it.
     */
    private static final int FOLDER_ID = 540344289;
    private static final int CAMERA_ID = -1063988687;

    /**
     * Returns the first child whose text equals the label, or null if there is none; label()
     * casts, so every child must be a TextView.
     */
    private static View cellWithLabel(ViewGroup cells, String label) {
        for (int i = 0; i < cells.getChildCount(); i++) {
            if (label.equals(label(cells.getChildAt(i)))) return cells.getChildAt(i);
        }
        return null;
    }

    /**
     * Cell (2, 0) holds the folder; the 500 ms idle lets the popup finish opening before it is
     * returned.
     */
    private GroupPopupView openFolder(HomeActivity activity) {
        activity.getDesktop().getCurrentPage().getViewAt(new Point(2, 0)).performClick();
        idle(500);
        return activity.getGroupPopup();
    }

    /**
     * Builds a drag event with the given action, position and local state and dispatches it from
     * root down the view tree; the local state is how the drop handlers receive the dragged Item.
     */
    private static void dispatchDrag(View root, int action, float x, float y, Object localState) {
        root.dispatchDragEvent(DragEvent.obtain(action, x, y, 0, 0, 0, localState, null, null, null, null, false));
    }

    @Test
    public void startShowsTheStoredItemsInTheirCells() throws Exception {
        HomeActivity activity = start();
        Desktop desktop = activity.getDesktop();

        // ready must already be true when start() returns.
        assertTrue(desktop.ready);
        assertEquals(1, desktop.getPages().size());
        CellContainer page = desktop.getCurrentPage();
        assertEquals("Play Store", label(page.getViewAt(new Point(0, 0))));
        assertEquals("Game Center", label(page.getViewAt(new Point(1, 0))));
        assertEquals("System Apps", label(page.getViewAt(new Point(2, 0))));
        // Play & Win's package is hidden by default, so AppCache does not find it
        assertNull(page.getViewAt(new Point(3, 0)));
        // Three children confirm that nothing else was placed on the page.
        assertEquals(3, page.getChildCount());
        // the config: background colour, fullscreen, orientation following the sensor
        assertEquals(Color.parseColor("#1B1E38"), ((ColorDrawable) desktop.getBackground()).getColor());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }

    @Test
    public void clickOnAnAppCellLaunchesItOrToastsWhenItIsGone() throws Exception {
        HomeActivity activity = start();
        View gameCenter = activity.getDesktop().getCurrentPage().getViewAt(new Point(1, 0));

        gameCenter.performClick();
        idle(500);
        Intent started = nextStartedActivity();
        assertEquals(new ComponentName("com.mirino.gamecenter", "com.mirino.gamecenter.AppCenterActivity"), started.getComponent());

        uninstallApp("com.mirino.gamecenter");
        // With activity checking on, launching the removed app throws inside the shadow, and the
        // launcher shows the uninstalled toast instead.
        shadowOf(app).checkActivities(true);
        gameCenter.performClick();
        idle(500);
        assertEquals(app.getString(R.string.toast_app_uninstalled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void folderOpensItsPopupWhoseAppsLaunchAndAClickOutsideClosesIt() throws Exception {
        HomeActivity activity = start();
        GroupPopupView popup = openFolder(activity);
        assertTrue(popup.isShowing());
        ViewGroup cells = popup.findViewById(R.id.group);
        // The default folder holds four apps: Settings, Chrome, Media Manager and Camera.
        assertEquals(4, cells.getChildCount());

        // chrome starts through the command processor service
        cellWithLabel(cells, "Chrome").performClick();
        idle(1000);
        Intent service = nextStartedService();
        assertEquals("launchChrome", service.getAction());
        assertEquals("com.android.chrome", service.getStringExtra("package_name"));
        // A launch from the popup also closes it.
        assertFalse(popup.isShowing());

        popup = openFolder(activity);
        cellWithLabel((ViewGroup) popup.findViewById(R.id.group), "Camera").performClick();
        idle(1000);
        assertEquals("com.android.camera2", nextStartedActivity().getComponent().getPackageName());

        popup = openFolder(activity);
        // A click on the popup view itself, outside the app card, closes it; after the 1000 ms
        // idle the popup is invisible.
        popup.performClick();
        idle(1000);
        assertFalse(popup.isShowing());
        assertEquals(View.INVISIBLE, popup.getVisibility());
    }

    @Test
    public void folderPopupLeavesOutAGoneAppAndShowsAllTheOthers() throws Exception {
        // Uninstalled before start, so the folder is built without Camera.
        uninstallApp("com.android.camera2");
        ViewGroup cells = openFolder(start()).findViewById(R.id.group);
        assertNull(cellWithLabel(cells, "Camera"));
        for (String other : new String[]{"Settings", "Chrome", "Media Manager"}) assertNotNull(other, cellWithLabel(cells, other));
        // The stored folder shrinks to three, so the gone app is removed from the saved group and
        // not only hidden from view.
        assertEquals(3, HomeActivity.itemStore.getItem(FOLDER_ID).getGroupItems().size());
    }

    @Test
    public void folderLabelRenamesTheFolderAndAnEmptyNameShowsUnnamed() throws Exception {
        HomeActivity activity = start();
        openFolder(activity);
        TextView popupLabel = activity.findViewById(R.id.group_popup_label);
        View folderCell = activity.getDesktop().getCurrentPage().getViewAt(new Point(2, 0));

        // Renames the folder to Tools and then to an empty name; each pass checks that the dialog
        // opens prefilled with the current stored label.
        for (String name : new String[]{"Tools", ""}) {
            popupLabel.performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            EditText input = findEditText(dialog.getWindow().getDecorView());
            assertEquals(HomeActivity.itemStore.getItem(FOLDER_ID).getLabel(), input.getText().toString());
            input.setText(name);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idleMain();

            // An empty name is stored as empty, but the popup and the cell both show the
            // unnamed_folder string.
            String shown = name.isEmpty() ? app.getString(R.string.unnamed_folder) : name;
            assertEquals(name, HomeActivity.itemStore.getItem(FOLDER_ID).getLabel());
            assertEquals(shown, popupLabel.getText().toString());
            assertEquals(shown, label(folderCell));
        }
    }

    /**
     * Depth-first search that returns the first EditText under view, or null when there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Fails unless the view has a positive size and lies wholly inside the window's bounds; the
     * message gives its position and size.
     */
    private static void assertInside(View window, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        String where = view + " at " + at[0] + "," + at[1] + " size " + view.getWidth() + "x" + view.getHeight();
        assertTrue(where, view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(where, at[0] >= 0 && at[1] >= 0);
        assertTrue(where, at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
    }

    @Test
    public void itemOptionsShowAtThePointAndUninstallAsksTheHost() throws Exception {
        HomeActivity activity = start();
        ViewGroup cells = openFolder(activity).findViewById(R.id.group);

        cellWithLabel(cells, "Camera").performLongClick();
        View options = activity.getItemOptionView();
        assertTrue(activity.getItemOptionView().isShowing());
        // the card, its apps and the options lie inside the landscape window
        idle(500);
        View window = activity.getWindow().getDecorView();
        // 1280 follows from the w1280dp landscape mdpi qualifier, where one dp is one pixel.
        assertEquals(1280, window.getWidth());
        // The popup card is the grandparent of the cells group.
        assertInside(window, (View) cells.getParent().getParent());
        for (int i = 0; i < cells.getChildCount(); i++) assertInside(window, cells.getChildAt(i));
        assertInside(window, options);

        ((ViewGroup) options).getChildAt(0).performClick();
        Intent delete = nextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.android.camera2", delete.getDataString());
        assertFalse(activity.getItemOptionView().isShowing());

        // show places the options view exactly at the given coordinates, here x 120 and y 80.
        activity.getItemOptionView().show(activity, 120, 80, HomeActivity.itemStore.getItem(CAMERA_ID));
        assertEquals(120f, options.getX(), 0f);
        assertEquals(80f, options.getY(), 0f);
    }

    @Test
    public void draggingAnAppOutOfAFolderDropsItOnTheDesktopAndAFolderOfOneBecomesItsApp() throws Exception {
        start();
        // leave two apps in the folder, then start again on the stored items
        Item folder = HomeActivity.itemStore.getItem(FOLDER_ID);
        // Keeps only Camera and Settings; the second start then builds the folder from the saved
        // two-item version.
        folder.getItems().removeIf(member -> !member.getLabel().equals("Camera") && !member.getLabel().equals("Settings"));
        HomeActivity.itemStore.saveItem(folder);
        HomeActivity activity = start();
        Desktop desktop = activity.getDesktop();

        ViewGroup cells = openFolder(activity).findViewById(R.id.group);
        View camera = cellWithLabel(cells, "Camera");
        camera.performLongClick();
        long now = SystemClock.uptimeMillis();
        // The long click arms the drag, and a move event from inside the popup begins it.
        camera.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0));
        idle(1000);

        // the platform delivers the drag: it starts, then drops over cell (4, 1) of the page
        View root = activity.getWindow().getDecorView();
        CellContainer page = desktop.getCurrentPage();
        int[] at = new int[2];
        page.getLocationInWindow(at);
        // Aims at the centre of cell (4, 1) in the 6 by 3 grid: 4.5 of 6 column widths across and
        // 1.5 of 3 row heights down; a 1200-pixel-wide page gives x = 900 plus the page's left
        // offset.
        float x = at[0] + page.getWidth() * 4.5f / 6;
        float y = at[1] + page.getHeight() * 1.5f / 3;
        Item dragged = HomeActivity.itemStore.getItem(CAMERA_ID);
        // Starting the drag hides the options view and puts the desktop into edit mode.
        dispatchDrag(root, DragEvent.ACTION_DRAG_STARTED, 0, 0, dragged);
        assertFalse(activity.getItemOptionView().isShowing());
        assertTrue(desktop.getInEditMode());
        dispatchDrag(root, DragEvent.ACTION_DROP, x, y, dragged);

        assertEquals("Camera", label(page.getViewAt(new Point(4, 1))));
        List<Item> stored = HomeActivity.itemStore.getPagedItems().get(0);
        assertTrue(stored.stream().anyMatch(item -> item.getId() == CAMERA_ID && item.getX() == 4 && item.getY() == 1));
        // the folder of one became its app, in the folder's cell
        assertNull(HomeActivity.itemStore.getItem(FOLDER_ID));
        assertEquals("Settings", label(page.getViewAt(new Point(2, 0))));
        assertTrue(stored.stream().anyMatch(item -> item.getLabel().equals("Settings") && item.getX() == 2));

        // a drop on a taken cell goes to the first free one
        Item gameCenter = HomeActivity.itemStore.findItemByData("com.mirino.gamecenter");
        dispatchDrag(root, DragEvent.ACTION_DROP, x, y, gameCenter);
        // Cell (4, 1) already holds Camera, so Game Center goes to (3, 0), the first free cell
        // scanning row by row.
        assertEquals("Game Center", label(page.getViewAt(new Point(3, 0))));

        // A click on the page leaves edit mode.
        page.performClick();
        assertFalse(desktop.getInEditMode());
    }

    @Test
    public void swipingIndicatorDotsAndDragHandlesTurnPages() throws Exception {
        HomeActivity activity = start();
        Desktop desktop = activity.getDesktop();
        // A second page is added so that there is a page to swipe to; the view then returns to
        // page 0.
        desktop.addPage(false);
        desktop.setCurrentItem(0, false);
        idleMain();

        long now = SystemClock.uptimeMillis();
        // Swipes left from x 900 to x 100 in eight 100-pixel steps, 10 ms apart, which turns the
        // pager to page 1.
        desktop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 900, 200, 0));
        for (int i = 1; i <= 8; i++) {
            desktop.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, 900 - i * 100, 200, 0));
        }
        desktop.dispatchTouchEvent(MotionEvent.obtain(now, now + 90, MotionEvent.ACTION_UP, 100, 200, 0));
        idle(1000);
        assertEquals(1, desktop.getCurrentItem());

        PagerIndicator indicator = activity.getPagerIndicator();
        // Draws the indicator once into an off-screen bitmap before touching it.
        indicator.draw(new Canvas(Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888)));
        // Height divided by 2 is integer division before the result becomes a float.
        float dotSize = indicator.getHeight() / 2;
        // Two dots are centred, so the first lies left of the middle; a 100 by 20 indicator gives
        // dotSize 10 and firstDot 50 - 5 - 4 = 41.
        float firstDot = indicator.getWidth() / 2f - dotSize / 2 - 4;
        indicator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, firstDot, 2, 0));
        assertEquals(0, desktop.getCurrentItem());

        // a drag that reaches the right handle turns a page
        View root = activity.getWindow().getDecorView();
        View handle = activity.findViewById(R.id.rightDragHandle);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        dispatchDrag(root, DragEvent.ACTION_DRAG_STARTED, 0, 0, null);
        // A drag position over the centre of the right handle moves from page 0 to page 1.
        dispatchDrag(root, DragEvent.ACTION_DRAG_LOCATION, at[0] + handle.getWidth() / 2f, at[1] + handle.getHeight() / 2f, null);
        assertEquals(1, desktop.getCurrentItem());
    }

    @Test
    public void backClosesOptionsThenPopupThenEditModeThenReturnsToTheFirstPage() throws Exception {
        HomeActivity activity = start();
        Desktop desktop = activity.getDesktop();
        ViewGroup cells = openFolder(activity).findViewById(R.id.group);
        cellWithLabel(cells, "Camera").performLongClick();

        activity.onBackPressed();
        assertFalse(activity.getItemOptionView().isShowing());
        assertTrue(activity.getGroupPopup().isShowing());

        activity.onBackPressed();
        // Closing the popup is animated, hence the idle before checking.
        idle(1000);
        assertFalse(activity.getGroupPopup().isShowing());

        // A drag started on the desktop puts it into edit mode; the back press below leaves edit
        // mode and stays on page 1.
        dispatchDrag(desktop, DragEvent.ACTION_DRAG_STARTED, 0, 0, null);
        desktop.addPage(false);
        activity.onBackPressed();
        assertFalse(desktop.getInEditMode());
        assertEquals(1, desktop.getCurrentItem());

        // With skipBackPress set, the next press leaves the page unchanged and the press after it
        // returns to page 0.
        HomeActivity.skipBackPress = true;
        activity.onBackPressed();
        assertEquals(1, desktop.getCurrentItem());
        activity.onBackPressed();
        assertEquals(0, desktop.getCurrentItem());
    }

    @Test
    public void cellSearchFindsTheFirstFreeCellRowByRowAndNoneOnAFullPage() throws Exception {
        HomeActivity activity = start();
        CellContainer page = activity.getDesktop().getCurrentPage();
        // row 0 holds cells 0..2 after the start
        assertEquals(new Point(3, 0), page.findFreeSpace());
        // Fills the rest of row 0, so the search moves on to the start of row 1.
        for (int x = 3; x < 6; x++) page.addViewToGrid(new View(activity), x, 0, 1, 1);
        assertEquals(new Point(0, 1), page.findFreeSpace());
        // Fills rows 1 and 2 entirely, so the full 6 by 3 page has no free cell and findFreeSpace
        // returns null.
        for (int y = 1; y < 3; y++) for (int x = 0; x < 6; x++) page.addViewToGrid(new View(activity), x, y, 1, 1);
        assertNull(page.findFreeSpace());
    }

    @Test
    @Config(qualifiers = "w720dp-h1280dp-port-mdpi")
    public void portraitPagesFoldStoredLandscapeCellsIntoThreeColumns() throws Exception {
        start();

        // a portrait cell (2, 5) is stored as landscape (5, 2) and drawn back at (2, 5)
        Item item = Item.newShortcutItem(app.getPackageManager().getLaunchIntentForPackage("com.example.chess"), null, "Chess", "com.example.chess");
        // In portrait the grid has three columns; the item is inserted at portrait cell (2, 5) and
        // stored with x and y swapped.
        item.setX(2);
        item.setY(5);
        HomeActivity.itemStore.insertItem(item, 0, ItemContainer.Desktop);
        Item stored = HomeActivity.itemStore.getItem(item.getId());
        assertEquals(5, stored.getX());
        assertEquals(2, stored.getY());

        // A fresh start reads the swapped coordinates back, so Chess is drawn again at (2, 5).
        CellContainer page = start().getDesktop().getCurrentPage();
        assertEquals("Chess", label(page.getViewAt(new Point(2, 5))));
        assertEquals("System Apps", label(page.getViewAt(new Point(2, 0))));
    }
}

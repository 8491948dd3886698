/*
 * Stores home-screen items in one SQLite table, "home", keyed by the time column, which holds the
 * item id. Each row keeps type, label, grid x/y, a data string (an intent URI for apps and
 * shortcuts, '#'-terminated child ids for groups), page, container ordinal and state ordinal.
 * Every read goes through readItem, which rebuilds an Item, resolves its package and icon through
 * the app repository, and loads group children recursively through getItem. Writes either insert a
 * full row, update chosen columns by id, or replace by deleting and then inserting; upsertItem
 * chooses between insert and replace by counting rows with the id. Any schema version change drops
 * the table and reseeds it.
 */
package com.mirino.launcher.home;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mirino.launcher.config.LauncherUtils;
import com.mirino.launcher.setup.SetupProvider;
import com.mirino.launcher.model.App;
import com.mirino.launcher.model.Item;

import java.util.ArrayList;
import java.util.List;

public class ItemStore extends SQLiteOpenHelper {

    /**
     * Opened writable once in the constructor and shared by every query and write below.
     */
    protected SQLiteDatabase database;

    public ItemStore(Context context) {
        super(context, "home.db", null, 1);
        // Opening the database runs onCreate on first use, so the seeded rows exist before the
        // first query.
        this.database = getWritableDatabase();
    }

    private Item readItem(Cursor cursor) {
        Item item = new Item();
        int time = Integer.parseInt(cursor.getString(cursor.getColumnIndex("time")));
        // valueOf throws if the stored text is not an Item.Type constant name; insertItem writes
        // the name through toString, so the two stay in step.
        Item.Type type = Item.Type.valueOf(cursor.getString(cursor.getColumnIndex("type")));
        String label = cursor.getString(cursor.getColumnIndex("label"));
        int x = cursor.getInt(cursor.getColumnIndex("x"));
        int y = cursor.getInt(cursor.getColumnIndex("y"));
        String data = cursor.getString(cursor.getColumnIndex("data"));
        item.setId(time);
        item.setLabel(label);
        item.setX(x);
        item.setY(y);
        item.setType(type);
        switch (type) {
            case APP:
            case SHORTCUT:
                Intent intent = LauncherUtils.parseUriIntent(data);
                item.setIntent(intent);
                App app = SetupProvider.getAppRepository().findApp(item);
                String pn;
                // The package is taken from the matching app first, then from the intent's
                // component, and is otherwise left unset; the icon is null when no app matches.
                if (app != null && (pn = app._packageName) != null) {
                    item._packageName = pn;
                } else if (intent != null && intent.getComponent() != null) {
                    item._packageName =
                            intent.getComponent().getPackageName();
                }
                item.setIcon((app != null ? app.getIcon() : null));
                break;
            case GROUP:
                item.setItems(new ArrayList<>());
                // For data "5#7#", split gives ["5","7"] because trailing empties are dropped; the
                // isEmpty check covers a leading or doubled '#'. Ids with no row are skipped, and
                // each child is read through getItem, so nested groups load their own children the
                // same way.
                for (String id : data.split("#")) {
                    if (id.isEmpty()) continue;
                    Item temp = getItem(Integer.parseInt(id));
                    if (temp != null) item.getItems().add(temp);
                }
                break;
        }
        return item;
    }

    /**
     * Returns null when no row has this id.
     */
    public Item getItem(int itemid) {
        String query = "SELECT * FROM home" +
                " WHERE time = " + itemid;
        Cursor cursor = database.rawQuery(query, null);
        Item item = null;
        if (cursor.moveToFirst()) {
            item = readItem(cursor);
        }
        cursor.close();
        return item;
    }

    /**
     * Yields one entry per shortcut row; an entry is null when neither the app repository nor the
     * intent component gives a package.
     */
    public List<String> getShortcutPackages() {
        String query = "SELECT * FROM home" +
                " WHERE type = 'SHORTCUT'";
        Cursor cursor = database.rawQuery(query, null);
        List<String> items = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Item item = readItem(cursor);
                items.add(item._packageName);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    public void saveItem(Item item) {
        // Only label, data and, on tablet layout, x/y change; page, container and state keep their
        // stored values.
        updateItem(item);
    }

    public void insertItem(Item item, int screen, ItemContainer container) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("time", item.getId());
        contentValues.put("type", item.getType().toString());
        contentValues.put("label", item.getLabel());
        // On the smaller layout, fold rows 0..5 into three rows of doubled width
        if (LauncherUtils.isTabletLayout() || item.getY() == 0) {
        } else if (item.getY() == 1) {
            // On the smaller layout an odd row moves three columns right and to row (y-1)/2, and
            // an even row moves to row y/2; e.g. x=1, y=3 becomes x=4, y=1. The passed item itself
            // is changed, and rows above 5 are left as they are.
            item.setX(item.getX() + 3);
            item.setY(0);
        } else if (item.getY() == 2) {
            item.setY(1);
        } else if (item.getY() == 3) {
            item.setX(item.getX() + 3);
            item.setY(1);
        } else if (item.getY() == 4) {
            item.setY(2);
        } else if (item.getY() == 5) {
            item.setX(item.getX() + 3);
            item.setY(2);
        }
        contentValues.put("x", item.getX());
        contentValues.put("y", item.getY());
        switch (item.getType()) {
            case APP:
            case SHORTCUT:
                contentValues.put("data", LauncherUtils.intentToUri(item.getIntent()));
                break;
            case GROUP:
                // Each non-null child id is followed by '#', e.g. children 5 and 7 give "5#7#",
                // which readItem splits back.
                String data = "";
                for (Item i : item.getItems()) {
                    if (i != null) data += i.getId() + "#";
                }
                contentValues.put("data", data);
                break;
        }
        contentValues.put("page", screen);
        // Container and state are stored as enum ordinals (Dock 0, Desktop 1, Group 2; Hidden 0,
        // Visible 1), so reordering either enum changes what existing rows mean. Every new row
        // starts Visible.
        contentValues.put("desktop", container.ordinal());
        contentValues.put("state", ItemState.Visible.ordinal());
        // A duplicate id makes SQLiteDatabase.insert fail and return -1 instead of throwing;
        // upsertItem and replaceItem check or delete first.
        database.insert("home", null, contentValues);
    }

    /**
     * Changes only the state column of the row with this id; if no row matches, nothing is
     * changed.
     */
    public void updateItemState(Item item, ItemState state) {
        Log.i(ItemStore.class.getName(), String.format("updateItem: %s %d", item.getLabel(), item.getId()));
        ContentValues contentValues = new ContentValues();
        contentValues.put("state", state.ordinal());
        database.update("home", contentValues, "time = " + item.getId(), null);
    }

    /**
     * The table argument goes into the desktop column and is read back as an ItemContainer
     * ordinal.
     */
    public void updateItemPlacement(Item item, ItemState state, int table, int screen) {
        Log.i(ItemStore.class.getName(), String.format("updateItem: %s %d", item.getLabel(), item.getId()));
        ContentValues contentValues = new ContentValues();
        contentValues.put("state", state.ordinal());
        contentValues.put("desktop", table);
        contentValues.put("page", screen);
        database.update("home", contentValues, "time = " + item.getId(), null);
    }

    public void setItemState(Item item, ItemState state) {
        updateItemState(item, state);
    }

    public void setItemPlacement(Item item, ItemState state, int table, int screen) {
        updateItemPlacement(item, state, table, screen);
    }

    /**
     * With recursive set, the rows of a group's children are deleted before the group's own row;
     * without it, the child rows stay in the table.
     */
    public void deleteItem(Item item, boolean recursive) {
        if (recursive) {
            if (item.getType() == Item.Type.GROUP) {
                for (Item i : item.getGroupItems()) {
                    deleteItem(i, recursive);
                }
            }
        }
        database.delete("home", "time = ?",
                new String[]{String.valueOf(item.getId())});
    }

    /**
     * Matches the text anywhere in the data column, so '%' or '_' inside it act as wildcards, and
     * ASCII letters match without regard to case in SQLite LIKE. Only the first row the query
     * returns is read, and the result is null when no row matches.
     */
    public Item findItemByData(String data) {
        String sql = "SELECT * FROM home" +
                " WHERE data LIKE ?";
        Cursor cursor = database.rawQuery(sql, new String[]{"%" + data + "%"});
        Item item = null;
        if (cursor.moveToFirst()) {
            item = readItem(cursor);
        }
        cursor.close();
        return item;
    }

    public void updateItem(Item item) {
        ContentValues contentValues = new ContentValues();

        // The empty label is also set on the passed item, not only in the stored row.
        if (item.getLabel() == null) {
            item.setLabel("");
        }

        contentValues.put("label", item.getLabel());
        // On the smaller layout, x/y are not rewritten, so the row keeps the folded coordinates
        // that insertItem stored.
        if (LauncherUtils.isTabletLayout()) {
            contentValues.put("x", item.getX());
            contentValues.put("y", item.getY());
        }

        switch (item.getType()) {
            case APP:
            case SHORTCUT:
                contentValues.put("data", LauncherUtils.intentToUri(item.getIntent()));
                break;
            case GROUP:
                String data = "";
                for (Item i : item.getItems()) {
                    // Null children are skipped, as in insertItem.
                    if (i != null) data += i.getId() + "#";
                }
                contentValues.put("data", data);
                break;
        }
        database.update("home", contentValues, "time = " + item.getId(), null);
    }

    /**
     * Because time is the primary key, the count is 0 or 1: 0 inserts and 1 replaces, and a
     * replace rewrites page and container and resets the state to Visible.
     */
    public void upsertItem(Item item, int screen, ItemContainer container) {
        String query = "SELECT * FROM home" +
                " WHERE time = " + item.getId();
        Cursor cursor = database.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        if (count == 0) {
            insertItem(item, screen, container);
        } else if (count == 1) {
            replaceItem(item, screen, container);
        }
    }

    public List<Item> getShortcuts() {
        String query = "SELECT * FROM home" +
                " WHERE type = 'SHORTCUT'";
        Cursor cursor = database.rawQuery(query, null);
        List<Item> items = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                items.add(readItem(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * The component of every stored shortcut whose intent names one.
     */
    public List<ComponentName> getDesktopComponents() {
        List<ComponentName> components = new ArrayList<>();
        // Each shortcut row goes through readItem, so each one also triggers a lookup in the app
        // repository.
        for (Item item : getShortcuts()) {
            if (item.getIntent() != null && item.getIntent().getComponent() != null) {
                components.add(item.getIntent().getComponent());
            }
        }
        return components;
    }

    /**
     * The delete is not recursive, so a group's child rows survive; the reinsert applies the row
     * folding again on the smaller layout.
     */
    public void replaceItem(Item item, int screen, ItemContainer container) {
        Log.i(ItemStore.class.getName(), String.format("updateItem: %s %d", item.getLabel(), item.getId()));
        deleteItem(item, false);
        insertItem(item, screen, container);
    }

    /**
     * Scans every row, and the outer list grows to the highest page of any row, shown or not, so
     * some pages can be empty. Only Visible rows in the Desktop container are added, in query
     * order rather than by x/y. With the seeded rows, page 0 gets Play Store, System Apps, Game
     * Center and Play & Win.
     */
    public List<List<Item>> getPagedItems() {
        String query = "SELECT * FROM home";
        Cursor cursor = database.rawQuery(query, null);
        List<List<Item>> screens = new ArrayList<>();
        if (cursor.moveToFirst()) {
            int cp = cursor.getColumnIndex("page");
            int cd = cursor.getColumnIndex("desktop");
            int cs = cursor.getColumnIndex("state");
            do {
                // Values are read as text and parsed; SQLite returns INTEGER columns as strings
                // through getString.
                int page = Integer.parseInt(cursor.getString(cp));
                int table = Integer.parseInt(cursor.getString(cd));
                int state = Integer.parseInt(cursor.getString(cs));
                while (page >= screens.size()) screens.add(new ArrayList<>());
                if (table == ItemContainer.Desktop.ordinal()) {
                    if (state == ItemState.Visible.ordinal())
                        screens.get(page).add(readItem(cursor));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return screens;
    }

    /**
     * Returns every group row, whatever its container, page or state.
     */
    public List<Item> getGroups() {
        String query = "SELECT * FROM home" +
                " WHERE type = 'GROUP'";
        Cursor cursor = database.rawQuery(query, null);
        List<Item> items = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                items.add(readItem(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here is the order the seed INSERT statements below rely on, since they
        // list values without column names.
        db.execSQL("CREATE TABLE home (time INTEGER PRIMARY KEY,type VARCHAR,label VARCHAR,x INTEGER,y INTEGER,data VARCHAR,page INTEGER,desktop INTEGER,state INTEGER)");
        // The four seeded rows with container 2 and state 0 are exactly the ids listed in the
        // System Apps group's data, so they appear only inside that group. The other seeded rows
        // use container 1, state 1 and page 0, with x from 0 to 3.
        db.execSQL("INSERT INTO home VALUES ( -2029201174, 'SHORTCUT', 'Settings', 0, 0, '#Intent;action=android.intent.action.MAIN;launchFlags=0x10000000;component=com.mirino.settings/.SettingsActivity;end', 0, 2, 0)");
        db.execSQL("INSERT INTO home VALUES ( -1063988687, 'SHORTCUT', 'Camera', 0, 0, '#Intent;action=android.intent.action.MAIN;launchFlags=0x10000000;component=com.android.camera2/com.android.camera.CameraLauncher;end', 0, 2, 0)");
        db.execSQL("INSERT INTO home VALUES ( -419876711, 'SHORTCUT', 'Chrome', 0, 0, '#Intent;action=android.intent.action.MAIN;launchFlags=0x10000000;component=com.android.chrome/com.google.android.apps.chrome.Main;end', 0, 2, 0)");
        db.execSQL("INSERT INTO home VALUES ( -189064136, 'SHORTCUT', 'Play Store', 0, 0, '#Intent;action=android.intent.action.MAIN;launchFlags=0x10000000;component=com.android.vending/.AssetBrowserActivity;end', 0, 1, 1)");
        db.execSQL("INSERT INTO home VALUES ( 540344289, 'GROUP', 'System Apps', 2, 0, '-1063988687#-2029201174#-419876711#1927699297#', 0, 1, 1)");
        db.execSQL("INSERT INTO home VALUES ( 1927699297, 'SHORTCUT', 'Media Manager', 0, 0, '#Intent;action=android.intent.action.MAIN;launchFlags=0x10000000;component=com.mirino.filemanager/.MainActivity;end', 0, 2, 0)");
        db.execSQL("INSERT INTO home VALUES ( -189064234, 'SHORTCUT', 'Game Center', 1, 0, '#Intent;action=android.intent.action.MAIN;launchFlags=0x10000000;component=com.mirino.gamecenter/com.mirino.gamecenter.AppCenterActivity;end', 0, 1, 1)");
        db.execSQL("INSERT INTO home VALUES ( -134364234, 'SHORTCUT', 'Play & Win', 3, 0, '#Intent;action=android.intent.action.MAIN;launchFlags=0x10000000;component=com.mirino.piggy/com.mirino.piggy.PiggyActivity;end', 0, 1, 1)");

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades are routed to the upgrade path, so any version change drops all stored items
        // and restores the seeded defaults.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS home");
        this.onCreate(db);
    }
}

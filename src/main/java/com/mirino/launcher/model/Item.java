package com.mirino.launcher.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.mirino.launcher.home.ItemContainer;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An item of the home screen: an app, a shortcut or a group (folder) of items. The id is the
 * store's "time" column.
 */
public class Item {

    public enum Type {
        APP,
        SHORTCUT,
        GROUP
    }

    // ids for new items start at the creation time and count up, so items made in the same
    // millisecond still differ
    private static final AtomicInteger nextId = new AtomicInteger((int) System.currentTimeMillis());

    public String _packageName;
    public int _x;
    public int _y;
    public ItemContainer _location;
    public Type _type;

    private Integer id;
    private String label;
    private Intent intent;
    private Drawable icon;
    private List<Item> items;

    public static Item newShortcutItem(Intent intent, Drawable icon, String label, String packageName) {
        Item item = new Item();
        item.setId(nextId.incrementAndGet());
        item.setType(Type.SHORTCUT);
        item.setIntent(intent);
        item.setIcon(icon);
        item.setLabel(label);
        item._packageName = packageName;
        return item;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getX() {
        return _x;
    }

    public void setX(int x) {
        _x = x;
    }

    public int getY() {
        return _y;
    }

    public void setY(int y) {
        _y = y;
    }

    public Type getType() {
        return _type;
    }

    public void setType(Type type) {
        _type = type;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    /**
     * The members of a group; null for an app or a shortcut.
     */
    public List<Item> getGroupItems() {
        return _type == Type.GROUP ? items : null;
    }
}

/* Stand-in for the expandable RecyclerView library (not served by the registries here): only the members the app calls. */
package com.thoughtbot.expandablerecyclerview.models;

import android.os.Parcelable;

import java.util.List;

/** A titled group of child items. */
public class ExpandableGroup<T extends Parcelable> {
    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}

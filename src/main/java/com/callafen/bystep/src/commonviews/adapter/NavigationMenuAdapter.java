/*
 * Presents a MenuBuilder's visible items as a two-level expandable list: each visible item is a
 * group, and the items of its submenu are that group's children. The constructor tints every icon
 * once with the given color list. The view methods then bind titles and icons into recycled
 * TextViews and mark the row matching selectedGroup and selectedChild as activated, so the color
 * state list can style it. setSelection only stores the indices; rows already bound keep their old
 * state until they are bound again.
 */
package com.callafen.bystep.src.commonviews.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.internal.view.menu.MenuBuilder;
import android.support.v7.internal.view.menu.MenuItemImpl;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.callafen.bystep.src.commonviews.R;

public class NavigationMenuAdapter extends BaseExpandableListAdapter {

    Context context;
    LayoutInflater inflater;
    MenuBuilder menuBuilder;
    ColorStateList colorStateList;
    /**
     * -1 means no selection. A group with a child of -1 selects the group row itself.
     */
    int selectedGroup = -1, selectedChild = -1;

    public NavigationMenuAdapter(Context context, MenuBuilder items, ColorStateList csl) {
        // With a null context no field is set, so getGroupCount reports 0 groups.
        if (context == null)
            return;
        this.context = context;
        this.menuBuilder = items;
        this.inflater = LayoutInflater.from(context);
        this.colorStateList = csl;

        // Every tinted icon gets square bounds of this many pixels.
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.bystep_drawer_icon_size);

        if (menuBuilder != null && menuBuilder.getVisibleItems() != null) {
            // Icons are replaced on the menu items themselves, so anything else reading these
            // items also gets the tinted drawables.
            for (MenuItemImpl item : menuBuilder.getVisibleItems()) {
                if (item.getIcon() != null)
                    item.setIcon(tintIcon(item.getIcon(), iconSize, csl));

                if (item.hasSubMenu()) {
                    // Only one submenu level is tinted, matching the two levels the list shows.
                    for (int i = 0; i < item.getSubMenu().size(); i++) {
                        MenuItem subMenu = item.getSubMenu().getItem(i);
                        if (subMenu.getIcon() != null) {
                            subMenu.setIcon(tintIcon(subMenu.getIcon(), iconSize, csl));
                        }
                    }
                }
            }
        }
    }

    public void setSelection(int group) {
        setSelection(group, -1);
    }

    public void setSelection(int group, int child) {
        this.selectedGroup = group;
        this.selectedChild = child;
    }

    /**
     * Wrapping lets tint work through the compat API on older platforms. mutate keeps the tint
     * from reaching other drawables that share the same constant state.
     */
    Drawable tintIcon(Drawable drawable, int size, ColorStateList csl) {
        drawable = DrawableCompat.wrap(drawable);
        drawable = drawable.mutate();
        // Explicit bounds are needed because setCompoundDrawablesRelative draws with the
        // drawable's existing bounds.
        drawable.setBounds(0, 0, size, size);
        DrawableCompat.setTintList(drawable, csl);
        return drawable;
    }

    @Override
    public MenuItem getChild(int groupPosition, int childPosition) {
        // Only valid for groups with a submenu; getChildrenCount returns 0 for the others, so the
        // list does not ask for their children.
        MenuItemImpl mi = getGroup(groupPosition);
        return mi.getSubMenu().getItem(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Plain positions as ids, consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        MenuItem mi = getChild(groupPosition, childPosition);
        ViewHolder vh;
        // The inflated row is itself the TextView. Its text color is set only on creation because
        // it does not depend on the item.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.bystep_drawer_item_child, parent, false);
            vh.textView = (TextView) convertView;
            vh.textView.setTextColor(colorStateList);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // A child row is activated only when both indices match; for example, a selection of (2,
        // 1) activates child 1 of group 2 and no other row.
        vh.textView.setActivated(selectedChild == childPosition && selectedGroup == groupPosition);
        convertView.setActivated(selectedChild == childPosition && selectedGroup == groupPosition);

        vh.textView.setText(mi.getTitle());

        TextViewCompat.setCompoundDrawablesRelative(vh.textView, mi.getIcon(), null, null, null);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        MenuItemImpl mi = getGroup(groupPosition);
        return mi.hasSubMenu() ? mi.getSubMenu().size() : 0;
    }

    @Override
    public MenuItemImpl getGroup(int groupPosition) {
        // Positions count visible items only, so a hidden item shifts every later group down by
        // one.
        return menuBuilder.getVisibleItems().get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return menuBuilder != null && menuBuilder.getVisibleItems() != null ? menuBuilder.getVisibleItems().size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        MenuItemImpl mi = getGroup(groupPosition);
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.bystep_drawer_item, parent, false);
            vh.textView = (TextView) convertView;
            vh.textView.setTextColor(colorStateList);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // A group row is activated only when no child is selected, so with a selection of (2, 1)
        // group 2 stays plain while its child is highlighted.
        vh.textView.setActivated(selectedChild == -1 && selectedGroup == groupPosition);
        convertView.setActivated(selectedChild == -1 && selectedGroup == groupPosition);

        vh.textView.setText(mi.getTitle());

        TextViewCompat.setCompoundDrawablesRelative(vh.textView, mi.getIcon(), null, null, null);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Disabled submenu items cannot be selected as children.
        MenuItem mi = getChild(groupPosition, childPosition);
        return mi.isEnabled();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    class ViewHolder {
        TextView textView;

    }
}

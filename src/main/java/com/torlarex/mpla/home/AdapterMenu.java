/*
 * Supplies the navigation drawer's rows to a RecyclerView: ten fixed section entries followed by
 * one footer row. Every row view sends its clicks to the Home activity, which reads the row's tag
 * as a menu id. Selection lives on the MenuItem objects, so a caller changes it with setSelected
 * and then calls notifyDataSetChanged so the rows are redrawn. The selected row is tagged -1,
 * which matches no menu id, so tapping the page already shown changes nothing.
 */
package com.torlarex.mpla.home;

import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlarex.mpla.R;
import com.torlarex.mpla.common.Utils;

import java.util.ArrayList;

public class AdapterMenu extends RecyclerView.Adapter<AdapterMenu.ViewHolder> {

    /**
     * Resource id of the theme's selectableItemBackground, used as the ripple/press background of
     * unselected rows; getResourceId falls back to 0 if the theme lacks it.
     */
    private int backgroundResource;
    private int idSelected;
    private Home activity;
    /**
     * Positions 0 to size-1 map to these entries; position size is the footer.
     */
    private ArrayList<MenuItem> items;

    public AdapterMenu(Home activity, int idSelected) {
        this.activity = activity;
        // Reads the attribute from the activity's theme; the TypedArray is recycled right after,
        // once the id has been copied out.
        TypedArray typedArray = activity.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        backgroundResource = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        // The list must exist before the adapter is attached, because getItemCount and
        // getItemViewType read it directly.
        updateMenu(idSelected);
    }

    /**
     * Menu rows get type 0 and the trailing footer gets 5, the value onCreateViewHolder tests;
     * with ten items, positions 0–9 give 0 and position 10 gives 5.
     */
    @Override public int getItemViewType(int position) {
        if (position < items.size()) {
            return 0;
        } else {
            return 5;
        }
    }

    /**
     * Rebuilds the list and marks at most the first entry whose id equals idSelected. The ids used
     * run from MN_START to MN_CONTACTS, so 0 (as passed by Home) highlights nothing. It does not
     * notify the RecyclerView itself.
     */
    public void updateMenu(int idSelected) {
        items = new ArrayList<>();
        items.add(new MenuItem(Home.MN_START, R.drawable.ic_menu_start, R.string.menu_start));
        items.add(new MenuItem(Home.MN_MESSAGE, R.drawable.ic_tribune, R.string.menu_message));
        items.add(new MenuItem(Home.MN_NEWS, R.drawable.ic_menu_news, R.string.menu_news));
        items.add(new MenuItem(Home.MN_GALLERY, R.drawable.ic_menu_gallery, R.string.menu_gallery));
        items.add(new MenuItem(Home.MN_PRESS_RELEASES, R.drawable.ic_menu_press_releases, R.string.menu_press_releases));
        items.add(new MenuItem(Home.MN_WALLPAPERS, R.drawable.ic_menu_wallpapers, R.string.menu_walppapers));
        items.add(new MenuItem(Home.MN_LIVE, R.drawable.ic_menu_live, R.string.menu_live));
        items.add(new MenuItem(Home.MN_DOCUMENTS, R.drawable.ic_menu_documents, R.string.menu_documents));
        items.add(new MenuItem(Home.MN_LINKS, R.drawable.ic_menu_links, R.string.menu_links));
        items.add(new MenuItem(Home.MN_CONTACTS, R.drawable.ic_menu_contacts, R.string.menu_contacts));
        for (MenuItem item : items) {
            if (item.getId() == idSelected) {
                item.setSelected(true);
                break;
            }
        }
    }

    /**
     * Marks every entry with this id and clears all others, so a previous highlight is removed;
     * the caller must still notify the adapter.
     */
    public void setSelected(int idSelected) {
        this.idSelected = idSelected;
        for (MenuItem item : items) {
            item.setSelected(item.getId() == idSelected);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;
        // Matches the type 5 that getItemViewType returns for the footer position.
        if (i == 5) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menu_row_footer, viewGroup, false);
        } else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menu_row_item, viewGroup, false);
        }
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(AdapterMenu.ViewHolder viewHolder, int position) {
        // The footer position binds nothing; its inflated layout is shown as is.
        if (position < items.size()) {
            viewHolder.icon.setImageResource(items.get(position).getIcon());
            viewHolder.label.setText(items.get(position).getLabel());
            // Both branches set background, colours and tag because holders are recycled, and a
            // value left unset would keep the previous row's look or id.
            if (items.get(position).isSelected()) {
                Utils.setViewBackgroundWithoutResettingPadding(viewHolder.back, R.color.menuSelected);
                viewHolder.label.setTextColor(ContextCompat.getColor(activity, R.color.white));
                viewHolder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.white));
                // -1 matches no case in Home.onClick, so tapping the current section creates no
                // fragment and only closes the drawer.
                viewHolder.itemView.setTag(-1);
            } else {
                Utils.setViewBackgroundWithoutResettingPadding(viewHolder.back, backgroundResource);
                viewHolder.label.setTextColor(ContextCompat.getColor(activity, R.color.grayDark));
                viewHolder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.grayDark));
                // Home.onClick parses this tag with Integer.valueOf(getTag().toString()) to choose
                // the section.
                viewHolder.itemView.setTag(items.get(position).getId());
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // One extra position for the footer row.
        return items.size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout back;
        public ImageView icon;
        public TextView label;

        public ViewHolder(View v) {
            super(v);
            // The activity is the click listener for every row, footer included.
            v.setOnClickListener(activity);
            back = (LinearLayout) v.findViewById(R.id.row_menu_back);
            icon = (ImageView) v.findViewById(R.id.row_menu_icon);
            label = (TextView) v.findViewById(R.id.row_menu_label);
        }
    }
}

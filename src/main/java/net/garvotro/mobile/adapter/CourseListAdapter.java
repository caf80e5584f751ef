/*
 * Backs a list with course items, one padded text row per course showing its getCrsNm value.
 * setItems swaps the list that the rows are read from.
 */
package net.garvotro.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvotro.ptl.lms.crs.mvo.PtlLmsCrsItemMvo;

import java.util.List;

/**
 * One row per course, showing its name.
 */
public class CourseListAdapter extends BaseAdapter {
    private final Context context;
    private List<PtlLmsCrsItemMvo> items;

    public CourseListAdapter(Context context, List<PtlLmsCrsItemMvo> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Shows the list given, kept by reference; notifyDataSetChanged redraws.
     */
    public void setItems(List<PtlLmsCrsItemMvo> items) {
        // Only the field changes, so the list passed in is read directly by getCount and getView
        // from then on.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView row is reused, and its text is reset for the new position.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setPadding(24, 24, 24, 24);
        row.setText(items.get(position).getCrsNm());
        return row;
    }
}

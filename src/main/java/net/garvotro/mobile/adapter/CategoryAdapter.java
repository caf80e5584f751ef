/*
 * Feeds a grid from a list of categories, one centred text cell each. A tap on a cell calls the
 * fragment's openCategory with that cell's position. The list is held by reference, so changes to
 * it show once the grid is notified.
 */
package net.garvotro.mobile.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvotro.cms.bcm.ctg.mvo.CateMvo;

import java.util.List;

import net.garvotro.mobile.fragment.CategoryFragment;

/**
 * One grid cell per top category, showing its name; a tapped cell opens that category.
 */
public class CategoryAdapter extends BaseAdapter {
    private final Context context;
    private final List<CateMvo> categories;
    private final CategoryFragment fragment;

    public CategoryAdapter(Context context, List<CateMvo> categories, CategoryFragment fragment) {
        this.context = context;
        this.categories = categories;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The category's nid serves as the item id, widened to long.
        return categories.get(position).getCtgrNid();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused when it is a TextView. Its padding, text and listener are set
        // again each time, so nothing from its previous position remains.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(16, 48, 16, 48);
        cell.setText(categories.get(position).getCtgrNm());
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured as final, so each listener opens the category that the cell
                // shows now.
                fragment.openCategory(position);
            }
        });
        return cell;
    }
}

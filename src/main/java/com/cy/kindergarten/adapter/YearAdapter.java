/*
 * Shows a list of year names, each with an icon telling whether it is the chosen year, and records
 * a tap as the choice. The choice is kept in two places: isSelected, a map from position text to
 * flag, and the static yearBeanShow in ThematicEdiActivity, whose name each tap updates. A row
 * shows the selected icon when either source marks it. Each tap clears all flags, sets the tapped
 * one and redraws the list.
 */
package com.cy.kindergarten.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.ThematicEdiActivity;
import com.cy.kindergarten.bean.YearBean;

import java.util.HashMap;
import java.util.List;

public class YearAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<YearBean> yearBeanList;
    /**
     * Keyed by the position as a string, and filled with false for every item present at
     * construction.
     */
    private HashMap<String, Boolean> isSelected = new HashMap<String, Boolean>();

    public YearAdapter(Context context, List<YearBean> yearBeanList) {
        this.yearBeanList = yearBeanList;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        initData();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The list must not grow after this runs, because getView unboxes this map's value for each
     * position.
     */
    private void initData() {
        for (int i = 0; i < yearBeanList.size(); i++) {
            isSelected.put(String.valueOf(i), false);
        }

    }

    @Override
    public int getCount() {
        return yearBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return yearBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final YearBean yearBean = yearBeanList.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.popupwindow_list_item, null);
            viewHolder.popListLayout = (RelativeLayout) convertView.findViewById(R.id.pop_list_item_layout);
            viewHolder.popListName = (TextView) convertView.findViewById(R.id.pop_list_name);
            viewHolder.popListImg = (ImageView) convertView.findViewById(R.id.pop_list_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.popListName.setText(yearBean.getYearName());
        // Both icons are loaded and sized to their minimum dimensions on every bind.
        final Drawable permiss_see = context.getResources().getDrawable(
                R.drawable.permiss_see);
        permiss_see.setBounds(0, 0, permiss_see.getMinimumWidth(),
                permiss_see.getMinimumHeight());
        final Drawable unpermiss_see = context.getResources().getDrawable(
                R.drawable.unpermiss_see);
        unpermiss_see.setBounds(0, 0, unpermiss_see.getMinimumWidth(),
                unpermiss_see.getMinimumHeight());
        // Every bind resets this item's flag; only the shared yearBeanShow has its flag set to
        // true, and only on a tap.
        yearBean.setYearFlag(false);
        viewHolder.popListImg.setBackground(unpermiss_see);
        // 是否选中状态的判断
        if (isSelected.get(String.valueOf(position)) || yearBean.getYearName().equals(ThematicEdiActivity.yearBeanShow.getYearName())) {
            viewHolder.popListImg.setBackground(permiss_see);

        } else {

            viewHolder.popListImg.setBackground(unpermiss_see);
        }
        viewHolder.popListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取出所有的key
                for (String key : isSelected.keySet()) {
                    // 将所有的value设为false
                    isSelected.put(key, false);
                }
                // Example: with three years and a tap on position 1, the map becomes {0:false,
                // 1:true, 2:false}, and yearBeanShow takes that year's name, so the old name match
                // no longer applies.
                isSelected.put(String.valueOf(position), true);
                ThematicEdiActivity.yearBeanShow.setYearName(yearBean.getYearName());
                ThematicEdiActivity.yearBeanShow.setYearFlag(true);
                // Redrawing makes every row re-check both the map and the name match.
                notifyDataSetChanged();

            }
        });

        return convertView;
    }


    /**
     * Caches the row's views in its tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public RelativeLayout popListLayout;
        public TextView popListName;
        public ImageView popListImg;
    }

}

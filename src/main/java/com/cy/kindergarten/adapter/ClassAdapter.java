/*
 * Backs a popup list of ClassBean rows, each with a class name and a selection icon, and records
 * the tapped class in the static ThematicEdiActivity.classBeanShow. Selection is kept in
 * isSelected, keyed by position string and seeded false in the constructor. A row shows selected
 * if it was tapped here or if its class id equals classBeanShow's id. A tap clears every key,
 * marks its own position, copies id and name into classBeanShow with its flag set to true, and
 * redraws the list without leaving the screen.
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
import com.cy.kindergarten.bean.ClassBean;

import java.util.HashMap;
import java.util.List;

public class ClassAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ClassBean> classBeanList;
    private Context context;
    //用来控制列表项的选中状况
    private HashMap<String,Boolean> isSelected = new HashMap<String,Boolean>();
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * initData needs the list to be non-null; entries exist only for the positions present at
     * construction, and getView unboxes the entry of every position it binds.
     */
    public ClassAdapter(Context context, List<ClassBean> classBeanList) {
        this.classBeanList = classBeanList;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        initData();
    }
    //初始话数据
    private void initData() {
        for (int i = 0; i < classBeanList.size(); i++) {
            isSelected.put(String.valueOf(i),false);
        }
    }

    @Override
    public int getCount() {
        return classBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return classBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final ClassBean classBean = classBeanList.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.popupwindow_list_item, null);
            viewHolder.popListLayout = (RelativeLayout) convertView.findViewById(R.id.pop_list_item_layout);
            viewHolder.popListName = (TextView) convertView.findViewById(R.id.pop_list_name);
            viewHolder.popListImg = (ImageView) convertView.findViewById(R.id.pop_list_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.popListName.setText(classBean.getClassName());

        Drawable permiss_draw = context.getResources().getDrawable(R.drawable.permiss_see);
        permiss_draw.setBounds(0, 0, permiss_draw.getMinimumWidth(), permiss_draw.getMinimumHeight());
        Drawable unpermiss_draw = context.getResources().getDrawable(R.drawable.unpermiss_see);
        unpermiss_draw.setBounds(0, 0, unpermiss_draw.getMinimumWidth(), unpermiss_draw.getMinimumHeight());

        // Each bind clears the row bean's own flag, so only the shared classBeanShow ever carries
        // true after a tap.
        classBean.setClassFlag(false);

        viewHolder.popListImg.setBackground(unpermiss_draw);

        // With classBeanShow holding id "3", the row whose class id is "3" shows the selected icon
        // even before any tap in this adapter; getClassId must be non-null because equals is
        // called on it.
        if (isSelected.get(String.valueOf(position))||classBean.getClassId().equals(ThematicEdiActivity.classBeanShow.getClassId())) {
            viewHolder.popListImg.setBackground(permiss_draw);
        }else{
            viewHolder.popListImg.setBackground(unpermiss_draw);
        }

        // All keys are reset before this position is set, keeping a single selection;
        // notifyDataSetChanged then rebinds every visible row so the old choice loses its icon.
        viewHolder.popListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (String key : isSelected.keySet()) {
                    isSelected.put(key,false);
                }
                isSelected.put(String.valueOf(position),true);
                ThematicEdiActivity.classBeanShow.setClassId(classBean.getClassId());
                ThematicEdiActivity.classBeanShow.setClassName(classBean.getClassName());
                ThematicEdiActivity.classBeanShow.setClassFlag(true);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Caches the layout, name and icon views of one row.
     */
    private static class ViewHolder {
        public RelativeLayout popListLayout;
        public TextView popListName;
        public ImageView popListImg;
    }
}

/*
 * Backs a popup list of teachers in which each row toggles whether that teacher is in the shared
 * static list ThematicEdiActivity.teacherBeansShow. Row state is kept in isSelected, keyed by
 * position, and getView also turns on any row whose teacher id is already in the shared list. A
 * click adds the teacher to the shared list, or removes it unless it is MainActivity.userId, and
 * then redraws every row. Because the chosen teachers live in a static list, they outlast this
 * adapter.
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
import com.cy.kindergarten.activity.MainActivity;
import com.cy.kindergarten.activity.ThematicEdiActivity;
import com.cy.kindergarten.bean.RecordTeacherBean;

import java.util.HashMap;
import java.util.List;

public class TeacherAdapter extends BaseAdapter {
    private List<RecordTeacherBean> recordTeacherBeanList;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Keys are row positions as strings ("0", "1", …). Only positions below the list size at
     * construction get an entry, and getView unboxes these values, so the list must not grow after
     * the adapter is built.
     */
    private HashMap<String,Boolean> isSelected= new HashMap<>();
    public TeacherAdapter(Context context, List<RecordTeacherBean> recordTeacherBeanList){
        this.recordTeacherBeanList=recordTeacherBeanList;
        mInflater=LayoutInflater.from(context);
        this.context=context;
        initData();
    }
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Seeds one false entry per item, so every position getView reads starts out unselected.
     */
    private void initData() {
        for(int i=0;i<recordTeacherBeanList.size();i++){
            isSelected.put(String.valueOf(i),false);
        }
    }

    @Override
    public int getCount() {
        return recordTeacherBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return recordTeacherBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Final so the click listener below can reach this row's teacher.
        final RecordTeacherBean teacherBean=recordTeacherBeanList.get(position);
        if(convertView==null){
            viewHolder=new ViewHolder();
            // Inflates only when no recycled view is given; the holder is stored as the tag, so
            // reused rows skip the findViewById lookups.
            convertView=mInflater.inflate(R.layout.popupwindow_list_item,null);
            viewHolder.popListLayout= (RelativeLayout) convertView.findViewById(R.id.pop_list_item_layout);
            viewHolder.popListName= (TextView) convertView.findViewById(R.id.pop_list_name);
            viewHolder.popListImg= (ImageView) convertView.findViewById(R.id.pop_list_icon);
            convertView.setTag(viewHolder);
        }else {
            viewHolder= (ViewHolder) convertView.getTag();
        }
        viewHolder.popListName.setText(teacherBean.getTeacherName());
        // Both icons are loaded on each bind and sized to their minimum dimensions: permiss marks
        // a selected row, unpermiss an unselected one.
        Drawable permiss=context.getResources().getDrawable(R.drawable.permiss_see);
        permiss.setBounds(0,0,permiss.getMinimumWidth(),permiss.getMinimumHeight());
        Drawable unpermiss=context.getResources().getDrawable(R.drawable.unpermiss_see);
        unpermiss.setBounds(0,0,unpermiss.getMinimumWidth(),unpermiss.getMinimumHeight());
        teacherBean.setTeacherFlag(false);
        viewHolder.popListImg.setBackground(unpermiss);
        // The icon first follows the local map; the loop below can only switch it on, never off.
        if(isSelected.get(String.valueOf(position))){
            viewHolder.popListImg.setBackground(permiss);
        }else {
            viewHolder.popListImg.setBackground(unpermiss);
        }
        // Teachers already chosen for the thematic are shown as selected
        for(int i=0;i<ThematicEdiActivity.teacherBeansShow.size();i++){
            if(ThematicEdiActivity.teacherBeansShow.get(i).getTeacherId().equals(teacherBean.getTeacherId())) {
                viewHolder.popListImg.setBackground(permiss);
                // Marking the map here makes the next click on this row take the removal branch,
                // not add the teacher a second time.
                isSelected.put(String.valueOf(position),true);
            }

        }
        viewHolder.popListLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: an unselected row 2 is marked true and its teacher appended; a second
                // click marks it false and drops every shared entry with that teacher id.
                if(isSelected.get(String.valueOf(position))==false){
                    isSelected.put(String.valueOf(position),true);
                    ThematicEdiActivity.teacherBeansShow.add(teacherBean);
                }else{
                    // The current user cannot be deselected
                    if(!teacherBean.getTeacherId().equals(MainActivity.userId)){
                        isSelected.put(String.valueOf(position), false);
                        for(int i=0;i<ThematicEdiActivity.teacherBeansShow.size();i++){
                            if (ThematicEdiActivity.teacherBeansShow.get(i).getTeacherId().equals(teacherBean.getTeacherId())){
                                ThematicEdiActivity.teacherBeansShow.remove(i);
                            }
                        }
                    }
                }

                // Redraws all rows so each icon matches the updated map and shared list.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
    /**
     * Caches the row's child views so a recycled row is rebound without looking them up again.
     */
    private static class ViewHolder{
        public RelativeLayout popListLayout;
        public TextView popListName;
        public ImageView popListImg;
    }
}

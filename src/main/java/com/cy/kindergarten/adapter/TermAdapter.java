/*
 * Backs a popup list of terms where a click picks one term and writes its name into the shared
 * static ThematicEdiActivity.termBeanShow with its flag set. Local state is isSelected, keyed by
 * position and seeded false. A row shows as selected if its entry is true or its name equals the
 * shared term's name. A click clears every entry, sets the clicked one and redraws all rows, so
 * after a click the map holds one true entry.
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
import com.cy.kindergarten.bean.TermBean;

import java.util.HashMap;
import java.util.List;

public class TermAdapter extends BaseAdapter {
    private List<TermBean> termBeanList;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Keys are row positions as strings. There is one entry per item present at construction, and
     * getView unboxes them.
     */
    private HashMap<String,Boolean> isSelected= new HashMap<>();
    public TermAdapter(Context context, List<TermBean> termBeanList){
        this.termBeanList=termBeanList;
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
     * Seeds a false entry per position, so no term is picked locally until a click.
     */
    private void initData() {
        for(int i=0;i<termBeanList.size();i++){
            isSelected.put(String.valueOf(i),false);
        }
    }

    @Override
    public int getCount() {
        return termBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return termBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final TermBean termBean=termBeanList.get(position);
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView=mInflater.inflate(R.layout.popupwindow_list_item,null);
            viewHolder.popListLayout= (RelativeLayout) convertView.findViewById(R.id.pop_list_item_layout);
            viewHolder.popListName= (TextView) convertView.findViewById(R.id.pop_list_name);
            viewHolder.popListImg= (ImageView) convertView.findViewById(R.id.pop_list_icon);
            convertView.setTag(viewHolder);
        }else {
            viewHolder= (ViewHolder) convertView.getTag();
        }
        viewHolder.popListName.setText(termBean.getTermName());
        Drawable permiss=context.getResources().getDrawable(R.drawable.permiss_see);
        permiss.setBounds(0, 0, permiss.getMinimumWidth(), permiss.getMinimumHeight());
        Drawable unpermiss=context.getResources().getDrawable(R.drawable.unpermiss_see);
        unpermiss.setBounds(0, 0, unpermiss.getMinimumWidth(), unpermiss.getMinimumHeight());
        // Clears the bean's own flag on every bind; the chosen term is tracked through the map and
        // the shared bean instead.
        termBean.setTermFlag(false);
        viewHolder.popListImg.setBackground(unpermiss);
        // The name match shows a term stored in termBeanShow before this adapter was built as
        // selected, even though the map starts all false. termBeanShow must be non-null here, and
        // two rows with the same name both light up.
        if(isSelected.get(String.valueOf(position))
                ||termBean.getTermName().equals(ThematicEdiActivity.termBeanShow.getTermName())){
            viewHolder.popListImg.setBackground(permiss);
        }else {
            viewHolder.popListImg.setBackground(unpermiss);
        }
        viewHolder.popListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single choice: clear all, then select the clicked term
                for(String key:isSelected.keySet()){
                    isSelected.put(key,false);
                }
                // Setting the entry after clearing them all leaves exactly this row selected.
                isSelected.put(String.valueOf(position),true);

                // Only the name and flag are copied; the shared bean object stays the same
                // instance.
                ThematicEdiActivity.termBeanShow.setTermName(termBean.getTermName());
                ThematicEdiActivity.termBeanShow.setTermFlag(true);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
    private static class ViewHolder{
        public RelativeLayout popListLayout;
        public TextView popListName;
        public ImageView popListImg;
    }
}

/*
 * Backs the list for choosing the theme a new stage belongs to in ThematicStageAddActivity. Each
 * row shows a theme title and an icon. The icon is permiss_see when the row was picked here or its
 * subject id matches ThematicStageAddActivity.belongThematicBeanShow, otherwise unpermiss_see. A
 * click makes that row the only selection and stores its id and title in the shared bean. When a
 * stage name has already been typed, the click also enables that screen's confirm text and flag.
 * Unlike the other pickers, a click only refreshes the list and closes no screen.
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
import com.cy.kindergarten.activity.ThematicStageAddActivity;
import com.cy.kindergarten.bean.ThematicBean;

import java.util.HashMap;
import java.util.List;

public class BelongThematicAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ThematicBean> thematicBeanList;
    /**
     * Keys are positions as strings; a click leaves exactly one true.
     */
    private HashMap<String, Boolean> isSelected = new HashMap<>();//设置当前主题被选中的状态
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public BelongThematicAdapter(Context context, List<ThematicBean> thematicBeanList) {
        this.thematicBeanList = thematicBeanList;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        initData();
    }

    /**
     * A false entry per position is needed because getView unboxes the value for each row.
     */
    private void initData() {
        for (int i = 0; i < thematicBeanList.size(); i++) {
            isSelected.put(String.valueOf(i), false);
        }

    }

    @Override
    public int getCount() {
        return thematicBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return thematicBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 其中View类型中的convertView
     * 意思是缓存区中的view，如果缓存区中有值，它会直接复用，convertView其实就是view本身，
     * 只是用了另一个变量代替了他，这样如果被重用的话，它里面数据其实还存着的，因此，需要重新设置
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ThematicBean thematicBean = thematicBeanList.get(position);
        final ViewHolder view;
        if (convertView == null) {
            view = new ViewHolder();
            convertView = mInflater.inflate(R.layout.popupwindow_list_item, null);
            view.popListLayout = (RelativeLayout) convertView.findViewById(R.id.pop_list_item_layout);
            view.popListName = (TextView) convertView.findViewById(R.id.pop_list_name);
            view.popListImg = (ImageView) convertView.findViewById(R.id.pop_list_icon);
            convertView.setTag(view);
        } else {
            view = (ViewHolder) convertView.getTag();
        }
        view.popListName.setText(thematicBean.getSubjectTitle());
        // Both icons are loaded and bounded to their minimum size on each bind.
        Drawable drawable = context.getResources().getDrawable(R.drawable.permiss_see);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        Drawable drawable2 = context.getResources().getDrawable(R.drawable.unpermiss_see);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        view.popListImg.setBackground(drawable2);
        // This adapter's own pick is checked before the id match, so the theme already set in the
        // shared bean shows selected when the list opens.
        if (isSelected.get(String.valueOf(position))) {
            view.popListImg.setBackground(drawable);
        } else if (thematicBean.getSubjectId().equals(ThematicStageAddActivity.belongThematicBeanShow.getSubjectId())) {
            view.popListImg.setBackground(drawable);
        } else {
            view.popListImg.setBackground(drawable2);
        }
        //为item添加点击事件
        view.popListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every entry first keeps a single selected row.
                for (String key : isSelected.keySet()) {
                    isSelected.put(key, false);
                }
                isSelected.put(String.valueOf(position), true);
                //将选中的主题ID、标题传递至添加阶段界面进行显示
                ThematicStageAddActivity.belongThematicBeanShow.setSubjectId(thematicBean.getSubjectId());
                ThematicStageAddActivity.belongThematicBeanShow.setSubjectTitle(thematicBean.getSubjectTitle());

                // Confirm is enabled only if the stage name field is non-empty; with an empty name
                // the theme is still stored, but the text colour and clickOkFlag are left as they
                // were.
                if (ThematicStageAddActivity.thematicStageNameEdi.getText().toString().length() > 0) {
                    ThematicStageAddActivity.thematicStageAddOkTx.setTextColor(context.getResources().getColor(R.color.g_white));
                    ThematicStageAddActivity.clickOkFlag = true;
                }
                // Redraws the rows so the icons follow the new selection, while the picker stays
                // open.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        public RelativeLayout popListLayout;
        public TextView popListName;
        public ImageView popListImg;
    }

}

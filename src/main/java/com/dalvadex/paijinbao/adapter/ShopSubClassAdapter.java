/*
 * Backs a list of sub-category buttons for one parent shop class. Each row is a button labelled
 * with a sub class name, and tapping it opens SearchResultActivity with the parent and child names
 * and positions as extras. The list is held by reference and may be null, in which case the
 * adapter reports no rows.
 */
package com.dalvadex.paijinbao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.shop.SearchResultActivity;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.model.ShopClass;

import java.util.List;

public class ShopSubClassAdapter extends BaseAdapter {

    private Context context;
    /**
     * The parent class: its name goes into the "parentName" extra, and its c_id decides which
     * child position is sent.
     */
    private ShopClass cls;
    private List<ShopClass.ShopSubClass> subClasses;

    public ShopSubClassAdapter(Context context, ShopClass cls, List<ShopClass.ShopSubClass> subClasses) {
        this.context = context;
        this.cls = cls;
        this.subClasses = subClasses;
    }

    @Override
    public int getCount() {

        // A null list counts as empty, so the view shows no rows instead of failing.
        return subClasses == null ? 0 : subClasses.size();
    }

    @Override
    public ShopClass.ShopSubClass getItem(int position) {
        return subClasses == null ? null : subClasses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they are not stable when the data changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_sub_type_item, parent, false);
            holder.btnSubTypeName = (Button) convertView.findViewById(R.id.btnSubTypeName);
            // The holder is stored in the tag so that recycled rows skip the findViewById lookup.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (subClasses != null) {
            final ShopClass.ShopSubClass subClass = subClasses.get(position);
            if (holder.btnSubTypeName != null) {
                holder.btnSubTypeName.setText(subClass.getClass_name());
                // A new listener is set on every bind, so a recycled button always launches the
                // sub class at its current position.
                holder.btnSubTypeName.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        long parentId = subClass.getParent_id();
                        // A parent_id of 0 falls back to p_id, and the result is cast to int for
                        // the "parentPosition" extra.
                        parentId = parentId == 0 ? subClass.getP_id() : parentId;
                        int posi = position;
                        // When the parent class has c_id 0, the sub class's own stored position
                        // replaces the row index. For example, row 2 with a stored position of 7
                        // sends childPosition 8, because the extra is always the chosen value plus
                        // one.
                        if (cls.getC_id() == 0) {
                            posi = subClass.getPosition();
                        }
                        // 跳转到搜索界面
                        Intent intent = new Intent(context, SearchResultActivity.class);
                        intent.putExtra("classId", subClass.getC_id());
                        intent.putExtra("subClassId", subClass.getC_id());
                        intent.putExtra("parentName", cls.getClass_name());
                        intent.putExtra("childName", subClass.getClass_name());
                        intent.putExtra("parentPosition", (int) parentId);
                        intent.putExtra("childPosition", posi + 1);
                        intent.putExtra("unRefresh", true);
                        context.startActivity(intent);
                    }
                });
            }
            LayoutInflater mInflater = LayoutInflater.from(context);
            View subView = mInflater.inflate(R.layout.shop_parent_type_item, parent, false);
            LinearLayout llSubClass = (LinearLayout) subView.findViewById(R.id.llSubClass);
            if (subClasses.size() > 11) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llSubClass.getLayoutParams();
                //适配大小
                params.height = Tools.dp2px(context,103);
                llSubClass.setLayoutParams(params);
            }
        }
        return convertView;
    }
    private class ViewHolder {
        Button btnSubTypeName;
    }
}

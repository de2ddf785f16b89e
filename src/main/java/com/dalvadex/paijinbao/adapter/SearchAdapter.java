/*
 * Supplies search suggestions from a history kept as one comma-separated string under the
 * "search_history" key, in the private preferences file of the same name. The constructor loads
 * that string into allKeys and shows all of it. performFiltering then replaces filterKeys with at
 * most maxMatch entries whose text, or any space-separated word in it, starts with the typed
 * prefix, ignoring case, and redraws. getCount, getItem and getView read only filterKeys, so the
 * shown list changes only through performFiltering.
 */
package com.dalvadex.paijinbao.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.model.SearchKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 实现智能提示
 */
public class SearchAdapter extends BaseAdapter {
    private final Object mLock = new Object();
    /**
     * Either the same list as allKeys, after an empty prefix, or a new list built by the last
     * filter pass.
     */
    private List<SearchKey> filterKeys;// 过滤后的数据
    private ArrayList<SearchKey> allKeys;// 原始数据
    /**
     * Cap on suggestions per filter pass; zero or less turns the cap off.
     */
    private int maxMatch = 10;// 最多显示多少个提示项
    private Context context;

    public SearchAdapter(Context context, View.OnClickListener clear) {
        this.context = context;
        initSearchHistory();
        // initSearchHistory must run first because it creates allKeys, which is then shown
        // unfiltered.
        this.filterKeys = allKeys;
    }

    @Override
    public int getCount() {
        return filterKeys == null ? 0 : filterKeys.size();
    }

    @Override
    public Object getItem(int position) {
        return filterKeys == null ? 0 : filterKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AutoHolder autoHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.search_list_item, parent,false);
            autoHolder = new AutoHolder();
            autoHolder.tvKey = (TextView) convertView.findViewById(R.id.tvKey);
            convertView.setTag(autoHolder);
        }else{
            autoHolder = (AutoHolder) convertView.getTag();
        }

        SearchKey key = filterKeys.get(position);
        autoHolder.tvKey.setText(key.getContent());
        return convertView;
    }

    public void initSearchHistory() {
        String shistory = context.getSharedPreferences("search_history", Context.MODE_PRIVATE)
                .getString("search_history", "");

        // Entries are split on commas, e.g. "tea,milk tea" yields the keys "tea" and "milk tea" in
        // stored order.
        String[] hisArrays = shistory.split(",");


        SearchKey searchKey;

        this.allKeys = new ArrayList<SearchKey>();

        for (int i = 0; i < hisArrays.length; i++) {

            searchKey = new SearchKey().setContent(hisArrays[i]);

            allKeys.add(searchKey);
        }
    }

    public void clearSearchHistory(){
        SharedPreferences sp = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        // Only allKeys is reset here; filterKeys keeps its current list until the next
        // performFiltering call rebuilds it from the empty one.
        this.allKeys = new ArrayList<SearchKey>();
        sp.edit().remove("search_history").commit();
    }


    /**
     * 带自定义的自动完成过滤器的Adapter必须覆盖此方法
     */
    public void performFiltering(CharSequence prefix) {
        if (prefix == null || prefix.length() == 0) {
            synchronized (mLock) {
                this.filterKeys = allKeys;
            }
        } else {
            // The prefix and each entry are lowercased with the same Chinese locale, so the
            // comparison ignores case.
            String prefixString = prefix.toString().toLowerCase(Locale.CHINESE);
            int count = allKeys.size();
            final ArrayList<SearchKey> newValues = new ArrayList<SearchKey>(
                    count);

            String value;
            for (int i = 0; i < count; i++) {
                value = allKeys.get(i).getContent();

                final String valueText = value.toLowerCase(Locale.CHINESE);// 转换成小写
                if (valueText.startsWith(prefixString)) {// 开头匹配
                    newValues.add(new SearchKey().setContent(valueText));
                } else {
                    // 单词首字母匹配
                    final String[] words = valueText.split(" ");
                    final int wordCount = words.length;
                    for (int k = 0; k < wordCount; k++) {
                        // E.g. prefix "ca" misses "hot cake" at its start but matches its second
                        // word "cake", so the entry is added once and the word loop stops.
                        if (words[k].startsWith(prefixString)) {
                            newValues.add(new SearchKey().setContent(value));
                            break;
                        }
                    }
                }

                if (maxMatch > 0) {// 有最大显示数限制
                    // With maxMatch 10 the loop stops right after the tenth match, since 10 > 9;
                    // later history entries are not examined.
                    if (newValues.size() > maxMatch - 1) {// 达到最大显示数了
                        break;
                    }
                }
            }

            // Replaces the shown list with the fresh result; filtering never modifies allKeys
            // itself.
            this.filterKeys = newValues;
        }
        // Runs in both branches, so the dropdown redraws whether the list was reset or narrowed.
        notifyDataSetChanged();
    }


    private class AutoHolder {
        TextView tvKey;
    }
}

/*
 * Stands in for an empty result by giving a list or grid exactly one row, which shows the given
 * message in a grid_select layout.
 */
package cn.evmerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evmerix.nanny.R;

/**
 * 数据为空，设置adapter显示数据为空
 */
public class NoDataAdapter extends BaseAdapter
{
    private String data = "";
    private Context context;

    public NoDataAdapter(Context context, String data)
    {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        // Always one row, no matter what the message holds.
        return 1;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View contain, ViewGroup parent)
    {
        // A new view is inflated on every call and the recycled view is ignored; with only one
        // row, at most a single view is ever built at a time.
        View view = LayoutInflater.from(context).inflate(R.layout.grid_select, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_gid);
        textView.setText(data);
        return view;
    }

}

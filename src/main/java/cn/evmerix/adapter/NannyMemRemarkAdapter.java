/*
 * Fills a list of member reviews with one list_memberevalution row per NannyMemRemark, showing the
 * reviewer's name followed by a colon, a star rating and the review text. Rows are recycled
 * through a holder kept in the view's tag, and every call rebinds all three fields.
 */
package cn.evmerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evmerix.bean.DrawStars;
import cn.evmerix.common.NannyMemRemark;
import cn.evmerix.nanny.R;

import com.evmerix.holder.NannyMemMarket_Holder;

import java.util.ArrayList;

/**
 * 保姆会员评价适配器
 */
public class NannyMemRemarkAdapter extends BaseAdapter
{
    private Context context = null;
    /**
     * A reference to the caller's list; getCount reads its size on each call.
     */
    private ArrayList<NannyMemRemark> lists = null;
    private LayoutInflater inflater = null;

    public NannyMemRemarkAdapter(Context context, ArrayList<NannyMemRemark> lists)
    {
        super();
        this.context = context;
        this.lists = lists;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return lists.size();
    }

    @Override
    public Object getItem(int item)
    {
        // Always null, and getItemId always 0; the row's data lives only in the list.
        return null;
    }

    @Override
    public long getItemId(int id)
    {
        return 0;
    }

    @Override
    public View getView(int position, View containView, ViewGroup parent)
    {
        final NannyMemRemark nannyMemEvalution = lists.get(position);
        NannyMemMarket_Holder holder = null;
        // Only a new row is inflated and has its views looked up; a recycled row reuses the holder
        // from its tag.
        if (containView == null)
        {
            holder = new NannyMemMarket_Holder();
            containView = inflater.inflate(R.layout.list_memberevalution, null);
            holder.tv_Mname = (TextView) containView.findViewById(R.id.tv_memevalution_name);
            holder.viwG_stars = (ViewGroup) containView.findViewById(R.id.lin_memevalution_stars);
            holder.tv_Mcontent = (TextView) containView.findViewById(R.id.tv_nannyevalution_details);

            containView.setTag(holder);
        } else
        {
            holder = (NannyMemMarket_Holder) containView.getTag();
        }

        // 设置值
        holder.tv_Mname.setText(nannyMemEvalution.getName() + ":");
        // A new DrawStars is made for every row bind; the star count is drawn into this row's star
        // container.
        new DrawStars().draw(nannyMemEvalution.getStar(), holder.viwG_stars, context);
        holder.tv_Mcontent.setText(nannyMemEvalution.getContent());

        return containView;
    }
}

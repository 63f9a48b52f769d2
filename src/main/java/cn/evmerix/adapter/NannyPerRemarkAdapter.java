/*
 * Fills a list of nanny reviews with one list_nannyevalution row per NannyPerRemark, showing the
 * name, a star rating and the review content. Rows are recycled through a holder kept in the
 * view's tag, and every call rebinds the name, the stars and the text, so a reused row shows no
 * data from its earlier entry.
 */
package cn.evmerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evmerix.bean.DrawStars;
import cn.evmerix.common.NannyPerRemark;
import cn.evmerix.nanny.R;

import com.evmerix.holder.NannyRemark_Holder;

import java.util.ArrayList;

/**
 * 保姆评价适配器
 */
public class NannyPerRemarkAdapter extends BaseAdapter
{
    private Context context = null;
    /**
     * A reference to the caller's list; getCount reads its size on each call.
     */
    private ArrayList<NannyPerRemark> lists = null;
    private LayoutInflater inflater = null;

    public NannyPerRemarkAdapter(Context context, ArrayList<NannyPerRemark> lists)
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
        final NannyPerRemark nannyEvalution = lists.get(position);
        NannyRemark_Holder holder = null;
        // Only a new row is inflated and has its views looked up; a recycled row reuses the holder
        // from its tag.
        if (containView == null)
        {
            holder = new NannyRemark_Holder();
            containView = inflater.inflate(R.layout.list_nannyevalution, null);
            holder.tv_Evalutionname = (TextView) containView.findViewById(R.id.tv_nannyevalution_name);
            holder.viwG_Evalutionstars = (ViewGroup) containView.findViewById(R.id.lin_nannyevalution_stars);
            holder.tv_Evalutiondetails = (TextView) containView.findViewById(R.id.tv_nannyevalution_details);

            containView.setTag(holder);
        } else
        {
            holder = (NannyRemark_Holder) containView.getTag();
        }

        // 设置值
        holder.tv_Evalutionname.setText(nannyEvalution.getName());
        // A new DrawStars is made for every row bind; the star count is drawn into this row's star
        // container.
        new DrawStars().draw(nannyEvalution.getStar(), holder.viwG_Evalutionstars, context);
        holder.tv_Evalutiondetails.setText(nannyEvalution.getContent());

        return containView;
    }
}

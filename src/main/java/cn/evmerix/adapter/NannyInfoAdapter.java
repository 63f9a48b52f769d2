/*
 * Fills a list of nanny profiles with one list_nannyinfo row per NannyInfo. Rows are recycled
 * through a holder stored in the view's tag, and every call rebinds all fields of the row: photo,
 * name, stars, work, age and origin, experience and wage.
 */
package cn.evmerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evmerix.bean.DrawStars;
import cn.evmerix.common.ImageLoad;
import cn.evmerix.common.NannyInfo;
import cn.evmerix.nanny.R;

import com.evmerix.holder.NannyInfo_Holder;

import java.util.ArrayList;

/**
 * 保姆资料列表适配器
 * 
 */
public class NannyInfoAdapter extends BaseAdapter
{
    private Context context = null;
    /**
     * The adapter keeps a reference to the caller's list rather than a copy; getCount reads its
     * size on each call.
     */
    private ArrayList<NannyInfo> lists = null;
    private LayoutInflater inflater = null;

    public NannyInfoAdapter(Context context, ArrayList<NannyInfo> lists)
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
        // Always null, and getItemId always 0, so any code that needs a row's data must read it
        // from the list.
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
        final NannyInfo nannyInfo = lists.get(position);
        NannyInfo_Holder holder = null;
        // Only a new row is inflated and has its child views looked up; a recycled row gets the
        // same holder back from its tag.
        if (containView == null)
        {
            holder = new NannyInfo_Holder();
            containView = inflater.inflate(R.layout.list_nannyinfo, null);
            holder.imgV_photo = (ImageView) containView.findViewById(R.id.imgV_nannyinfo_photo);
            holder.tv_name = (TextView) containView.findViewById(R.id.tv_nannyinfo_name);
            holder.viwG_stars = (ViewGroup) containView.findViewById(R.id.lin_nannyinfo_stars);
            holder.tv_do = (TextView) containView.findViewById(R.id.tv_nannyinfo_do);
            holder.tv_ageAndwhere = (TextView) containView.findViewById(R.id.tv_nannyinfo_ageandwhere);
            holder.tv_doAge = (TextView) containView.findViewById(R.id.tv_nannyinfo_doage);
            holder.tv_wages = (TextView) containView.findViewById(R.id.tv_nannyinfo_wages);

            containView.setTag(holder);
        } else
        {
            holder = (NannyInfo_Holder) containView.getTag();
        }

        // 设置值
        // 头像,若不能加载，则设置默认头像
        holder.imgV_photo.setImageResource(R.drawable.meimei);
        // Appending "" makes a null image value become the text "null" instead of passing null to
        // the loader.
        ImageLoad.loadImage(nannyInfo.getImg() + "", holder.imgV_photo);
        holder.tv_name.setText(nannyInfo.getName());
        new DrawStars().draw(nannyInfo.getStar(), holder.viwG_stars, context);
        holder.tv_do.setText(nannyInfo.getBusiness());
        // For example, age 35 and origin 四川 give "35岁|四川人".
        holder.tv_ageAndwhere.setText(nannyInfo.getAge() + "岁|" + nannyInfo.getNative() + "人");
        holder.tv_doAge.setText("从业" + nannyInfo.getWorkage() + "年|期望工资:");
        // 若工资中包含元/月则不追加"元/月"
        holder.tv_wages.setText(nannyInfo.getSalary().contains("元/月") ? nannyInfo.getSalary() : nannyInfo.getSalary() + "元/月");

        return containView;
    }
}

/*
 * Lists cities for a dialog, mixing plain city rows with first-letter header rows. getItemViewType
 * picks the layout from each CityInfo's type. getView inflates that layout only when no recycled
 * view is passed in, then sets the city name as the row's text.
 */
package cn.evmerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evmerix.common.CityInfo;
import cn.evmerix.nanny.R;

import java.util.ArrayList;

public class DialogCityListAdapter extends BaseAdapter {
    Context mContext ;
    ArrayList<CityInfo> infos ;
    private int typeCount = 2;
    private int normalViewType = 0;//普通城市
    private int headViewType = 1;//首字母视图
    public DialogCityListAdapter(Context mContext, ArrayList<CityInfo> infos) {
        this.mContext = mContext;
        this.infos = infos;
    }
    @Override
    public int getCount() {
        return infos.size();
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public int getItemViewType(int position) {
    	CityInfo info = infos.get(position);
        // Type 0 is a city; any other value, not only 1, is treated as a header.
        return info.getType()==0?normalViewType:headViewType;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make the ListView keep separate recycle pools, so a recycled view passed
        // to getView already has the layout for that position's type.
        return typeCount;
    }
    @Override
    public View getView(int position, View contain, ViewGroup parent) {
    	if(contain==null)
        	if(getItemViewType(position)==normalViewType){
        		contain = LayoutInflater.from(mContext).inflate(R.layout.list_city_item_normal, null);
        	}else if(getItemViewType(position)==headViewType){
        		contain = LayoutInflater.from(mContext).inflate(R.layout.list_city_item_headl, null);
        	}
    	// Both layouts must have a TextView as their root view, or this cast fails.
    	TextView mTextView = (TextView)contain;
    	mTextView.setText(infos.get(position).getName());
        return contain;
    }

}

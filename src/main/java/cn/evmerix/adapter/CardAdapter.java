/*
 * Shows purchasable cards, one row per Card, using the package-level Holder so a recycled row
 * skips its view lookups. Each bind loads the card image and formats the price, the validity in
 * months and the number of phone numbers the card lets you view.
 */
package cn.evmerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evmerix.bean.AlwaysMarqueeTextView;
import cn.evmerix.common.Card;
import cn.evmerix.common.ImageLoad;
import cn.evmerix.nanny.R;

import java.util.ArrayList;

public class CardAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Card> lists;
	
	public CardAdapter(Context context,ArrayList<Card> lists) {
		inflater = LayoutInflater.from(context);
		this.lists = lists;
		// A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
		if(this.lists==null)
			this.lists = new ArrayList<Card>();
	}
	@Override
	public int getCount() {
		return lists.size();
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
	public View getView(int position, View contain, ViewGroup parent) {
		Holder mHolder;
		Card info = lists.get(position);
		if(contain==null){
			mHolder = new Holder();
			contain = inflater.inflate(R.layout.list_card, null);
			mHolder.imgV = (ImageView)contain.findViewById(R.id.imgV_card);
			mHolder.tv_money = (TextView)contain.findViewById(R.id.tv_money);
			mHolder.tv_vaild = (AlwaysMarqueeTextView)contain.findViewById(R.id.tv_valid);
			mHolder.tv_content = (TextView)contain.findViewById(R.id.tv_card_content);
			contain.setTag(mHolder);
		}else{
			mHolder =(Holder) contain.getTag();
		}
		// Runs on every bind, so a recycled row's image is replaced with this card's image.
		ImageLoad.loadImage(info.getImage(), mHolder.imgV);//加载图片
		// For example, price 30 and valid 6 give "￥30元" and "（有效期：6个月）".
		mHolder.tv_money.setText("￥"+info.getPrice()+"元");
		mHolder.tv_vaild.setText("（有效期："+info.getValid()+"个月）");
		mHolder.tv_content.setText("可以查看"+info.getMaxphone()+"个保姆电话号码");
		return contain;
	}

}

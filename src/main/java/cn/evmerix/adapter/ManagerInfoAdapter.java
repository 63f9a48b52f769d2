/*
 * Lists manager profiles. getView fills a reusable ManagerInfo_Holder row with the photo, name,
 * star rating, title and a shortened introduction. It also gives the row's call button a listener
 * bound to that row's ManagerInfo, which opens the phone dialer with the manager's number.
 */
package cn.evmerix.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evmerix.bean.DrawStars;
import cn.evmerix.common.ImageLoad;
import cn.evmerix.common.ManagerInfo;
import cn.evmerix.nanny.R;

import com.evmerix.holder.ManagerInfo_Holder;

import java.util.ArrayList;

public class ManagerInfoAdapter extends BaseAdapter {
	private Context context = null;
	private ArrayList<ManagerInfo> lists = null;
	private LayoutInflater inflater = null;

	public ManagerInfoAdapter(Context context, ArrayList<ManagerInfo> lists) {
		super();
		this.context = context;
		this.lists = lists;
		inflater = LayoutInflater.from(context);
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
		ManagerInfo info = lists.get(position);
		ManagerInfo_Holder holder;
		if (contain == null) {
			holder = new ManagerInfo_Holder();
			contain = inflater.inflate(R.layout.list_managerinfo, null);
			holder.photo = (ImageView) contain.findViewById(R.id.imgV_managerinfo_photo);
			holder.name = (TextView) contain.findViewById(R.id.tv_managerinfo_name);
			holder.star = (ViewGroup)contain. findViewById(R.id.lin_managerinfo_stars);
			holder.done=(TextView) contain.findViewById(R.id.tv_managerinfo_do);
			holder.introduce=(TextView) contain.findViewById(R.id.tv_managerifo_introduce);
			holder.check=(TextView) contain.findViewById(R.id.imgB_managerinfo_check);
			holder.call=(TextView) contain.findViewById(R.id.imgB_managerinfo_call);
			contain.setTag(holder);
		} else {
			holder = (ManagerInfo_Holder)contain.getTag();
		}
		// The placeholder is set first so a recycled row does not keep the previous manager's
		// photo while the new image loads.
		holder.photo.setImageResource(R.drawable.meimei);
		// Concatenating with "" turns the image value into a String, so a null becomes the text
		// "null".
		ImageLoad.loadImage(""+info.getImg(), holder.photo);  //加载图片
		holder.name.setText(info.getName());
		//画星星
		DrawStars drawStars = new DrawStars(); 
		// Stars are drawn into the row's group on every bind, using the current manager's star
		// value.
		drawStars.draw(info.getStar(),holder.star,this.context);
		holder.done.setText(info.getTitle());
		// Introductions longer than 30 characters show only their first 30; for example, a
		// 45-character introduction shows indices 0 to 29. getIntroduce must not return null.
		if(info.getIntroduce().length()>30){ //对长字符串截取结果进行适配
				holder.introduce.setText(info.getIntroduce().substring(0, 30));
			}else{ 
				holder.introduce.setText(info.getIntroduce());
			}
		
		// A new listener on each bind replaces the one left by the row's previous item, so the
		// button dials the manager now shown.
		holder.call.setOnClickListener(new MyOnclickListener(info));
		return contain;
	}
	class MyOnclickListener implements View.OnClickListener{
		private ManagerInfo info = null;
		public MyOnclickListener(ManagerInfo info){
			this.info=info;
		}
		@Override
		public void onClick(View v) {
			Uri uri = Uri.parse("tel:" + info.getPhone());
            // ACTION_DIAL opens the dialer with the number filled in; the user still has to place
            // the call.
            Intent it = new Intent(Intent.ACTION_DIAL, uri);  
            ManagerInfoAdapter.this.context.startActivity(it) ;
		}
		
	}
}

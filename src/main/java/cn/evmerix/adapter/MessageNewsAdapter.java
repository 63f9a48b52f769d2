/*
 * Shows news messages with a title, HTML content, a formatted time and an unread dot. The dot's
 * final visibility comes from a comma-joined id list kept through Dao. Drawing a row whose id is
 * not in that list shows the dot and passes the id, with a trailing comma, to Dao.saveId.
 */
package cn.evmerix.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrebex.dao.Dao;
import cn.evmerix.common.Message;
import cn.evmerix.common.TimeUtils;
import cn.evmerix.nanny.R;

import java.util.ArrayList;

public class MessageNewsAdapter extends BaseAdapter{
	private Context mContext ;
	private ArrayList<Message> infos;
	public MessageNewsAdapter(Context mContext,ArrayList<Message> infos) {
		super();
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
	public View getView(int position, View contain, ViewGroup parent) {
		Holder holder ;
		if(contain==null){
			contain = LayoutInflater.from(mContext).inflate(R.layout.list_newsmessage, null);
			holder = new Holder();
			holder.imgV_point = (ImageView)contain.findViewById(R.id.imgV_listnewMessage_index);
			holder.tv_title = (TextView)contain.findViewById(R.id.tv_listnewMessage_title);
			holder.tv_time = (TextView)contain.findViewById(R.id.tv_listnewMessage_time);
			holder.tv_content = (TextView)contain.findViewById(R.id.tv_listnewMessage_content);
			contain.setTag(holder);
		}else{
			holder = (Holder) contain.getTag();
		}
		Message message = infos.get(position);
		// The id check below sets the dot's visibility again in both branches, so its result is
		// what shows.
		if(message.isIsread()==1){
			holder.imgV_point.setVisibility(View.GONE);
		}else{
			holder.imgV_point.setVisibility(View.VISIBLE);
		}
		// Shown ids are kept as one comma-joined string under "MessageNewsId" and matched whole.
		if((","+Dao.getId(mContext,"MessageNewsId")).contains(","+infos.get(position).getId()+",")){
			holder.imgV_point.setVisibility(View.GONE);
		}else{
			Dao.saveId(mContext, "MessageNewsId", infos.get(position).getId()+",");
			holder.imgV_point.setVisibility(View.VISIBLE);
		}
		
		holder.tv_title.setText(message.getTitle());
		// Content is parsed as HTML, so tags in it are rendered instead of shown as text.
		holder.tv_content.setText(Html.fromHtml(message.getContent()));
		// updatetime is a count of seconds as text, multiplied to milliseconds; non-numeric text
		// throws NumberFormatException.
		holder.tv_time.setText(TimeUtils.getTime(Long.parseLong(message.getUpdatetime())*1000));
		return contain;
	}
	class Holder{
		ImageView imgV_point;
		TextView tv_title;
		TextView tv_content;
		TextView tv_time;
		}
}

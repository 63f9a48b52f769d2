/*
 * Shows user messages with their content and creation time. Unseen messages appear in black with a
 * leading dot image, seen ones in gray. The seen state comes from a comma-joined id list read and
 * written through Dao, not from the message's own read flag.
 */
package cn.evmerix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garrebex.dao.Dao;
import cn.evmerix.common.Message;
import cn.evmerix.nanny.R;

import java.util.ArrayList;

public class MessageUserAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Message> infos;

	

	public MessageUserAdapter(Context mContext, ArrayList<Message> infos) {
		super();
		this.infos = infos;
		this.mContext = mContext;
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
		Holder holder;
		if (contain == null) {
			contain = LayoutInflater.from(mContext).inflate(
					R.layout.list_usermessage, null);
			holder = new Holder();
			holder.tv_content = (TextView) contain
					.findViewById(R.id.tv_listUserMessage_title);
			holder.tv_time = (TextView) contain
					.findViewById(R.id.tv_listUserMessage_time);
			contain.setTag(holder);
		} else {
			holder = (Holder) contain.getTag();
		}
		Message message = infos.get(position);
		// Seen ids are a comma-joined string under "MessageUserId", matched whole. The first draw
		// of a row stores its id, so the next draw shows it gray.
		if (("," + Dao.getId(mContext, "MessageUserId")).contains(
				"," + infos.get(position).getId() + ",")) {
			// The color is set in both branches because a recycled row may still carry the other
			// state's color.
			holder.tv_content.setTextColor(mContext.getResources().getColor(
					R.color.gray));
			holder.tv_content.setText(message.getContent());
		} else {
			
			// 使用ImageSpan替换字符，传递给textView
			SpannableString spannableString = new SpannableString("  "+message.getContent());
			ImageSpan span = new ImageSpan(mContext, R.drawable.point, ImageSpan.ALIGN_BASELINE);
			// The span covers index 0 only, replacing the first of the two added spaces with the
			// dot; the second space separates it from the text, so "Hi" becomes dot, space, "Hi".
			spannableString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv_content.setTextColor(Color.BLACK);
			holder.tv_content.setText(spannableString);
			// The id is stored after the unseen styling is applied, so this draw still shows the
			// dot.
			Dao.saveId(mContext, "MessageUserId", infos.get(position).getId()+",");
		}
		// The creation time is shown as stored, without formatting.
		holder.tv_time.setText(message.getCreatetime());
		return contain;
	}

	class Holder {
		TextView tv_content;
		TextView tv_time;
	}

}

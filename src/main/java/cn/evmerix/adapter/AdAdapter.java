/*
 * Feeds ad titles to a ListView as a long, repeating sequence. getView maps each of the 10000
 * positions onto the AdInfo list by modulo and shows that title underlined in a 24dp-high row. A
 * tap on the title opens the ad's link in WebViewActivity.
 */
package cn.evmerix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evmerix.bean.ScreenUtils;
import cn.evmerix.common.AdInfo;
import cn.evmerix.nanny.R;
import cn.evmerix.nanny.WebViewActivity;

import java.util.ArrayList;

public class AdAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<AdInfo> lists = null;
	private LayoutInflater inflater = null;

	public AdAdapter(Context context, ArrayList<AdInfo> lists) {
		super();
		this.context = context;
		this.lists = lists;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Fixed row count, not the list size, so the titles cycle: with 3 ads, position 7 shows ad
		// 7 % 3 = 1.
		return 10000;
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
	public View getView(final int position, View containView, ViewGroup parent) {// 为每条数据获取一个view
		Holder holder = null;
		if (containView == null) {
			containView = inflater.inflate(R.layout.tv_ad, null);
			holder = new Holder();
			holder.tv_content = (TextView) containView.findViewById(R.id.tv_ad);
			containView.setTag(holder);
		} else {
			holder = (Holder) containView.getTag();
		}

		holder.tv_content.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG); // 加下划线
		// lists must hold at least one ad; with none, the modulo divides by zero and throws.
		holder.tv_content.setText(lists.get(position % lists.size()).getTitle());
		holder.tv_content.setOnTouchListener(new View.OnTouchListener() {
			// Kept in the listener so ACTION_UP can compare its point against the ACTION_DOWN
			// point.
			float x, y;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x = event.getX();
					y = event.getY();
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Only an exact match of the two points counts as a tap; any movement between
					// down and up opens nothing.
					if (x == event.getX() && y == event.getY()) {
						String url = lists.get(position % lists.size()).getLink();
						// Links of five characters or fewer are ignored and open nothing.
						if(url.length()>5){
						Intent it = new Intent(AdAdapter.this.context, WebViewActivity.class);
						it.putExtra("url", url);
						AdAdapter.this.context.startActivity(it);
						}
					}
				}
				// Returning false does not consume the event, so normal touch handling goes on
				// after this listener.
				return false;
			}
		});
		// Each row is set to full width and 24dp height, converted to pixels for this screen.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(context, 24)); 
		containView.setLayoutParams(params);
		System.out.println("containView"+containView.getHeight());
		return containView;
	}

	class Holder {
		TextView tv_content;
	}
}

/*
 * Shows a dropdown list of area names under an anchor view and reports the picked position to the
 * SearchmanagerActivity that opened it. show builds the popup and copies each AreaId's name into
 * arrayData, which the adapter reads. refreshListView later rewrites that same list in place while
 * the popup is visible. The popup's height is capped at 200 dp when there are more than six
 * entries.
 */
package cn.evmerix.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.evmerix.bean.ScreenUtils;
import cn.evmerix.nanny.R;

import com.evmerix.nanny.head.SearchmanagerActivity;

import java.util.ArrayList;

public class ManagerPopurWindow {
	private ArrayAdapter<String> adapter;
	private Context mContext;

	public void show(Context context, View view, ArrayList<AreaId> datas) {
		this.mContext = context;
		this.datas = datas;
		// Uses a third of the display width.
		int width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth() / 3;
		View mPopurView = LayoutInflater.from(context).inflate(
				R.layout.list_nanny_condition, null);
		// Example: seven areas get a fixed 200 dp height that scrolls; six or fewer wrap their
		// content.
		if (datas.size() > 6) {
			mPopupWindow = new PopupWindow(mPopurView, width,
					ScreenUtils.dip2px(context, 200.0F));
		} else {
			mPopupWindow = new PopupWindow(mPopurView, width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		ListView listView = (ListView) mPopurView
				.findViewById(R.id.list_nannycondition);
		MyOnItemClick onItemClick = new MyOnItemClick(context);
		listView.setOnItemClickListener(onItemClick);
		arrayData = new ArrayList<String>();
		for (AreaId area : datas) {
			arrayData.add(area.getName());
		}
		adapter = new ArrayAdapter<String>(context, R.layout.tv_item_area,
				arrayData);
		listView.setAdapter(adapter);
		// Focus, outside touches and a background together let a tap outside the popup close it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAsDropDown(view);
	}
	ArrayList<String> arrayData;

	private ArrayList<AreaId> datas;

	private PopupWindow mPopupWindow;

	class MyOnItemClick implements AdapterView.OnItemClickListener {
		Context context;

		public MyOnItemClick(Context context) {
			this.context = context;
		}

		/**
		 * The context passed to show must be a SearchmanagerActivity, because the click handler
		 * casts it to one.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			((SearchmanagerActivity) mContext).onClickItem(position);
			mPopupWindow.dismiss();
		}

	}

	public void dimiss() {
		// Does nothing if show has not been called yet.
		if (mPopupWindow != null)
			mPopupWindow.dismiss();
	}

	public void refreshListView(ArrayList<AreaId> datas) {
		// Only a visible popup is refreshed; otherwise the new data is dropped.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {

			arrayData.clear();
			for (AreaId area : datas) {
				arrayData.add(area.getName());
				System.out.println("area.Name" + area.getName());
			}
			adapter.notifyDataSetChanged();
			if (datas.size() > 6) {
				mPopupWindow.update(mPopupWindow.getWidth(),
						ScreenUtils.dip2px(mContext, 200.0F));
			} else {
				mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
	}
}

/*
 * Shows one drop-down list of strings under a given view, keeping the popup in a static field so
 * that each new show first closes the previous one.
 */
package cn.evmerix.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.evmerix.bean.ScreenUtils;
import cn.evmerix.nanny.R;

import java.util.List;

public class NannyPopurWindow {
	private static PopupWindow mPopupWindow = null;


	public static  void show(Context context,View parentView,List<String> data) {
		dimiss();
		// The context is cast to Activity, so callers must pass one; the popup is a quarter of the
		// screen width.
		int width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth() /4;
		View view = LayoutInflater.from(context).inflate(R.layout.list_nanny_condition,null);
		// More than six items caps the height at 200 dp so the list scrolls; six or fewer wrap
		// their content.
		if (data.size()>6) {
			mPopupWindow = new PopupWindow(view,width,ScreenUtils.dip2px(context, (float)200));	
		}else {
			mPopupWindow = new PopupWindow(view,width,LayoutParams.WRAP_CONTENT);
		}
		
		ListView list=(ListView) view.findViewById(R.id.list_nannycondition);
		list.setOnItemClickListener(new MyOnItemClick(context));
		ArrayAdapter adpter = new ArrayAdapter(context,R.layout.tv_item,data);
		list.setAdapter(adpter);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup dismiss it along with the
		// outside-touchable flag.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAsDropDown(parentView);
	}
    
	/**
	 * Closes the last popup if there is one; the field keeps its reference afterwards.
	 */
	public static void dimiss(){
		if (mPopupWindow!=null) {
			mPopupWindow.dismiss();
		}
	}
}

/*
 * Keeps the context given at construction and passes only the position on; the view and row id are
 * not used.
 */
package cn.evmerix.common;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.evmerix.nanny.head.SearchnannyActivity;

/**
 * Item listener of NannyPopurWindow's list: hands the tapped position to the
 * SearchnannyActivity that opened the popup, which applies the condition and closes it.
 */
public class MyOnItemClick implements AdapterView.OnItemClickListener {
	private Context context;

	public MyOnItemClick(Context context) {
		this.context = context;
	}

	/**
	 * The context must be a SearchnannyActivity, or the cast throws ClassCastException.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((SearchnannyActivity) context).selectCondition(position);
	}
}

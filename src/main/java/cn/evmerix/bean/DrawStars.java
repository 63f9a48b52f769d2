/*
 * draw clears the group's children on every call, so calling it again replaces the old stars
 * instead of adding to them.
 */
package cn.evmerix.bean;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.evmerix.nanny.R;

/**
 * Draws a rating into a group: it is emptied, then five stars go in, as many of them lit
 * (drawable start) as the rating has points and the rest unlit (start2).
 */
public class DrawStars {
	private static final int MAX = 5;

	public void draw(int star, ViewGroup group, Context context) {
		group.removeAllViews();
		for (int i = 0; i < MAX; i++) {
			ImageView imgV = new ImageView(context);
			// Star i is lit while i is below the rating: a rating of 3 lights indexes 0 to 2; a
			// rating above 5 lights all five, and 0 or less lights none.
			imgV.setImageResource(i < star ? R.drawable.start : R.drawable.start2);
			imgV.setPadding(0, 0, ScreenUtils.dip2px(context, 2), 0);
			group.addView(imgV, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
}

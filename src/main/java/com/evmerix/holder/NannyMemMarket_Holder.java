/*
 * Groups one market entry's views, each null until assigned: name text, star container and content
 * text.
 */
package com.evmerix.holder;

import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 用户详情
 * 
 */
public class NannyMemMarket_Holder {
	public TextView tv_Mname = null;			//用户名
	public ViewGroup viwG_stars = null;		//星级
	public TextView tv_Mcontent = null;		//内容
}

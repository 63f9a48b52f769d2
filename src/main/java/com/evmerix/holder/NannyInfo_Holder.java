/*
 * Groups the views of one nanny entry, each null until assigned: photo, name, star container, and
 * texts for skills, origin and area, years worked and expected wage.
 */
package com.evmerix.holder;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 用户详情
 * 
 */
public class NannyInfo_Holder {
	public ImageView imgV_photo = null;		//头像
	public TextView tv_name = null;			//用户名
	public ViewGroup viwG_stars = null;		//星级
	public TextView tv_do = null;			//擅长
	public TextView tv_ageAndwhere = null;	//籍贯和地区区域
	public TextView tv_doAge = null;		//从事年份
	public TextView tv_wages = null;		//期望薪资
}

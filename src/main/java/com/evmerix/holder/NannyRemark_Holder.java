/*
 * Groups one remark entry's views, each null until assigned: reviewer name text, star container
 * and remark text.
 */
package com.evmerix.holder;

import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 用户详情
 * 
 */
public class NannyRemark_Holder {
	public TextView tv_Evalutionname = null;			//姓名
	public ViewGroup viwG_Evalutionstars = null;		//星级
	public TextView tv_Evalutiondetails = null;			//评价
}

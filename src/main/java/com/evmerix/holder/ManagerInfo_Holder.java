/*
 * Groups the views of one manager entry: photo, name, star container, call and success-count
 * texts, and two introduction texts.
 */
package com.evmerix.holder;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ManagerInfo_Holder {
	public ImageView photo;	//照片
	public TextView name;	//姓名
	public ViewGroup star;	//星级
	public TextView call;	//打电话
	public TextView done;	//成功数
	public TextView check;	//查看介绍

	public TextView introduce;
}

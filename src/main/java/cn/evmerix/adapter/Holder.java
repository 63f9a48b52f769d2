/*
 * Holds one card row's looked-up child views for CardAdapter to reuse.
 */
package cn.evmerix.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import cn.evmerix.bean.AlwaysMarqueeTextView;

class Holder {
	ImageView imgV;
	AlwaysMarqueeTextView tv_vaild;
	TextView tv_money;
	TextView tv_content;
	}

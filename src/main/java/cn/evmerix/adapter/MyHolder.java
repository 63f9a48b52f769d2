/*
 * Holds one TextView reference, null until a row assigns it.
 */
package cn.evmerix.adapter;

import android.widget.TextView;

class MyHolder {
	TextView tv=null;
}

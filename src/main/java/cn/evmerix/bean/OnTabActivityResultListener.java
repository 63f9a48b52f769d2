/*
 * Callback contract for passing an activity result (request code, result code and returned Intent)
 * on to a listener.
 */
package cn.evmerix.bean;

import android.content.Intent;

public interface OnTabActivityResultListener
{
	public void onTabActivityResult(int requestCode, int resultCode, Intent data);
}

/*
 * Shows the user's personal message screen by inflating its layout; there is no other state or
 * logic.
 */
package cn.evmerix.nanny.personal;

import android.app.Activity;
import android.os.Bundle;

import cn.evmerix.nanny.R;

/**
 * 用户个人的消息中心
 */
public class MessageUserActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_user);
	}
}

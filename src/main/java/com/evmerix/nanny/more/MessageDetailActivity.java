/*
 * Shows one Message that arrives as the serializable extra "message": its title, a formatted time
 * and its content, rendered from HTML into a TextView. Without the extra, the fields keep their
 * layout defaults. The back image closes the screen.
 */
package com.evmerix.nanny.more;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evmerix.common.Message;
import cn.evmerix.common.TimeUtils;
import cn.evmerix.nanny.R;

import com.umeng.analytics.MobclickAgent;

/**
 * Shows one news item, handed over by MessageNewsActivity as the extra "message": its title, its
 * time and its HTML content.
 */
public class MessageDetailActivity extends Activity implements View.OnClickListener {
	private ImageView imgV_back;
	private TextView tv_title, tv_time, tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		imgV_back = (ImageView) findViewById(R.id.imgV_back);
		imgV_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_message_title);
		tv_time = (TextView) findViewById(R.id.tv_message_time);
		tv_content = (TextView) findViewById(R.id.tv_message_content);
		Message message = (Message) getIntent().getSerializableExtra("message");
		if (message != null) {
			tv_title.setText(message.getTitle());
			tv_time.setText(getTime(message));
			tv_content.setText(Html.fromHtml(message.getContent()));
		}
	}

	/** updatetime（秒）为准，没有时用 createtime */
	public String getTime(Message message) {
		try {
			// updatetime is in seconds and TimeUtils.getTime takes milliseconds, hence the ×1000;
			// for example, "1400000000" becomes 1400000000000.
			return TimeUtils.getTime(Long.parseLong(message.getUpdatetime()) * 1000);
		} catch (NumberFormatException e) {
			// An updatetime that does not parse falls back to createtime as stored. That includes
			// null and empty values, since Long.parseLong throws NumberFormatException for both.
			return message.getCreatetime();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

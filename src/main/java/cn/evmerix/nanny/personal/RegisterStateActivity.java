/*
 * Loads the registration agreement text from the server and shows it. onCreate sets a loading
 * placeholder and builds the handler, then request gets Article/get_registration_agreement through
 * AllResponse. A success message is parsed by handleData; a failure or a parse error shows the
 * network-failure text.
 */
package cn.evmerix.nanny.personal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evmerix.bean.AllResponse;
import cn.evmerix.nanny.R;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStateActivity extends Activity {

	TextView tv;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_state);

		initView();
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				if (msg.what == handleSucceed) {
					try {
						handleData(msg.getData().getString("Jsondata"));
					} catch (JSONException e) {
						e.printStackTrace();
						tv.setText(R.string.NetWorkFailure);
					}
				} else {
					tv.setText(R.string.NetWorkFailure);
				}

				return false;
			}
		});

		// Must come after the handler is built, because AllResponse is given the handler
		// reference.
		request();
	}

	/**
	 * Field initializers run before onCreate, so both what codes are set when request passes them
	 * to AllResponse.
	 */
	private int handleSucceed = 0x60;
	private int handleFailure = 0x61;

	public void request() {
		RequestParams params = new RequestParams();
		AllResponse allresponse = new AllResponse(handler, handleSucceed,
				handleFailure);
		allresponse.get("Article/get_registration_agreement", params);
	}

	/**
	 * Throws JSONException if the text is not JSON or has no data array; otherwise it shows the
	 * content of the first array element.
	 */
	public void handleData(String data) throws JSONException {
		
		JSONObject object = new JSONObject(data);
		JSONArray array = object.getJSONArray("data");

		JSONObject object2 = array.optJSONObject(0);
		tv.setText(object2.optString("content"));

	}

	public void initView() {
		tv = (TextView) findViewById(R.id.tv_register_state);
		tv.setText("正在加载.....");

		ImageView imgV_back = (ImageView) findViewById(R.id.imgV_register_titleb);
		imgV_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

}

/*
 * Lists recharge card plans and pays for a chosen one through the Alipay SDK, then refreshes the
 * stored user profile. requestData loads the plans into lists, and a tap calls requestData1 with
 * the plan's index. handleSucceed1 turns the reply into orderInfo, and pay builds the signed order
 * string and runs it on a worker thread. mHandler receives the payment result, the User/userDetail
 * reply (USER2) and its failure (LOGIN_FAILURE), and the screen finishes once the profile reply is
 * handled.
 */
package cn.evmerix.nanny.personal;

import static cn.evmerix.nanny.data.Mydata.LOGIN_FAILURE;
import static cn.evmerix.nanny.data.Mydata.USER2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.evmerix.adapter.CardAdapter;
import cn.evmerix.bean.AllResponse;
import cn.evmerix.bean.MyGson;
import cn.evmerix.common.Card;
import cn.evmerix.common.NannyDialog;
import cn.evmerix.common.NannyToast;
import cn.evmerix.common.NetWrokUtils;
import cn.evmerix.common.OrderInfo;
import cn.evmerix.common.SPHelper;
import cn.evmerix.nanny.R;
import cn.evmerix.nanny.http.HttpClient;
import cn.evmerix.nanny.http.HttpUrl;
import cn.evmerix.nanny.http.UserDao;

import com.alipay.android.app.sdk.AliPay;
import com.alipay.android.msp.demo.Result;
import com.evmerix.nanny.XListview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

public class CardActivity extends Activity {
	private Context mContext;
	private ImageView imgV_back;
	private CardAdapter adapter;
	private XListView xListView;
	/**
	 * Shared with CardAdapter, so it is cleared and refilled in place rather than replaced.
	 */
	private ArrayList<Card> lists;
	/**
	 * Set by handleSucceed1 and read by pay and getNewOrderInfo, so pay must run only after it is
	 * filled.
	 */
	private OrderInfo orderInfo;
	SPHelper helper;
	/**
	 * Bound to the main thread's looper because it is built when the activity is constructed
	 * there; the payment thread and AllResponse post into it, so UI work happens on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_PAY: {
				Result result = new Result((String) msg.obj);
				result.parseResult();
				System.out.println("支付宝返回----" + msg.obj);
				// Only code "9000" starts the profile refresh; any other code leaves the screen
				// open without a message.
				if (result.getReSultCode().equals("9000")) {
					login2();
					NannyDialog.Display(mContext,
							new AlertDialog.Builder(mContext).create(),
							"正在更新用户信息");
				}
				break;
			}
			case USER2:{
				String Jsondata2 = msg.getData().getString("Jsondata");
				handleSucceed2(Jsondata2);
				// handleSucceed2 has already called finish, so the dialog closes as the screen
				// goes away.
				NannyDialog.dimiss();
				break;
			}
			// login2 retries without limit while a network is available, and the dialog stays up
			// until success or until the network is gone.
			case LOGIN_FAILURE:
				if (NetWrokUtils.isNetAvailable(CardActivity.this)) {
					login2();
				} else {
					NannyDialog.dimiss();
					NannyToast.showToast("更新用户信息失败",mContext);
				}
				
				
				
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card);
		mContext = this;
		helper = new SPHelper(this);
		initView();
		// Runs after initView because handleSucceed fills lists and notifies adapter, both created
		// there.
		requestData();
	}

	public void initView() {
		imgV_back = (ImageView) findViewById(R.id.imgV_card_titleb);
		imgV_back.setOnClickListener(new MyOnClick());
		xListView = (XListView) findViewById(R.id.list_card);
		// Pull refresh and load-more are off; the plans are fetched once per onCreate.
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
		lists = new ArrayList<Card>();
		adapter = new CardAdapter(mContext, lists);
		xListView.setAdapter(adapter);
		xListView.setOnItemClickListener(new MyOnItem());

	}

	/**
	 * 请求充值卡类型
	 */
	public void requestData() {
		RequestParams params = new RequestParams();
		HttpClient.get(HttpUrl.CardLIST, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String responseString) {
				// Retries at once and without limit while a network is reported available; the
				// user sees a toast only when the network is gone.
				if (NetWrokUtils.isNetAvailable(mContext)) {
					requestData();
				} else {
					NannyToast.showToast("网络错误....", mContext);
				}
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				handleSucceed(response);
			}
		});
	}

	/**
	 * 处理充值卡类型返回数据
	 * 
	 * @param object
	 */
	public void handleSucceed(JSONObject object) {
		// The fallbacks keep these values non-null, so a reply without code counts as a failure,
		// and data is parsed only when code is "0".
		String code = object.optString("code", "callback");
		String msg = object.optString("msg", "callback");
		String data = object.optString("data", "fallback");
		if (code.equals("0")) {
			xListView.setFooterDividersEnabled(true);
			Gson gson = new Gson();
			// Clearing first keeps a repeated load from doubling the rows.
			lists.clear();
			lists.addAll((Collection<? extends Card>) gson.fromJson(data,
					new TypeToken<ArrayList<Card>>() {
					}.getType()));
			adapter.notifyDataSetChanged();
		} else {
			NannyToast.showToast(msg, this);
		}
	}

	/**
	 * 请求获取信息
	 * 
	 * @param position
	 */
	public void requestData1(final int position) {
		RequestParams params = new RequestParams();
		params.put("uid", helper.getValue("uid"));
		params.put("key", helper.getValue("key"));
		// position indexes lists directly; MyOnItem has already removed the header offset.
		params.put("comboid", lists.get(position).getId());
		params.put("money", lists.get(position).getPrice());
		params.put("title", lists.get(position).getTitle());
		HttpClient.post(HttpUrl.CardBack, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(Throwable throwable,
							String responseString) {
						if (NetWrokUtils.isNetAvailable(mContext)) {
							// Retries with the same position, as requestData does.
							requestData1(position);
						} else {
							NannyToast.showToast("网络错误....", mContext);
						}
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						handleSucceed1(response);
					}
				});
	}

	/**
	 * 处理返回信息
	 * 
	 * @param object
	 */
	public void handleSucceed1(JSONObject object) {
		String code = object.optString("code", "callback");
		String msg = object.optString("msg", "callback");
		String data = object.optString("data", "fallback");
		if (code.equals("0")) {
			Gson gson = new Gson();
			orderInfo = gson.fromJson(data,
					new TypeToken<OrderInfo>() {
					}.getType());
			pay();
		} else {
			NannyToast.showToast(msg, this);
		}
	}

	/**
	 * Must differ from USER2 and LOGIN_FAILURE, since all three arrive at mHandler.
	 */
	private static final int RQF_PAY = 1;

	/**
	 * 调用支付宝接口
	 */
	public void pay() {
		// 订单
		String info = getNewOrderInfo();
		String sign = orderInfo.getSign();
		// The server-provided sign is URL-encoded before it is put between quotes in the order
		// string.
		sign = URLEncoder.encode(sign);
		// Result: partner="…"&…&notify_url="…"&sign="<encoded>"&sign_type="RSA".
		info += "&sign=\"" + sign + "\"&" + getSignType();
		// A final copy for the anonymous thread; inside pay it shadows the orderInfo field.
		final String orderInfo = info;
		System.out.println("订单消息" + info);
		// AliPay.pay blocks until the payment flow ends, so it runs off the main thread and hands
		// its result string back through mHandler as RQF_PAY.
		new Thread() {
			public void run() {
				AliPay alipay = new AliPay(CardActivity.this, mHandler);
				String result = alipay.pay(orderInfo);
				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getNewOrderInfo() {
		// Wraps each field in double quotes and joins them with &, as in
		// partner="P"&seller="S"&…&notify_url="N"; the values are not escaped.
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(orderInfo.getPartner());
		sb.append("\"&seller=\"");
		sb.append(orderInfo.getSeller());
		sb.append("\"&out_trade_no=\"");
		sb.append(orderInfo.getOut_trade_no());
		sb.append("\"&subject=\"");
		sb.append(orderInfo.getSubject());
		sb.append("\"&body=\"");
		sb.append(orderInfo.getBody());
		sb.append("\"&total_fee=\"");
		sb.append(orderInfo.getTotal_fee());
		sb.append("\"&notify_url=\"");
		sb.append(orderInfo.getNotify_url());
		sb.append("\"");
		return new String(sb);
	}

	/** 再次登录 */
	public void login2() {
		String key = helper.getValue("key");
		String uid = helper.getValue("uid");
		// AllResponse posts the request and sends USER2 with the reply JSON, or LOGIN_FAILURE, to
		// mHandler.
		AllResponse response = new AllResponse(mHandler, USER2, LOGIN_FAILURE);
		RequestParams params = new RequestParams();
		params.put("key", key);
		params.put("uid", uid);
		response.post(HttpUrl.USERDETAIL, params);
	}

	public void handleSucceed2(String Jsondata){
		HashMap<String, Object> map = MyGson.parseLoginRegister(Jsondata);
		// code is -1 when the reply could not be read.
		int code = (Integer) map.get("code");
		if (code == 0) {
			// Only a code of 0 overwrites the saved user fields.
			UserDao.saveUser(this, map);
		}
		System.out.println("用户详细情况返回成功");
		// Finishes whatever the code was, so a refused refresh still closes the screen.
		finish();
	}

	class MyOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	class MyOnItem implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			System.out.println(position);
			// 第 0 项是列表头
			if (position > 0) {
				// Row 1 is the first plan, lists.get(0).
				requestData1(position - 1);
			}
		}

	}

}

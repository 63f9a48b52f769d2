/*
 * Lets the user give a star rating from 1 to 5 with a written comment and posts it to
 * "User/evaluate". A submit click sends the request through AllResponse, which reports back to the
 * activity's Handler with REMARK_SUCCEED, carrying the JSON reply under "Jsondata", or with
 * REMARK_FAILURE. The Handler shows the outcome and dismisses the progress dialog. On success it
 * sets Mydata.ISfreshRemark, returns result code 1 and closes the screen.
 */
package cn.evmerix.nanny;

import static cn.evmerix.nanny.data.Mydata.REMARK_FAILURE;
import static cn.evmerix.nanny.data.Mydata.REMARK_SUCCEED;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.evmerix.bean.AllResponse;
import cn.evmerix.bean.MyGson;
import cn.evmerix.common.NannyDialog;
import cn.evmerix.common.NannyToast;
import cn.evmerix.common.Personal;
import cn.evmerix.common.SPHelper;
import cn.evmerix.nanny.data.Mydata;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;

public class RemarkActivity extends Activity {

	/**
	 * A new dialog is created on each accepted submit, and the result Handler dismisses it.
	 */
	private AlertDialog dialog=null;

	private ImageView  imgV_back=null;	
	private TextView  tv_name=null;
	private RadioGroup  radG=null;
	private EditText  edit_content=null;
	private ImageButton  imgB_sub1=null;
	private ImageButton  imgB_sub2=null;
	
	private MyListener  myListener=null;
	private Handler handler=null;
	
	private String  name="";
	/**
	 * Stays 1 until a radio button selection changes it, so a submit without touching the stars
	 * sends "1".
	 */
	private int starcount=1;
	
	private MyOnCheckedChangeListener MyOnCheckedChangeListener = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_evaluition);
		name=this.getIntent().getStringExtra("nanny_name");
		
		InitView();
		
		//处理提交结果
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				
				switch (msg.what) 
				{
				case REMARK_SUCCEED:

					String Jsondata=msg.getData().getString("Jsondata");
					handleSucceed(Jsondata);
					
					break;
				case REMARK_FAILURE:
					NannyToast.showToast(R.string.NetWorkFailure, RemarkActivity.this);
					break;

				default:
					break;
				}
				// Runs for both result codes, and for any other message as well, so the progress
				// dialog closes whatever the outcome.
				dialog.dismiss();
				return false;
			}
		});
	
	}
	
	//解析数据
	public void  handleSucceed(String Jsondata)
	{
		// The reply is split into a map. Code "0" counts as success, and any other code shows the
		// server's msg text as a toast.
		HashMap<String, String>  map=MyGson.parseRemark(Jsondata);
		String code=map.get("code");
		String msg=map.get("msg");
		if (code.equals("0")) 
		{
			NannyToast.showToast("评论成功", this);
			Mydata.ISfreshRemark=true;
			Intent intent=new Intent(this, NannyDetailsActivity.class);
			// The intent names NannyDetailsActivity but only carries result code 1 back to
			// whichever activity started this one.
			setResult(1, intent);
			finish();
		}else
		{
			NannyToast.showToast(msg, this);
		}
		
	}
	//初始化view			
	public void  InitView()
	{
		imgV_back=(ImageView) findViewById(R.id.imgV_evalution_back);
		tv_name=(TextView) findViewById(R.id.tv_evalution_title);
		
		radG=(RadioGroup) findViewById(R.id.radG_remark);

		edit_content=(EditText) findViewById(R.id.edit_evalution_content);
		imgB_sub1=(ImageButton) findViewById(R.id.imgB_evalution_submit1);
		imgB_sub2=(ImageButton) findViewById(R.id.imgB_evalution_submit2);
	
		
		myListener =new MyListener();
		imgV_back.setOnClickListener(myListener);
		imgB_sub1.setOnClickListener(myListener);
		imgB_sub2.setOnClickListener(myListener);
		
		tv_name.setText(name);
		
		MyOnCheckedChangeListener=new  MyOnCheckedChangeListener();
		radG.setOnCheckedChangeListener(MyOnCheckedChangeListener);
	}
	
	class MyListener  implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) 
			{
			case R.id.imgV_evalution_back:
				finish();
				break;
			case R.id.imgB_evalution_submit1:
			case R.id.imgB_evalution_submit2:
				
				// Only an exactly empty string is rejected, so text made only of spaces is still
				// posted.
				if (!edit_content.getText().toString().equals("")) 
				{
					SPHelper  helper=new SPHelper(RemarkActivity.this);
					AllResponse respone = new AllResponse(handler,REMARK_SUCCEED,REMARK_FAILURE);
					
					RequestParams params=new RequestParams();
					// The request carries the id from Personal.ID, the uid and key stored in
					// SPHelper, the star count as text and the comment.
					params.put("nid", Personal.ID);
					params.put("uid", helper.getValue("uid"));
					params.put("key", helper.getValue("key"));
					params.put("star", String.valueOf(starcount));
					params.put("content", edit_content.getText().toString());
					respone.post("User/evaluate", params);
					
					dialog = new AlertDialog.Builder(RemarkActivity.this).create();	
					NannyDialog.Display(RemarkActivity.this, dialog, "正在提交....");
				}else
				{
					NannyToast.showToast("输入不能为空", RemarkActivity.this);
				}
		
				break;	
			default:
				break;
			}
		}

	}
	

	class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener
	{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			// Reads the group's checked id instead of the checkedId argument; both give the same
			// button after a selection.
			int id=group.getCheckedRadioButtonId();
			switch (id) 
			{
			// Child 0 is never restyled. For n stars, children 1 to n-1 get the filled star and
			// the rest get start2; for example, rab3 fills children 1 and 2 and blanks 3 and 4. An
			// id that matches no case leaves starcount unchanged.
			case R.id.rab1:
				starcount=1;
				radG.getChildAt(1).setBackgroundResource(R.drawable.start2);
				radG.getChildAt(2).setBackgroundResource(R.drawable.start2);
				radG.getChildAt(3).setBackgroundResource(R.drawable.start2);
				radG.getChildAt(4).setBackgroundResource(R.drawable.start2);
				
				break;
			case R.id.rab2:
				starcount=2;
				radG.getChildAt(1).setBackgroundResource(R.drawable.start);
				radG.getChildAt(2).setBackgroundResource(R.drawable.start2);
				radG.getChildAt(3).setBackgroundResource(R.drawable.start2);
				radG.getChildAt(4).setBackgroundResource(R.drawable.start2);
				break;
			case R.id.rab3:
				starcount=3;
				radG.getChildAt(1).setBackgroundResource(R.drawable.start);
				radG.getChildAt(2).setBackgroundResource(R.drawable.start);
				radG.getChildAt(3).setBackgroundResource(R.drawable.start2);
				radG.getChildAt(4).setBackgroundResource(R.drawable.start2);
				break;
			case R.id.rab4:
				starcount=4;
				radG.getChildAt(1).setBackgroundResource(R.drawable.start);
				radG.getChildAt(2).setBackgroundResource(R.drawable.start);
				radG.getChildAt(3).setBackgroundResource(R.drawable.start);
				radG.getChildAt(4).setBackgroundResource(R.drawable.start2);
				break;
			case R.id.rab5:
				starcount=5;
				radG.getChildAt(1).setBackgroundResource(R.drawable.start);
				radG.getChildAt(2).setBackgroundResource(R.drawable.start);
				radG.getChildAt(3).setBackgroundResource(R.drawable.start);
				radG.getChildAt(4).setBackgroundResource(R.drawable.start);
				break;
			}
		}
		
	}
}

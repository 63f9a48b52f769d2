/*
 * Builds and shows the app's small dialogs: a loading box on an AlertDialog the caller supplies, a
 * prompt whose confirm button opens CardActivity, and a two-line result box. The prompt and result
 * boxes are shown through showToast and showSucceed, which keep at most one of them in the static
 * dialog field and build a new one only when none is showing. Every button in those boxes calls
 * dimiss(), which closes whatever the field holds and clears it, so the next show call builds
 * afresh.
 */
package cn.evmerix.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evmerix.bean.AlwaysMarqueeTextView;
import cn.evmerix.bean.ScreenUtils;
import cn.evmerix.nanny.R;
import cn.evmerix.nanny.personal.CardActivity;

public class NannyDialog {
	/**
	 * Holds the box last shown by showToast or showSucceed, shared by both, or null after
	 * dimiss().
	 */
	private static Dialog dialog=null;
	
	/**
	 * 显示加载界面
	 * 
	 * @param dialog
	 * @param title
	 */
	public static void Display(Context context, AlertDialog dialog, String title) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog, null);
		TextView text = (TextView) view.findViewById(R.id.tv_dialog);
		text.setText(title);
		dialog.setView(view);
		dialog.show();
		dialog.setCancelable(true);
		// Sizing comes after show(): 60% of the display width, so a 1080-pixel-wide screen gives a
		// 648-pixel dialog, with the height following the content.
		int w=dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		dialog.getWindow().setLayout((int)(w*0.6),
				LinearLayout.LayoutParams.WRAP_CONTENT);

	}
	/**
	 * The buttons call dimiss(), which closes the dialog held in the static field rather than
	 * newDialog itself, so they close this dialog only when showToast stored it there.
	 */
	public static Dialog createDialog(final Context context,String text) {
		 Dialog newDialog=new Dialog(context,R.style.selectorDialog);
         View containView = LayoutInflater.from(context).inflate(R.layout.dialog_hint, null);
         newDialog.setContentView(containView);
		Button btn_commit=(Button)containView.findViewById(R.id.btn_commit);
		final Button btn_cansel=(Button)containView.findViewById(R.id.btn_cansel);
		TextView tv_content=(TextView)containView.findViewById(R.id.tv_dialog_content);
		tv_content.setText(text);
		btn_commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,CardActivity.class);
				context.startActivity(intent);
				dimiss();
			}
		});
		btn_cansel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dimiss();
				
			}
		});
		Window dialogWindow = newDialog.getWindow(); 
		 WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		 // Fixed 300 by 160 dp box, converted to pixels by ScreenUtils.dip2px.
		 lp.height=ScreenUtils.dip2px(context, (float)160.0);
		 lp.width=ScreenUtils.dip2px(context,(float)300.0);
		 dialogWindow.setAttributes(lp);
		 newDialog.setCancelable(true);
		 // The back key can cancel the box, but a touch outside it cannot.
		 newDialog.setCanceledOnTouchOutside(false);
		 return newDialog;
	}
	/**
	 * Unlike createDialog, this uses the default theme and no fixed size; content1 goes to the
	 * marquee view and content2 to plain text.
	 */
	public static Dialog  createDialog2(Context context,String content1,String content2) {
        Dialog newDialog=new Dialog(context);
        View containView = LayoutInflater.from(context).inflate(R.layout.dialog_succeed, null);
        newDialog.setContentView(containView);
		final AlwaysMarqueeTextView tv1=(AlwaysMarqueeTextView)containView.findViewById(R.id.tv_dialog_content1);
		final TextView tv2=(TextView)containView.findViewById(R.id.tv_dialog_content2);
		tv1.setText(content1);
		tv2.setText(content2);
		Button btn_back=(Button) containView.findViewById(R.id.btn_commit);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dimiss();
			}
		});
		 return newDialog;
	}
	/**
	 * 提示dialog
	 * @param context
	 * @param text
	 */
   public static void showToast(Context context,String text){
		   // While a box is already showing, the call is ignored along with its text, so a second
		   // prompt never replaces the first.
		   if (dialog==null || !dialog.isShowing()) {
			   dialog=createDialog(context, text);	
			   dialog.show();
		}
   }
   public static void showSucceed(Context context,String content1,String content2){
	   if (dialog==null || !dialog.isShowing()) {
		   dialog=createDialog2(context, content1, content2);	
		   dialog.show();
		}
   }
   public static void  dimiss(){
	   if (dialog!=null) {
		   dialog.dismiss();
		}
	   // Cleared even when it was already null, so the next show call always builds a new box.
	   dialog=null;
   }
   
}

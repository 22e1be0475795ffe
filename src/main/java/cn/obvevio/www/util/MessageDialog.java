/*
 * Frameless dialog that finds its title, content, input fields and two buttons in its layout and
 * exposes them as public fields for callers to adjust. The one-argument constructor loads
 * messagedialog and binds btn_dialog_sure and btn_dialog_cancle. The two-argument constructor
 * loads messagedialo and binds btn_dialog_in and btn_dialog_out into the same two button fields.
 * Both buttons go through one inner listener, which forwards the click to a listener the caller
 * supplies or dismisses the dialog when none is set.
 */
package cn.obvevio.www.util;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obvevio.www.R;
import cn.obvevio.www.service.mTools;

public class MessageDialog extends Dialog {
	public TextView mTv_title;
	public TextView mTv_content;
	public Button mBtn_confirm;
	public Button mBtn_cancle;
	//	用于输入用的
	public EditText et,pass_et;
	public LinearLayout etLayout;
	public TextView mTv_et;
	/**
	 * Shared by both buttons. Once it is set, the dialog no longer dismisses itself on click, so
	 * this listener must call dismiss() itself and can tell the buttons apart by the View it
	 * receives.
	 */
	public android.view.View.OnClickListener onClickListener;

	public MessageDialog(Context context) {
		super(context, R.style.THeme_Dialog_NoFrame);
		setContentView(R.layout.messagedialog);
		initContentView();
	}
	public MessageDialog(Context context,int type) {
		super(context, R.style.THeme_Dialog_NoFrame);
		setContentView(R.layout.messagedialo);
		initContentViewa();
	}

	// 初始化内容视图
	private void initContentView() {
		et = (EditText) findViewById(R.id.in_xinbi);	
		et.setBackground(null);
		pass_et = (EditText) findViewById(R.id.pass_et);
		mTv_et = (TextView) findViewById(R.id.msgd_text);
		etLayout = (LinearLayout) findViewById(R.id.etLayout);	//用于输入的
		//标题
		mTv_title = (TextView) findViewById(R.id.dialog_title);	
		//内容
		mTv_content = (TextView) findViewById(R.id.simple_dialog_content_tv);
		//确认
		mBtn_confirm = (Button) findViewById(R.id.btn_dialog_sure);	
		mBtn_confirm.setOnClickListener(new OnOneClickListener());
		//取消
		mBtn_cancle = (Button) findViewById(R.id.btn_dialog_cancle);	
		mBtn_cancle.setOnClickListener(new OnOneClickListener());
	}
	// 初始化内容视图
	private void initContentViewa() {
		et = (EditText) findViewById(R.id.in_xinbi);	
		et.setBackground(null);
		pass_et = (EditText) findViewById(R.id.pass_et);
		mTv_et = (TextView) findViewById(R.id.msgd_text);
		etLayout = (LinearLayout) findViewById(R.id.etLayout);	//用于输入的
		//标题
		mTv_title = (TextView) findViewById(R.id.dialog_title);	
		//内容
		mTv_content = (TextView) findViewById(R.id.simple_dialog_content_tv);
		//转入
		mBtn_confirm = (Button) findViewById(R.id.btn_dialog_in);	
		mBtn_confirm.setOnClickListener(new OnOneClickListener());
		//转出
		mBtn_cancle = (Button) findViewById(R.id.btn_dialog_out);	
		mBtn_cancle.setOnClickListener(new OnOneClickListener());
	}
	/**
	 * 设置按钮文字
	 * @param confirmText 确定的文字
	 * @param cancleText 取消的文字
	 */
	public void setButtonText(String confirmText, String cancleText) {
		mBtn_confirm.setText(confirmText);
		mBtn_cancle.setText(cancleText);
	}
	/**
	 * 设置密码框是否显示
	 * @param style
	 */
	public void setEtPass(int style){
		// style is passed straight to setVisibility, so callers should pass View.VISIBLE,
		// View.INVISIBLE or View.GONE.
		pass_et.setVisibility(style);
	}
	// 设置是否编辑 
	public void setEtZhanShi(int style){
		etLayout.setVisibility(style);
	}	
	// 设置是否编辑 
		public void setEtZhanShi(int a,int b){
			etLayout.setVisibility(a);
		}
	// 设置编辑类型
	public void setEtpass(){
		// Combines the text class with the password variation so the typed input is masked. It
		// changes et only, not pass_et.
		et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
	public void setmTv_et(String text){
		// If mTools.isNull reports the text as empty, the label keeps its previous value.
		if(!mTools.isNull(text))
		mTv_et.setText(text);
	}
	// 获取编辑框数据
	public String getPassEditText(){
		// Starts from an empty string, so the method returns "" instead of any value that
		// mTools.isNull rejects.
		String texta = "";
		if(!mTools.isNull(pass_et.getText().toString())){
			texta = pass_et.getText().toString();
		}
		return texta;
	}
	// 获取编辑框数据
		public String getEditText(){
			String texta = "";
			if(!mTools.isNull(et.getText().toString())){
				texta = et.getText().toString();
			}
			return texta;
		}
	/**
	 * 设置标题
	 * @param title 标题的文字
	 */
	public void setTitle(String title) {
		// Falls back to 提示 when mTools.isNull reports the argument as empty.
		if (mTools.isNull(title))
			title = "提示";
		mTv_title.setText(title);
	}
	@Override
	public void setTitle(int title) {
		mTv_title.setText(title);
	}
	/**
	 * 设置提示内容 ( String )
	 * @param content 提示内容语句
	 */
	public void setContentText(String content) {
		mTv_content.setText(content);
	}
	public void setContentText(int content) {
		mTv_content.setText(content);
	}
	/**
	 * 点击事件
	 */
	public android.view.View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(android.view.View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	private class OnOneClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (onClickListener != null) {
				onClickListener.onClick(v);
			} else {
				dismiss();
			}
		}
	}
}

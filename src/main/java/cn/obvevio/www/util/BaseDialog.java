/*
 * Android Dialog whose constructors set the dialog_view layout, turn off cancel-on-outside-touch
 * and call show(), so creating one displays it at once. The three-argument constructor inflates
 * the layout itself so it can put the given text into bd_tv first.
 */
package cn.obvevio.www.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.obvevio.www.R;

/**
 * 自定义 Dialog 基类
 */
public class BaseDialog extends Dialog {

	private TextView jiazai_tv;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		setDialog(context);
	}
	public BaseDialog(Context context) {
		super(context);
		setDialog(context);
	}
	/**
	 * 创建一个 Dialog
	 * @param context
	 */
	public void setDialog(Context context){
		setContentView(R.layout.dialog_view);
		setCanceledOnTouchOutside(false);
		show();
	}

	public BaseDialog(Context context, int theme,String text) {
		super(context, theme);
		setDialog(context,text);
	}
	/**
	 * 创建一个 Dialog
	 * @param context, 上下文
	 * @param text, 除默认 Dialog 显示外，加一个提示语
	 */
	public void setDialog(Context context,String text){
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with a null parent, so bd_tv can be filled in before setContentView attaches
		// the view.
		View view = inflater.inflate(R.layout.dialog_view, null,false);
		jiazai_tv = (TextView) view.findViewById(R.id.bd_tv);
		jiazai_tv.setText(text);
		setContentView(view);
		setCanceledOnTouchOutside(false);
		show();
	}

}

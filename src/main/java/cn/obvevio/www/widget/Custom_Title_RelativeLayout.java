/*
 * Compound title bar that inflates a fixed layout into itself and keeps references to its
 * background, back area, image and left, centre and right texts. The setters change these views,
 * so init must run first, and every constructor calls it. A click on the back area clears the
 * shared mTools.whereto. It may then set a result code, depending on the host activity's class
 * name, and always finishes that activity. The host context must therefore be an Activity.
 */
package cn.obvevio.www.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obvevio.www.R;
import cn.obvevio.www.service.mTools;

/**
 * 标题自定义控件
 * 
 */
public class Custom_Title_RelativeLayout extends RelativeLayout {
	/**
	 * Fully qualified class names that are compared with the host activity's class to pick the
	 * result code on back.
	 */
	private String str1 = "cn.obvevio.www.xiaozilicai.index.Exchange_Fee_Activity";
	private String str2 = "cn.obvevio.www.xiaozilicai.index.ExchangeJFBActivity";
	private String str3 = "cn.obvevio.www.xiaozilicai.index.MyZbActivity";
	private RelativeLayout title;
	private LinearLayout tv_back;
	private TextView title_tv;
	private ImageView back_iv;
	private TextView tv_right;
	private Context mContext;

	public Custom_Title_RelativeLayout(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	public Custom_Title_RelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);
	}

	public Custom_Title_RelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(context);
	}

	public void init(final Context context) {
		// Passing this with attachToRoot true adds the layout's views as children of this view,
		// which lets findViewById below find them.
		LayoutInflater.from(context).inflate(R.layout.title_layout, this, true);
		title = (RelativeLayout) findViewById(R.id.title_bg);
		tv_back = (LinearLayout) findViewById(R.id.title_left);
		back_iv = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_center);
		tv_right = (TextView) findViewById(R.id.title_right);
		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets a static field that other code can read.
				mTools.whereto = "";
				boolean muBool = false;
				Intent data = null;
				Intent tt = null;
				// Casts the context to Activity, so a non-Activity context throws
				// ClassCastException on click.
				String ActivityName = ((Activity) mContext).getClass().getName();
				// The first two activities get result 101, the third gets 100, and any other
				// activity gets no result. The result is set before finish so that the caller
				// receives it.
				if (ActivityName.equals(str1) || ActivityName.equals(str2)) {
					data = new Intent();
					((Activity) context).setResult(101, data);
				} else if (ActivityName.equals(str3)) {
					data = new Intent();
					((Activity) context).setResult(100, data);
				}

				if (muBool) {
					tt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(tt);
				}

				((Activity) context).finish();
			}
		});
	}

	/**
	 * Visibility overload of setRight_tv; the CharSequence overload below sets the text instead.
	 */
	public void setRight_tv(int visibility) {
		tv_right.setVisibility(visibility);
	}

	public void setRight_tv(CharSequence cs) {
		tv_right.setText(cs);
	}

	public void setBack_iv(int id) {
		back_iv.setImageResource(id);
	}

	public void setTitle_tv(CharSequence cs) {
		title_tv.setText(cs);
	}

	/**
	 * Despite its name, this changes the title's text colour, not its background.
	 */
	public void setTitle_tv_bg(int color) {
		title_tv.setTextColor(color);
	}

	/**
	 * Treats the size as scaled pixels, so it follows the user's font-size setting.
	 */
	public void setTitle_size(int sp) {
		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
	}

	/**
	 * Hides or shows the whole back container, so its click handler goes with it.
	 */
	public void setImg_back(int visibility) {
		tv_back.setVisibility(visibility);
	}

	public void setBackGroupColor(int color) {
		title.setBackgroundColor(color);
	}

	public void setBackGroupDrawable(int id) {
		title.setBackgroundResource(id);
	}

}

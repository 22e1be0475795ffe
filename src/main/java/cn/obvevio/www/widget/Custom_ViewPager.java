/*
 * Adds no behaviour to ViewPager. Both constructors only pass through, and the two-argument one
 * lets layouts inflate it.
 */
package cn.obvevio.www.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主界面与持仓界面的分页控件
 */
public class Custom_ViewPager extends ViewPager {

	public Custom_ViewPager(Context context) {
		super(context);
	}

	public Custom_ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Replaces the offered height limit with a huge AT_MOST size, so ListView measures every row and
 * reports their total height. The shift by two keeps the size inside the bits that MeasureSpec
 * leaves beside its two mode bits.
 */
package cn.obvevio.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在可滚动页面中的列表，高度按全部行测量，所有行都显示出来
 */
public class DefauteListView extends ListView {

	public DefauteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}

/*
 * Hosts the pattern view as its only child and keeps it a centred square. onMeasure gives the
 * child the smaller of the offered width and height as an exact side, and onLayout splits the
 * space left over evenly on both sides. Callers attach it with setParentView. clearDrawlineState
 * only forwards to the child, whose callback reports each finished pattern.
 */
package cn.obvevio.www.shoushimima;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 手势密码容器：占满父布局，在其中居中放一个正方形的 3×3 九宫格，绘制与校验交给 GestureDrawline
 * 
 */
public class GestureContentView extends ViewGroup {

	private GestureDrawline gestureDrawline;

	/**
	 * @param isVerify 是否为校验手势密码
	 * @param passWord 用于校验的手势密码
	 * @param callBack 手势绘制完成的回调
	 */
	public GestureContentView(Context context, boolean isVerify,
			String passWord, GestureDrawline.GestureCallBack callBack) {
		super(context);
		gestureDrawline = new GestureDrawline(context, isVerify, passWord,
				callBack);
		addView(gestureDrawline);
	}

	/**
	 * 设置手势解锁显示到哪个布局里面
	 */
	public void setParentView(ViewGroup parent) {
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// 父布局高度未定时按宽度取正方形
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// An unspecified height sets no limit, so the width is used instead; a 1080-wide
			// parent inside a scroll view then gets a 1080×1080 grid.
			height = width;
		}
		int side = MeasureSpec.makeMeasureSpec(Math.min(width, height),
				MeasureSpec.EXACTLY);
		gestureDrawline.measure(side, side);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int side = gestureDrawline.getMeasuredWidth();
		// For example, a 1080×1920 area with a side of 1080 gives left 0 and top (1920-1080)/2 =
		// 420.
		int left = (r - l - side) / 2;
		int top = (b - t - side) / 2;
		gestureDrawline.layout(left, top, left + side, top + side);
	}

	/**
	 * 延时清除绘制的手势，可再次输入
	 */
	public void clearDrawlineState(long delayTime) {
		gestureDrawline.clearDrawlineState(delayTime);
	}
}

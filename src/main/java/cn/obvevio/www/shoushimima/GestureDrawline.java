/*
 * Draws a 3×3 grid of dots and records the dots a finger passes over, in order, as a digit string
 * such as "1235". Touch events go through getPointAt and select, which grow lineList and
 * passWordSb together, and onDraw paints from that state. On lift the string goes to the callback.
 * In verify mode it is also compared with the given password. Input then stays locked until
 * clearDrawlineState resets everything after a delay on the view's Handler.
 */
package cn.obvevio.www.shoushimima;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码路径绘制：画出九个点，手指划过的点依次连线，抬起时得到手势密码（点的编号1-9连成的字符串）
 * 
 */
public class GestureDrawline extends View {

	/**
	 * 九宫格中的一个点
	 */
	private static class GesturePoint {
		float centerX, centerY;
		int num;
		/**
		 * Drives how the dot looks in onDraw: selected and wrong dots are filled, and any other
		 * state is a grey outline.
		 */
		int pointState = Constants.POINT_STATE_NORMAL;

		GesturePoint(float centerX, float centerY, int num) {
			this.centerX = centerX;
			this.centerY = centerY;
			this.num = num;
		}
	}

	private List<GesturePoint> list = new ArrayList<GesturePoint>();// 九个点
	private List<GesturePoint> lineList = new ArrayList<GesturePoint>();// 已连上的点，按连线顺序
	/**
	 * Holds the num of each entry of lineList in the same order, because select appends to both
	 * and the reset clears both.
	 */
	private StringBuilder passWordSb = new StringBuilder();
	private boolean isVerify;// 是否为校验
	private String passWord;// 用户传入的密码
	private GestureCallBack callBack;
	private Paint paint;
	private float radius;
	private float moveX, moveY;// 手指当前位置
	private boolean isMoving = false;
	private boolean isDrawEnable = true;// 一次手势结束后，清除之前不再响应
	/**
	 * Created on the thread that constructs the view, so the delayed reset runs on that thread's
	 * looper.
	 */
	private Handler handler = new Handler();

	public GestureDrawline(Context context, boolean isVerify,
			String passWord, GestureCallBack callBack) {
		super(context);
		this.isVerify = isVerify;
		this.passWord = passWord;
		this.callBack = callBack;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * 九个点按 3×3 排在视图中，每格边长为视图边长的三分之一，点的编号从左上角起为 1-9
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The grid is sized from the shorter side. For example, 900 px gives cells of 300, a dot
		// radius of 75 and a line width of 15.
		float blockWidth = Math.min(w, h) / 3f;
		radius = blockWidth / 4f;
		paint.setStrokeWidth(blockWidth / 20f);
		// Cleared first so that a second size change does not leave more than nine dots.
		list.clear();
		for (int i = 0; i < 9; i++) {
			int row = i / 3;
			int col = i % 3;
			// Index i maps to row i/3 and column i%3. For example, i=5 is row 1, column 2, with
			// centre (750,450) for 300-px cells and number 6.
			list.add(new GesturePoint(col * blockWidth + blockWidth / 2f, row
					* blockWidth + blockWidth / 2f, i + 1));
		}
	}

	/**
	 * 取手指所在的点，不在任何点上时返回null
	 */
	private GesturePoint getPointAt(float x, float y) {
		for (GesturePoint p : list) {
			float dx = x - p.centerX;
			float dy = y - p.centerY;
			// Compares squared distances, so no square root is needed. The first dot within the
			// radius wins, and points between dots give null.
			if (dx * dx + dy * dy <= radius * radius) {
				return p;
			}
		}
		return null;
	}

	private void select(GesturePoint p) {
		// Skips null and dots already joined, so each dot counts once; sliding back over a dot
		// adds nothing.
		if (p != null && !lineList.contains(p)) {
			p.pointState = Constants.POINT_STATE_SELECTED;
			lineList.add(p);
			passWordSb.append(p.num);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// After a finished pattern, touches are consumed but ignored until clearDrawlineState
		// turns drawing back on.
		if (!isDrawEnable) {
			return true;
		}
		moveX = event.getX();
		moveY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isMoving = true;
			select(getPointAt(moveX, moveY));
			break;
		case MotionEvent.ACTION_MOVE:
			select(getPointAt(moveX, moveY));
			break;
		case MotionEvent.ACTION_UP:
			isMoving = false;
			// A lift with no dot touched reports nothing and leaves drawing enabled.
			if (lineList.size() > 0) {
				isDrawEnable = false;
				String inputCode = passWordSb.toString();
				callBack.onGestureCodeInput(inputCode);
				if (isVerify) {
					// inputCode is never null here, so a null passWord counts as a mismatch rather
					// than throwing.
					if (inputCode.equals(passWord)) {
						callBack.checkedSuccess();
					} else {
						// 错误时连线和点变红，直到清除
						for (GesturePoint p : lineList) {
							p.pointState = Constants.POINT_STATE_WRONG;
						}
						callBack.checkedFail();
					}
				}
			}
			break;
		default:
			break;
		}
		// Every handled event redraws, even one that changed nothing.
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The line colour follows the first joined dot, because a failed check marks every joined
		// dot wrong at once.
		boolean wrong = lineList.size() > 0
				&& lineList.get(0).pointState == Constants.POINT_STATE_WRONG;
		paint.setColor(wrong ? Color.parseColor("#c70c1e") : Color
				.parseColor("#1E90FF"));
		for (int i = 1; i < lineList.size(); i++) {
			GesturePoint a = lineList.get(i - 1);
			GesturePoint b = lineList.get(i);
			canvas.drawLine(a.centerX, a.centerY, b.centerX, b.centerY, paint);
		}
		// While the finger is down, a trailing line runs from the last joined dot to the finger.
		if (isMoving && lineList.size() > 0) {
			GesturePoint last = lineList.get(lineList.size() - 1);
			canvas.drawLine(last.centerX, last.centerY, moveX, moveY, paint);
		}
		// Dots are painted after the lines so that they cover the line ends.
		for (GesturePoint p : list) {
			if (p.pointState == Constants.POINT_STATE_SELECTED) {
				paint.setColor(Color.parseColor("#1E90FF"));
				paint.setStyle(Paint.Style.FILL);
			} else if (p.pointState == Constants.POINT_STATE_WRONG) {
				paint.setColor(Color.parseColor("#c70c1e"));
				paint.setStyle(Paint.Style.FILL);
			} else {
				paint.setColor(Color.parseColor("#999999"));
				paint.setStyle(Paint.Style.STROKE);
			}
			canvas.drawCircle(p.centerX, p.centerY, radius, paint);
		}
		paint.setStyle(Paint.Style.FILL);
	}

	/**
	 * 延时清除连线和点的状态，清除后可再次绘制
	 */
	public void clearDrawlineState(long delayTime) {
		// The reset runs delayTime ms later. Calling this several times queues several resets, and
		// none of them is cancelled here.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				for (GesturePoint p : list) {
					p.pointState = Constants.POINT_STATE_NORMAL;
				}
				lineList.clear();
				passWordSb.setLength(0);
				isDrawEnable = true;
				invalidate();
			}
		}, delayTime);
	}

	/**
	 * Implemented by the caller. When isVerify is false, only onGestureCodeInput is ever called.
	 */
	public interface GestureCallBack {

		/**
		 * 用户设置/输入了手势密码
		 */
		void onGestureCodeInput(String inputCode);

		/**
		 * 代表用户绘制的密码与传入的密码相同
		 */
		void checkedSuccess();

		/**
		 * 代表用户绘制的密码与传入的密码不相同
		 */
		void checkedFail();
	}
}

/*
 * Draws the frame shared by the chart views: background, optional horizontal and vertical grid
 * lines, border, both axes and tick labels, all around a data area set by the margins. Subclasses
 * reuse or override the data-area and grid-position methods, so what they plot lines up with the
 * grid. The title lists are read at draw time, and their sizes set how many grid lines appear.
 * Every setter stores its value and calls invalidate, so the next onDraw picks it up.
 */
package cn.obvevio.www.obvevio.zhengquanchanpin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表基类：背景、边框、坐标轴、经纬线与刻度文字。
 * 纬线（横线）与 axisYTitles 一一对应，自下而上；经线（竖线）与 axisXTitles 一一对应，自左而右。
 * 刻度文字：Y 轴用 latitude 字体，X 轴用 longtitude 字体。
 */
public class DefauleView extends View {
	protected int backgroudColor = Color.BLACK;
	protected int axisXColor = Color.GRAY, axisYColor = Color.GRAY, borderColor = Color.LTGRAY;
	protected int latitudeColor = Color.GRAY, longitudeColor = Color.GRAY;
	protected int latitudeFontColor = Color.GRAY, longtitudeFontColor = Color.GRAY;
	protected int latitudeFontSize = 20, longtitudeFontSize = 20;
	/**
	 * Margins are in pixels. There is no bottom margin because dataBottom reserves a row for the X
	 * labels instead.
	 */
	protected int axisMarginLeft = 60, axisMarginRight = 5, axisMarginTop = 5;
	protected boolean displayAxisXTitle = true, displayAxisYTitle = true;
	protected boolean displayLatitude = true, displayLongitude = true;
	protected List<String> axisXTitles = new ArrayList<String>();
	protected List<String> axisYTitles = new ArrayList<String>();
	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DefauleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected float dataLeft() {
		return axisMarginLeft;
	}

	protected float dataRight() {
		return getWidth() - axisMarginRight;
	}

	protected float dataTop() {
		return axisMarginTop;
	}

	/** X 轴刻度文字占用底部一行 */
	protected float dataBottom() {
		// With a 20-pixel font and a 300-pixel-high view the data area ends at 274. Without X
		// labels it ends one pixel above the bottom edge, at 299.
		return getHeight() - (displayAxisXTitle ? longtitudeFontSize + 6 : 1);
	}

	/** n 条经线中第 i 条的横坐标，均匀分布 */
	protected float longitudeX(int i, int n) {
		// With 3 lines over a data area from 60 to 300, i of 0, 1 and 2 gives 60, 180 and 300.
		// When n is 0 or 1 the line sits at the left edge, and the division by n - 1 is never
		// reached.
		return n > 1 ? dataLeft() + (dataRight() - dataLeft()) * i / (n - 1) : dataLeft();
	}

	/** n 条纬线中第 i 条（自下而上）的纵坐标 */
	protected float latitudeY(int i, int n) {
		// Works like longitudeX but from the bottom upward. A single line sits on the bottom edge.
		return n > 1 ? dataBottom() - (dataBottom() - dataTop()) * i / (n - 1) : dataBottom();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Grid lines are stroked first and the border and axes after, so the axes lie over the
		// outermost grid lines.
		canvas.drawColor(backgroudColor);
		float left = dataLeft(), right = dataRight(), top = dataTop(), bottom = dataBottom();
		int nx = axisXTitles.size(), ny = axisYTitles.size();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		if (displayLatitude) {
			paint.setColor(latitudeColor);
			for (int i = 0; i < ny; i++) {
				canvas.drawLine(left, latitudeY(i, ny), right, latitudeY(i, ny), paint);
			}
		}
		if (displayLongitude) {
			paint.setColor(longitudeColor);
			for (int i = 0; i < nx; i++) {
				canvas.drawLine(longitudeX(i, nx), top, longitudeX(i, nx), bottom, paint);
			}
		}
		paint.setColor(borderColor);
		canvas.drawRect(left, top, right, bottom, paint);
		paint.setColor(axisXColor);
		canvas.drawLine(left, bottom, right, bottom, paint);
		paint.setColor(axisYColor);
		canvas.drawLine(left, top, left, bottom, paint);

		// Text is switched to FILL because the STROKE style used for the lines would draw only
		// glyph outlines.
		paint.setStyle(Paint.Style.FILL);
		if (displayAxisYTitle) {
			paint.setColor(latitudeFontColor);
			paint.setTextSize(latitudeFontSize);
			for (int i = 0; i < ny; i++) {
				String t = axisYTitles.get(i);
				// The baseline is lowered by a third of the font size so the text centres on its
				// line. It is then held between the font size and the view height, so the top and
				// bottom labels stay inside the view.
				float y = Math.min(Math.max(latitudeY(i, ny) + latitudeFontSize / 3f,
						latitudeFontSize), getHeight());
				// Labels end 4 pixels left of the Y axis, but never start left of x 0.
				canvas.drawText(t, Math.max(0, left - 4 - paint.measureText(t)), y, paint);
			}
		}
		if (displayAxisXTitle) {
			paint.setColor(longtitudeFontColor);
			paint.setTextSize(longtitudeFontSize);
			for (int i = 0; i < nx; i++) {
				String t = axisXTitles.get(i);
				float w = paint.measureText(t);
				// Each X label is centred on its grid line, then pulled back inside if it would
				// run past the right edge or start before the left one. A 40-pixel label on a line
				// at x 300 in a 300-pixel-wide view starts at 260.
				float x = Math.max(Math.min(longitudeX(i, nx) - w / 2, getWidth() - w), 0);
				// The baseline is 3 pixels above the bottom edge, inside the row that dataBottom
				// leaves free.
				canvas.drawText(t, x, getHeight() - 3, paint);
			}
		}
	}

	public void setBackgroudColor(int backgroudColor) {
		this.backgroudColor = backgroudColor;
		invalidate();
	}

	public void setAxisXColor(int axisXColor) {
		this.axisXColor = axisXColor;
		invalidate();
	}

	public void setAxisYColor(int axisYColor) {
		this.axisYColor = axisYColor;
		invalidate();
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		invalidate();
	}

	public void setLatitudeColor(int latitudeColor) {
		this.latitudeColor = latitudeColor;
		invalidate();
	}

	public void setLongitudeColor(int longitudeColor) {
		this.longitudeColor = longitudeColor;
		invalidate();
	}

	public void setLatitudeFontColor(int latitudeFontColor) {
		this.latitudeFontColor = latitudeFontColor;
		invalidate();
	}

	public void setLongtitudeFontColor(int longtitudeFontColor) {
		this.longtitudeFontColor = longtitudeFontColor;
		invalidate();
	}

	public void setLatitudeFontSize(int latitudeFontSize) {
		this.latitudeFontSize = latitudeFontSize;
		invalidate();
	}

	public void setLongtitudeFontSize(int longtitudeFontSize) {
		this.longtitudeFontSize = longtitudeFontSize;
		invalidate();
	}

	public void setAxisMarginLeft(int axisMarginLeft) {
		this.axisMarginLeft = axisMarginLeft;
		invalidate();
	}

	public void setAxisMarginRight(int axisMarginRight) {
		this.axisMarginRight = axisMarginRight;
		invalidate();
	}

	public void setAxisMarginTop(int axisMarginTop) {
		this.axisMarginTop = axisMarginTop;
		invalidate();
	}

	public void setDisplayAxisXTitle(boolean displayAxisXTitle) {
		this.displayAxisXTitle = displayAxisXTitle;
		invalidate();
	}

	public void setDisplayAxisYTitle(boolean displayAxisYTitle) {
		this.displayAxisYTitle = displayAxisYTitle;
		invalidate();
	}

	public void setDisplayLatitude(boolean displayLatitude) {
		this.displayLatitude = displayLatitude;
		invalidate();
	}

	public void setDisplayLongitude(boolean displayLongitude) {
		this.displayLongitude = displayLongitude;
		invalidate();
	}
}

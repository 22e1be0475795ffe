/*
 * Plots time-share lines over the DefauleView frame. The caller supplies the series, the value
 * range and the tick titles. Point i of every line goes to the i-th of maxPointNum evenly spaced
 * positions, so a short series fills only the left part of the chart.
 */
package cn.obvevio.www.obvevio.zhengquanchanpin;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import java.util.List;

/**
 * 分时图：每条线的点从左到右占 maxPointNum 个位置，纵向按 minValue~maxValue 缩放。
 * 刻度文字由调用方给出：Y 轴自下而上，X 轴自左而右。
 */
public class FenShiView extends DefauleView {
	private List<LineEntity> lineData;
	private double maxValue, minValue;
	private int maxPointNum = 240;

	public FenShiView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is plotted until line data is set and the range has a positive span. The same
		// check keeps the divisions below from using a zero or negative divisor.
		if (lineData == null || maxValue <= minValue || maxPointNum < 2) {
			return;
		}
		float left = dataLeft(), bottom = dataBottom();
		float stepX = (dataRight() - left) / (maxPointNum - 1);
		float scaleY = (float) ((bottom - dataTop()) / (maxValue - minValue));
		paint.setStrokeWidth(2);
		for (LineEntity line : lineData) {
			List<Float> data = line.getLineData();
			if (data == null) {
				continue;
			}
			paint.setColor(line.getLineColor());
			// Points past maxPointNum are dropped. With the default 240, a 100-point series
			// reaches 99/239 of the width, about 41%.
			int n = Math.min(data.size(), maxPointNum);
			for (int i = 1; i < n; i++) {
				canvas.drawLine(left + stepX * (i - 1),
						bottom - (float) (data.get(i - 1) - minValue) * scaleY,
						left + stepX * i,
						bottom - (float) (data.get(i) - minValue) * scaleY, paint);
			}
		}
		paint.setStrokeWidth(1);
	}

	public void setAxisXTitles(List<String> axisXTitles) {
		this.axisXTitles = axisXTitles;
		invalidate();
	}

	public void setAxisYTitles(List<String> axisYTitles) {
		this.axisYTitles = axisYTitles;
		invalidate();
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
		invalidate();
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
		invalidate();
	}

	public void setMaxPointNum(int maxPointNum) {
		this.maxPointNum = maxPointNum;
		invalidate();
	}

	public void setLineData(List<LineEntity> lineData) {
		this.lineData = lineData;
		invalidate();
	}
}

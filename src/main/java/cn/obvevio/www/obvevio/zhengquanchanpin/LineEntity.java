/*
 * Holds one chart line's title, colour and values. FenShiView plots the values by position.
 * RiKView draws value k at candle k and puts the title in its legend row.
 */
package cn.obvevio.www.obvevio.zhengquanchanpin;

import java.util.List;

/**
 * 图表中的一条线（均线或分时线）；lineData 为 null 时不画
 */
public class LineEntity {
	private String title;
	private int lineColor;
	private List<Float> lineData;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public List<Float> getLineData() {
		return lineData;
	}

	public void setLineData(List<Float> lineData) {
		this.lineData = lineData;
	}
}

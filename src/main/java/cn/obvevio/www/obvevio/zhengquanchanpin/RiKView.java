/*
 * Draws a candlestick chart on the DefauleView frame: the latest candles plus any average lines
 * aligned to them. Each onDraw first works out the visible window in start, shown and slots. It
 * then rebuilds the axis titles from the price range and from the dates of the candles under the
 * vertical grid lines. Only then does the base class draw the frame, and the candles and lines are
 * plotted over it. The longitudeX override puts the vertical grid lines on candle centres instead
 * of spreading them evenly.
 */
package cn.obvevio.www.obvevio.zhengquanchanpin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.text.DecimalFormat;
import java.util.List;

/**
 * K线图：最近 maxCandleSticksNum 根蜡烛（涨红跌绿）加均线，纵向按 minPrice~maxPrice 缩放。
 * 刻度自行算出：Y 轴 latitudeNum 个价格，X 轴 longtitudeNum 个日期（取对应位置的K线日期）。
 */
public class RiKView extends DefauleView {
	private List<OHLCEntity> OHLCData;
	private List<LineEntity> lineData;
	private int maxCandleSticksNum;
	private int latitudeNum = 4, longtitudeNum = 3;
	private float maxPrice, minPrice;
	private DecimalFormat df = new DecimalFormat("0.00");
	/** 本次绘制的第一根K线下标、显示根数与槽位数 */
	private int start, shown, slots;

	public RiKView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Centres candle k in its slot. With 10 slots over 200 pixels, the first visible candle sits
	 * 10 pixels in from the left.
	 */
	private float candleX(int k) {
		return dataLeft() + (dataRight() - dataLeft()) / slots * (k - start + 0.5f);
	}

	private float priceY(double price) {
		// minPrice maps to the bottom of the data area and maxPrice to the top.
		return dataBottom() - (float) ((price - minPrice) / (maxPrice - minPrice))
				* (dataBottom() - dataTop());
	}

	/** 经线落在第 i 个日期刻度所对应的K线上 */
	private int candleIndex(int i, int n) {
		// With 30 candles shown and 3 date ticks, i of 0, 1 and 2 gives offsets 0, 15 (14.5
		// rounded) and 29 from start.
		return start + (n > 1 ? Math.round((float) i * (shown - 1) / (n - 1)) : 0);
	}

	@Override
	protected float longitudeX(int i, int n) {
		return candleX(candleIndex(i, n));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = OHLCData == null ? 0 : OHLCData.size();
		// A maxCandleSticksNum of 0 or less shows every candle. Otherwise only the last candles
		// are shown, one per slot, and slots stay empty on the right when there are fewer candles
		// than slots. With 50 candles and 30 slots, start is 20 and 30 are shown.
		slots = maxCandleSticksNum > 0 ? maxCandleSticksNum : Math.max(size, 1);
		start = Math.max(0, size - slots);
		shown = size - start;
		// The titles are rebuilt before super.onDraw because the base class counts them to decide
		// how many grid lines to draw. With min 10, max 13 and 4 latitudes they read 10.00, 11.00,
		// 12.00 and 13.00. With no valid price range or no candles they stay empty, so no grid
		// lines appear.
		axisYTitles.clear();
		for (int i = 0; maxPrice > minPrice && i < latitudeNum; i++) {
			axisYTitles.add(df.format(latitudeNum > 1
					? minPrice + (maxPrice - minPrice) * i / (latitudeNum - 1) : minPrice));
		}
		axisXTitles.clear();
		for (int i = 0; shown > 0 && i < longtitudeNum; i++) {
			axisXTitles.add(String.valueOf(OHLCData.get(candleIndex(i, longtitudeNum)).getDate()));
		}
		super.onDraw(canvas);
		if (shown == 0 || maxPrice <= minPrice) {
			return;
		}
		// Candle bodies take 70% of a slot's width, and are never narrower than one pixel.
		float half = Math.max((dataRight() - dataLeft()) / slots * 0.35f, 0.5f);
		paint.setStyle(Paint.Style.FILL);
		for (int k = start; k < size; k++) {
			OHLCEntity e = OHLCData.get(k);
			float x = candleX(k);
			// Rising or unchanged candles are red and falling ones green. The body is at least one
			// pixel tall, so an unchanged candle still shows.
			paint.setColor(e.getClose() >= e.getOpen() ? Color.RED : Color.GREEN);
			canvas.drawLine(x, priceY(e.getHigh()), x, priceY(e.getLow()), paint);
			float top = priceY(Math.max(e.getOpen(), e.getClose()));
			float bottom = priceY(Math.min(e.getOpen(), e.getClose()));
			canvas.drawRect(x - half, top, x + half, Math.max(bottom, top + 1), paint);
		}
		if (lineData == null) {
			return;
		}
		float titleX = dataLeft() + 4;
		paint.setTextSize(latitudeFontSize);
		for (LineEntity line : lineData) {
			List<Float> data = line.getLineData();
			if (data == null) {
				continue;
			}
			paint.setColor(line.getLineColor());
			// Line value k is drawn at candle k. A line shorter than the candle list stops early,
			// and values before start are not drawn.
			for (int k = start + 1; k < Math.min(data.size(), size); k++) {
				canvas.drawLine(candleX(k - 1), priceY(data.get(k - 1)), candleX(k),
						priceY(data.get(k)), paint);
			}
			// Line titles are laid out left to right across the top of the data area, 10 pixels
			// apart.
			canvas.drawText(line.getTitle(), titleX, dataTop() + latitudeFontSize, paint);
			titleX += paint.measureText(line.getTitle()) + 10;
		}
	}

	public void setOHLCData(List<OHLCEntity> OHLCData) {
		this.OHLCData = OHLCData;
		invalidate();
	}

	public void setLineData(List<LineEntity> lineData) {
		this.lineData = lineData;
		invalidate();
	}

	public void setMaxCandleSticksNum(int maxCandleSticksNum) {
		this.maxCandleSticksNum = maxCandleSticksNum;
		invalidate();
	}

	public void setLatitudeNum(int latitudeNum) {
		this.latitudeNum = latitudeNum;
		invalidate();
	}

	public void setLongtitudeNum(int longtitudeNum) {
		this.longtitudeNum = longtitudeNum;
		invalidate();
	}

	public void setMaxPrice(float maxPrice) {
		this.maxPrice = maxPrice;
		invalidate();
	}

	public void setMinPrice(float minPrice) {
		this.minPrice = minPrice;
		invalidate();
	}
}

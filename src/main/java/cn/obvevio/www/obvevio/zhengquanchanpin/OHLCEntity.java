/*
 * Holds one candle's prices and its date as an int; the fields are set only in the constructor.
 * RiKView colours the candle by close against open and prints the date as it is, as an X-axis
 * label.
 */
package cn.obvevio.www.obvevio.zhengquanchanpin;

/**
 * 一根K线：开盘、最高、最低、收盘价与日期（yyyyMMdd）
 */
public class OHLCEntity {
	private double open;
	private double high;
	private double low;
	private double close;
	private int date;

	public OHLCEntity(double open, double high, double low, double close, int date) {
		this.open = open;
		this.high = high;
		this.low = low;
		this.close = close;
		this.date = date;
	}

	public double getOpen() {
		return open;
	}

	public double getHigh() {
		return high;
	}

	public double getLow() {
		return low;
	}

	public double getClose() {
		return close;
	}

	public int getDate() {
		return date;
	}
}

/*
 * Simple holder for two String values, each with a plain getter and setter and null by default.
 */
package cn.obvevio.www.util;

public class ZiLiaoItemObject {

	String gupian_Name;
	String quanZhong;

	public String getGupian_Name() {
		return gupian_Name;
	}

	public void setGupian_Name(String gupian_Name) {
		this.gupian_Name = gupian_Name;
	}

	public String getQuanZhong() {
		return quanZhong;
	}

	public void setQuanZhong(String quanZhong) {
		this.quanZhong = quanZhong;
	}

}

/*
 * Plain holder of seven String fields with direct getters and setters. Values are not parsed, so
 * callers must convert quantity and price text before any sum or comparison, and must allow for
 * null in fields never set.
 */
package cn.obvevio.www.util;

/**
 * 一条成交：证券、买卖类型、数量、价格、日期时间
 */
public class SuccessItem {
	String zqmc;
	String type;
	String zqdm;
	String num;
	String jiage;
	String riqi;
	String shijian;
	
	public String getZqmc() {
		return zqmc;
	}
	public void setZqmc(String zqmc) {
		this.zqmc = zqmc;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getZqdm() {
		return zqdm;
	}
	public void setZqdm(String zqdm) {
		this.zqdm = zqdm;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getJiage() {
		return jiage;
	}
	public void setJiage(String jiage) {
		this.jiage = jiage;
	}
	public String getRiqi() {
		return riqi;
	}
	public void setRiqi(String riqi) {
		this.riqi = riqi;
	}
	public String getShijian() {
		return shijian;
	}
	public void setShijian(String shijian) {
		this.shijian = shijian;
	}
}

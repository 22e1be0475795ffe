/*
 * Plain holder of eleven String values, each with a getter and a setter that store and return the
 * value exactly as given, with no parsing, trimming or checks, so numbers stay text and callers
 * parse any they compute with.
 */
package cn.obvevio.www.util;

/**
 * 一条委托：委托号、证券、数量、价格、状态、日期时间与买卖类型
 */
public class WeiTuoCheckItem {
	/**
	 * The fields are package-private and start as null, so classes in this package may set them
	 * directly, and an unset field reads back as null rather than an empty string.
	 */
	String id;
	String wth;
	String zqmc;
	String zqdm;
	String jys;
	String shuliang;
	String jiage;
	String state;
	String riqi;
	String shijian;
	String type;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getWth() {
		return wth;
	}
	public void setWth(String wth) {
		this.wth = wth;
	}
	public String getZqmc() {
		return zqmc;
	}
	public void setZqmc(String zqmc) {
		this.zqmc = zqmc;
	}
	public String getZqdm() {
		return zqdm;
	}
	public void setZqdm(String zqdm) {
		this.zqdm = zqdm;
	}
	public String getJys() {
		return jys;
	}
	public void setJys(String jys) {
		this.jys = jys;
	}
	public String getShuliang() {
		return shuliang;
	}
	public void setShuliang(String shuliang) {
		this.shuliang = shuliang;
	}
	public String getJiage() {
		return jiage;
	}
	public void setJiage(String jiage) {
		this.jiage = jiage;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}

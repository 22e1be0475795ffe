package cn.obvevio.www.util;

public class ChiCangChiCangItem {
	/**
	 * Every field starts null and is never parsed, so text that looks numeric stays a string for
	 * callers to convert.
	 */
	String dongjie;
	String jys;
	String zqdm;
	String chengbenjia;
	String chicangshuliang;
	String kemaishuliang;
	String zuixinshizhi;
	
	public String getDongjie() {
		return dongjie;
	}
	public void setDongjie(String dongjie) {
		this.dongjie = dongjie;
	}
	public String getJys() {
		return jys;
	}
	public void setJys(String jys) {
		this.jys = jys;
	}
	public String getZqdm() {
		return zqdm;
	}
	public void setZqdm(String zqdm) {
		this.zqdm = zqdm;
	}
	public String getChengbenjia() {
		return chengbenjia;
	}
	public void setChengbenjia(String chengbenjia) {
		this.chengbenjia = chengbenjia;
	}
	public String getChicangshuliang() {
		return chicangshuliang;
	}
	public void setChicangshuliang(String chicangshuliang) {
		this.chicangshuliang = chicangshuliang;
	}
	public String getKemaishuliang() {
		return kemaishuliang;
	}
	public void setKemaishuliang(String kemaishuliang) {
		this.kemaishuliang = kemaishuliang;
	}
	public String getZuixinshizhi() {
		return zuixinshizhi;
	}
	public void setZuixinshizhi(String zuixinshizhi) {
		this.zuixinshizhi = zuixinshizhi;
	}
	
}

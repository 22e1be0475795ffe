package cn.obvevio.www.util;

/**
 * Amounts, balance and time are all plain Strings, stored as given.
 */
public class DianJinBiJiLuObject {
	String jiaoyi_time;
	String jiaoyi_money;
	String jiaoyi_type;
	String djb_yue;
	String shouyi;
	String jioayi_static;
	
	public String getDjb_yue() {
		return djb_yue;
	}
	public void setDjb_yue(String djb_yue) {
		this.djb_yue = djb_yue;
	}
	public String getShouyi() {
		return shouyi;
	}
	public void setShouyi(String shouyi) {
		this.shouyi = shouyi;
	}
	public String getJiaoyi_time() {
		return jiaoyi_time;
	}
	public void setJiaoyi_time(String jiaoyi_time) {
		this.jiaoyi_time = jiaoyi_time;
	}
	public String getJiaoyi_money() {
		return jiaoyi_money;
	}
	public void setJiaoyi_money(String jiaoyi_money) {
		this.jiaoyi_money = jiaoyi_money;
	}
	public String getJiaoyi_type() {
		return jiaoyi_type;
	}
	public void setJiaoyi_type(String jiaoyi_type) {
		this.jiaoyi_type = jiaoyi_type;
	}
	/**
	 * These accessors keep the field's spelling, jioayi_static, so callers must use that name.
	 */
	public String getJioayi_static() {
		return jioayi_static;
	}
	public void setJioayi_static(String jioayi_static) {
		this.jioayi_static = jioayi_static;
	}
}

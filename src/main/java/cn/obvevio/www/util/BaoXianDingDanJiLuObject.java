/*
 * Holds one record as twelve String fields, each exposed through a matching getter and setter with
 * no logic in between. Callers fill it field by field and read it back, and the class computes,
 * copies and checks nothing.
 */
package cn.obvevio.www.util;

public class BaoXianDingDanJiLuObject {
	/**
	 * Every field starts null, so a getter returns null until its setter is called. Values such as
	 * num and money are stored as text with no parsing or range checks.
	 */
	private String productcode;
	private String policyNo;
	private String danhao;
	private String xuanze;
	private String num;
	private String money;
	private String qixian;
	private String email;
	private String barx;
	private String kfzx;
	private String state;
	private String time;
	public String getProductcode() {
		return productcode;
	}
	public void setProductcode(String productcode) {
		this.productcode = productcode;
	}
	public String getPolicyNo() {
		return policyNo;
	}
	public void setPolicyNo(String policyNo) {
		this.policyNo = policyNo;
	}
	public String getDanhao() {
		return danhao;
	}
	public void setDanhao(String danhao) {
		this.danhao = danhao;
	}
	public String getXuanze() {
		return xuanze;
	}
	public void setXuanze(String xuanze) {
		this.xuanze = xuanze;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getQixian() {
		return qixian;
	}
	public void setQixian(String qixian) {
		this.qixian = qixian;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getBarx() {
		return barx;
	}
	public void setBarx(String barx) {
		this.barx = barx;
	}
	public String getKfzx() {
		return kfzx;
	}
	public void setKfzx(String kfzx) {
		this.kfzx = kfzx;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
}

/*
 * Plain holder of seven String fields. Five of them have both a getter and a setter. code and
 * jrshouyi can only be set, so outside this package they cannot be read back through this class.
 * Nothing is parsed or checked.
 */
package cn.obvevio.www.util;

/**
 * 理财资产/购买记录的一条订单
 */
public class XiaoDaiLiCai {

	String name;
	String code;
	String money;
	String qixian_date;
	String ljshouyi;
	String jrshouyi;
	String statue;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getQixian_date() {
		return qixian_date;
	}

	public void setQixian_date(String qixian_date) {
		this.qixian_date = qixian_date;
	}

	public String getLjshouyi() {
		return ljshouyi;
	}

	public void setLjshouyi(String ljshouyi) {
		this.ljshouyi = ljshouyi;
	}

	public void setJrshouyi(String jrshouyi) {
		this.jrshouyi = jrshouyi;
	}

	public String getStatue() {
		return statue;
	}

	public void setStatue(String statue) {
		this.statue = statue;
	}
}

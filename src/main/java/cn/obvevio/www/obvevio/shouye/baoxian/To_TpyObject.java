package cn.obvevio.www.obvevio.shouye.baoxian;

/**
 * One plan of a product (selectBxMoney.do): plan name, its price list (JSON-array text) and plan code.
 */
public class To_TpyObject {
	String name;
	String moneylist;
	String chanpin_id;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMoneylist() {
		return moneylist;
	}
	public void setMoneylist(String moneylist) {
		this.moneylist = moneylist;
	}
	public String getChanpin_id() {
		return chanpin_id;
	}
	public void setChanpin_id(String chanpin_id) {
		this.chanpin_id = chanpin_id;
	}
}

package cn.obvevio.www.obvevio.shouye.baoxian;

/**
 * One cover item of a product (selectBxContent.do): number, name, content and sum insured.
 */
public class BaoZhangNeiRong {
	String id;
	String name;
	String content;
	String money;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
}

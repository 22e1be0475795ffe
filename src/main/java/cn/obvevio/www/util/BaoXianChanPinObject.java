/*
 * Plain holder of eleven String fields, each read and written directly by its getter and setter,
 * with no parsing or checks. The fields are package-private, so classes in the same package can
 * reach them without the accessors. Fields never set read as null. Callers must convert numeric
 * text themselves before doing arithmetic, and must parse content before using its items.
 */
package cn.obvevio.www.util;

/**
 * One insurance product (selectBxProducts.do). content is the JSON-array text of its cover items.
 */
public class BaoXianChanPinObject {
	String id;
	String name;
	String content;
	String money;
	String type;
	String sailnum;
	String code;
	String renqun;
	String tbxz;
	String cjwt;
	String bxtk;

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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getSailnum() {
		return sailnum;
	}
	public void setSailnum(String sailnum) {
		this.sailnum = sailnum;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getRenqun() {
		return renqun;
	}
	public void setRenqun(String renqun) {
		this.renqun = renqun;
	}
	public String getTbxz() {
		return tbxz;
	}
	public void setTbxz(String tbxz) {
		this.tbxz = tbxz;
	}
	public String getCjwt() {
		return cjwt;
	}
	public void setCjwt(String cjwt) {
		this.cjwt = cjwt;
	}
	public String getBxtk() {
		return bxtk;
	}
	public void setBxtk(String bxtk) {
		this.bxtk = bxtk;
	}
}

/*
 * Plain mutable data holder of thirteen String fields, each with a getter and setter and no
 * validation, conversion or logic between them. Every field starts as null until its setter is
 * called, and any caller can change any field at any time.
 */
package cn.obvevio.www.util;

public class XiaoDaiObject {

	/**
	 * Fields are package-private, so other classes in this package can read or write them directly
	 * and skip the accessors.
	 */
	String id;
	String produceCode;
	String produceName;
	/**
	 * Values named as money are stored as text, so any arithmetic or comparison on them must parse
	 * the String first and handle null or non-numeric content.
	 */
	String startMoney;
	String lastMoney;
	String shouyilv;
	String qixian;
	String fangshi;
	String statue;
	String totleMoney;
	String renShu;
	String topMoney;
	String mjover;

	public String getMjover() {
		return mjover;
	}

	public void setMjover(String mjover) {
		this.mjover = mjover;
	}

	public String getTopMoney() {
		return topMoney;
	}

	public void setTopMoney(String topMoney) {
		this.topMoney = topMoney;
	}

	public String getRenShu() {
		return renShu;
	}

	public void setRenShu(String renShu) {
		this.renShu = renShu;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProduceCode() {
		return produceCode;
	}

	public void setProduceCode(String produceCode) {
		this.produceCode = produceCode;
	}

	public String getProduceName() {
		return produceName;
	}

	public void setProduceName(String produceName) {
		this.produceName = produceName;
	}

	public String getStartMoney() {
		return startMoney;
	}

	/**
	 * Accessors are not grouped by field order; for example, setStartMoney sits below the
	 * totleMoney pair.
	 */
	public String getTotleMoney() {
		return totleMoney;
	}

	public void setTotleMoney(String totleMoney) {
		this.totleMoney = totleMoney;
	}

	public void setStartMoney(String startMoney) {
		this.startMoney = startMoney;
	}

	public String getLastMoney() {
		return lastMoney;
	}

	public void setLastMoney(String lastMoney) {
		this.lastMoney = lastMoney;
	}

	public String getShouyilv() {
		return shouyilv;
	}

	public void setShouyilv(String shouyilv) {
		this.shouyilv = shouyilv;
	}

	public String getQixian() {
		return qixian;
	}

	public void setQixian(String qixian) {
		this.qixian = qixian;
	}

	public String getFangshi() {
		return fangshi;
	}

	public void setFangshi(String fangshi) {
		this.fangshi = fangshi;
	}

	public String getStatue() {
		return statue;
	}

	public void setStatue(String statue) {
		this.statue = statue;
	}

}

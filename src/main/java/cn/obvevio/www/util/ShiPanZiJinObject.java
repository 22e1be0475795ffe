/*
 * Holds seven public String fields, each paired with a getter and setter that copy the value in
 * and out with no checks or conversion.
 */
package cn.obvevio.www.util;

/**
 * 试盘资金流水
 *
 */
public class ShiPanZiJinObject {
	/**
	 * 编号
	 */
	public String shipanbianhao;
	
	/**
	 * 日期
	 */
	public String shipanriqi;
	
	/**
	 * 时间
	 */
	public String shipantime;
	
	/**
	 * 类型
	 */
	public String shipantype;
	
	/**
	 * 金额
	 */
	public String shipanmoney;
	
	/**
	 * 余额
	 */
	public String shipanyue;
	
	/**
	 * 备注
	 */
	public String shipanbeizhu;

	/**
	 * The fields are public as well as wrapped in accessors, so a direct write and a setter call
	 * have the same effect and either route may be used.
	 */
	public String getShipanbianhao() {
		return shipanbianhao;
	}

	public void setShipanbianhao(String shipanbianhao) {
		this.shipanbianhao = shipanbianhao;
	}

	public String getShipanriqi() {
		return shipanriqi;
	}

	public void setShipanriqi(String shipanriqi) {
		this.shipanriqi = shipanriqi;
	}

	public String getShipantime() {
		return shipantime;
	}

	public void setShipantime(String shipantime) {
		this.shipantime = shipantime;
	}

	public String getShipantype() {
		return shipantype;
	}

	public void setShipantype(String shipantype) {
		this.shipantype = shipantype;
	}

	public String getShipanmoney() {
		return shipanmoney;
	}

	public void setShipanmoney(String shipanmoney) {
		this.shipanmoney = shipanmoney;
	}

	/**
	 * The balance and the amount are both stored as text, so any arithmetic between them is left
	 * to the caller.
	 */
	public String getShipanyue() {
		return shipanyue;
	}

	public void setShipanyue(String shipanyue) {
		this.shipanyue = shipanyue;
	}

	public String getShipanbeizhu() {
		return shipanbeizhu;
	}

	public void setShipanbeizhu(String shipanbeizhu) {
		this.shipanbeizhu = shipanbeizhu;
	}
	
}

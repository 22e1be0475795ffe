/*
 * Holds five String fields with getter and setter pairs that copy values in and out without
 * checks.
 */
package cn.obvevio.www.util;

public class HistoryShiPanItem {
	/**
	 * The fields are public, so callers may assign them directly, and the accessors add no
	 * behaviour beyond that direct access.
	 */
	public String xuhao;
	public String shipannum;
	public String shipanedu;
	public String shipanykl;
	public String jiesuanriqi;
	
	public String getXuhao() {
		return xuhao;
	}
	public void setXuhao(String xuhao) {
		this.xuhao = xuhao;
	}
	public String getShipannum() {
		return shipannum;
	}
	public void setShipannum(String shipannum) {
		this.shipannum = shipannum;
	}
	public String getShipanedu() {
		return shipanedu;
	}
	public void setShipanedu(String shipanedu) {
		this.shipanedu = shipanedu;
	}
	public String getShipanykl() {
		return shipanykl;
	}
	public void setShipanykl(String shipanykl) {
		this.shipanykl = shipanykl;
	}
	public String getJiesuanriqi() {
		return jiesuanriqi;
	}
	public void setJiesuanriqi(String jiesuanriqi) {
		this.jiesuanriqi = jiesuanriqi;
	}
	
}

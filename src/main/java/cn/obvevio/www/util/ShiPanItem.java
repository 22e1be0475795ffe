/*
 * Holds six String fields behind getter and setter pairs that pass values through unchanged.
 * Nothing is parsed or defaulted, so each getter returns null until its field is set.
 */
package cn.obvevio.www.util;

public class ShiPanItem {
	String shipanbianhao;
	
	String shipanfid;
	
	String shipanedu;
	String jiesuanri;
	
	String useshipanedu;
	String sp_type;
	
	public String getSp_type() {
		return sp_type;
	}
	public void setSp_type(String sp_type) {
		this.sp_type = sp_type;
	}
	public String getShipanfid() {
		return shipanfid;
	}
	public void setShipanfid(String shipanfid) {
		this.shipanfid = shipanfid;
	}
	public String getShipanbianhao() {
		return shipanbianhao;
	}
	public void setShipanbianhao(String shipanbianhao) {
		this.shipanbianhao = shipanbianhao;
	}
	public String getShipanedu() {
		return shipanedu;
	}
	public void setShipanedu(String shipanedu) {
		this.shipanedu = shipanedu;
	}
	public String getJiesuanri() {
		return jiesuanri;
	}
	public void setJiesuanri(String jiesuanri) {
		this.jiesuanri = jiesuanri;
	}
	public String getUseshipanedu() {
		return useshipanedu;
	}
	public void setUseshipanedu(String useshipanedu) {
		this.useshipanedu = useshipanedu;
	}

}

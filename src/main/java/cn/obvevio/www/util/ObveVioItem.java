/*
 * Holds ten String fields with plain getters and setters. Because it implements Serializable, an
 * instance can be put into an Intent extra or a Bundle and rebuilt on the other side. Values are
 * never parsed or checked.
 */
package cn.obvevio.www.util;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape. Adding or
 * renaming fields changes that id, and instances serialized before the change can then no longer
 * be read.
 */
public class ObveVioItem implements Serializable{
	String zqmc;
	String jys;
	String zuixinjia;
	String mairujia;
	String maichujia;
	String zqdm;
	String dzfd;
	String zuigao;
	String zuidi;
	String tpbz;
	
	public String getTpbz() {
		return tpbz;
	}
	public void setTpbz(String tpbz) {
		this.tpbz = tpbz;
	}
	public String getZuigao() {
		return zuigao;
	}
	public void setZuigao(String zuigao) {
		this.zuigao = zuigao;
	}
	public String getZuidi() {
		return zuidi;
	}
	public void setZuidi(String zuidi) {
		this.zuidi = zuidi;
	}
	public String getZqmc() {
		return zqmc;
	}
	public void setZqmc(String zqmc) {
		this.zqmc = zqmc;
	}
	public String getJys() {
		return jys;
	}
	public void setJys(String jys) {
		this.jys = jys;
	}
	public String getZuixinjia() {
		return zuixinjia;
	}
	public void setZuixinjia(String zuixinjia) {
		this.zuixinjia = zuixinjia;
	}
	public String getMairujia() {
		return mairujia;
	}
	public void setMairujia(String mairujia) {
		this.mairujia = mairujia;
	}
	public String getMaichujia() {
		return maichujia;
	}
	public void setMaichujia(String maichujia) {
		this.maichujia = maichujia;
	}
	public String getZqdm() {
		return zqdm;
	}
	public void setZqdm(String zqdm) {
		this.zqdm = zqdm;
	}
	public String getDzfd() {
		return dzfd;
	}
	public void setDzfd(String dzfd) {
		this.dzfd = dzfd;
	}
}

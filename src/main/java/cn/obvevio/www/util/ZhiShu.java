/*
 * Plain holder of seven String fields with direct getters and setters. Nothing is parsed or
 * checked, so callers must convert values before any arithmetic such as a change from the previous
 * figure. Fields never set read as null, and every field is package-private.
 */
package cn.obvevio.www.util;

/**
 * One index quote (mTools.zhishu). All fields are Strings as the quote reply gives them.
 */
public class ZhiShu {
	String name;
	String zqdm;
	String zuixinjia;
	String zuoshoujia;
	String zuigao;
	String zuidi;
	String kaipanjia;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getZqdm() {
		return zqdm;
	}
	public void setZqdm(String zqdm) {
		this.zqdm = zqdm;
	}
	public String getZuixinjia() {
		return zuixinjia;
	}
	public void setZuixinjia(String zuixinjia) {
		this.zuixinjia = zuixinjia;
	}
	public String getZuoshoujia() {
		return zuoshoujia;
	}
	public void setZuoshoujia(String zuoshoujia) {
		this.zuoshoujia = zuoshoujia;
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
	public String getKaipanjia() {
		return kaipanjia;
	}
	public void setKaipanjia(String kaipanjia) {
		this.kaipanjia = kaipanjia;
	}
}

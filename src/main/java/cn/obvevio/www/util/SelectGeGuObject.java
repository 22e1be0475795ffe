/*
 * Plain holder of two Strings with direct getters and setters; nothing is validated or formatted.
 */
package cn.obvevio.www.util;

/**
 * 一只自选股：代码与名称
 */
public class SelectGeGuObject {
	String daima;
	String name;
	
	public String getDaima() {
		return daima;
	}
	public void setDaima(String daima) {
		this.daima = daima;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}

/*
 * Holds one int and two String values, which its only constructor sets together and setters can
 * change afterwards; nothing is validated.
 */
package cn.obvevio.www.util;

public class QuanMaQu {
	
	private int tubiao;
	private String biaoti;
	private String wenben;
	/**
	 * All three values are required, because there is no no-argument constructor.
	 */
	public QuanMaQu(int tubiao, String biaoti, String wenben) {
		super();
		this.tubiao = tubiao;
		this.biaoti = biaoti;
		this.wenben = wenben;
	}
	public int getTubiao() {
		return tubiao;
	}
	public void setTubiao(int tubiao) {
		this.tubiao = tubiao;
	}
	public String getBiaoti() {
		return biaoti;
	}
	public void setBiaoti(String biaoti) {
		this.biaoti = biaoti;
	}
	public String getWenben() {
		return wenben;
	}
	public void setWenben(String wenben) {
		this.wenben = wenben;
	}
}

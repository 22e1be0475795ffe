/*
 * Holds two Strings exactly as given, with plain getters and setters. statue is not checked
 * against the step range.
 */
package cn.obvevio.www.util;

/**
 * 邀请的好友：手机号和已完成的步骤数（"1".."4"：注册、绑卡、充值、申请实盘）
 */
public class Friends {

	String phone;
	String statue;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStatue() {
		return statue;
	}

	public void setStatue(String statue) {
		this.statue = statue;
	}
}

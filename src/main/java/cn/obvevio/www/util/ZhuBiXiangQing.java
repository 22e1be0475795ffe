/*
 * Holds three String values as public fields with matching getters and setters, so callers can use
 * either form of access.
 */
package cn.obvevio.www.util;

public class ZhuBiXiangQing {
	/**
	 * Public fields mean the accessors add no checks or side effects.
	 */
	public String zbxq_content;
	public String zbxq_syzf;
	public String zbxq_time;

	public String getZbxq_time() {
		return zbxq_time;
	}

	public void setZbxq_time(String zbxq_time) {
		this.zbxq_time = zbxq_time;
	}

	public String getZbxq_content() {
		return zbxq_content;
	}

	public void setZbxq_content(String zbxq_content) {
		this.zbxq_content = zbxq_content;
	}

	public String getZbxq_syzf() {
		return zbxq_syzf;
	}

	public void setZbxq_syzf(String zbxq_syzf) {
		this.zbxq_syzf = zbxq_syzf;
	}

}

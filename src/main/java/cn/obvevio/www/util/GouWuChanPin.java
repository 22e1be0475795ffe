/*
 * Holds three int values and six String values, all set at once by the only constructor and
 * changeable later through individual setters. There is no no-argument constructor, so every
 * instance must be built with all nine arguments in order.
 */
package cn.obvevio.www.util;

public class GouWuChanPin {
	/**
	 * The int fields are stored as given with no check on their value.
	 */
	private int img;
	private int img2;
	private int img3;
	private String name;
	private String content;
	private String content2;
	private String xinbi;
	private String renminbi;
	private String lsj;
	/**
	 * Arguments are assigned in this order: img, img2, img3, name, content, content2, xinbi,
	 * renminbi, lsj. Swapping two String arguments still compiles but stores them in the wrong
	 * fields.
	 */
	public GouWuChanPin(int img,int img2,int img3, String name, String content,
			String content2, String xinbi, String renminbi, String lsj) {
		super();
		this.img = img;
		this.img2 = img2;
		this.img3 = img3;
		this.name = name;
		this.content = content;
		this.content2 = content2;
		this.xinbi = xinbi;
		this.renminbi = renminbi;
		this.lsj = lsj;
	}
	public int getImg3() {
		return img3;
	}
	public void setImg3(int img3) {
		this.img3 = img3;
	}
	public int getImg2() {
		return img2;
	}
	public void setImg2(int img2) {
		this.img2 = img2;
	}
	public String getContent2() {
		return content2;
	}
	public void setContent2(String content2) {
		this.content2 = content2;
	}
	public String getLsj() {
		return lsj;
	}
	public void setLsj(String lsj) {
		this.lsj = lsj;
	}
	public int getImg() {
		return img;
	}
	public void setImg(int img) {
		this.img = img;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getXinbi() {
		return xinbi;
	}
	public void setXinbi(String xinbi) {
		this.xinbi = xinbi;
	}
	public String getRenminbi() {
		return renminbi;
	}
	public void setRenminbi(String renminbi) {
		this.renminbi = renminbi;
	}

}

package cn.obvevio.www.shoushimima;

/**
 * Describe:手势密码常量类
 * 
 */
public class Constants {

	/**
	 * 手势密码  点的 三种状态
	 */
	public static final int POINT_STATE_NORMAL = 0; //正常状态
	public static final int POINT_STATE_SELECTED = 1;//选中状态
	public static final int POINT_STATE_WRONG = 2;//错误状态
	
	
}

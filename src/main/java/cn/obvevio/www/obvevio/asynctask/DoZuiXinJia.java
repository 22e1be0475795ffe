package cn.obvevio.www.obvevio.asynctask;

/** 
 * 请求最新价返回的本次交易基数(FID_ZXJ)和证券代码(FID_ZQDM)到调用的Activity中去
 * @param FID_ZXJ	基本数值FID_ZXJ
 * @param FID_ZQDM	证券代码FID_ZQDM
 */
public interface DoZuiXinJia {

	public void doZuiXinJia(String FID_ZXJ, String FID_ZQDM);
	
}

/*
 * Callback with a single no-argument method that returns nothing.
 */
package cn.obvevio.www.widget.refresh;

public interface OnRefreshListener {
	public void onRefresh();
}

/*
 * Feeds a fixed list of support fragments to a ViewPager. instantiateItem attaches each fragment
 * to the FragmentManager the first time it is needed and then gives the fragment's own view to the
 * pager, while destroyItem only detaches that view. The page-change listener set up in the
 * constructor handles the pause and resume calls. It then passes the new index on to an optional
 * extra listener.
 */
package cn.obvevio.www.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Fragment分页适配器：构造时把自己设为ViewPager的适配器，并把翻页通知给OnExtraPageChangeListener。
 * 每个Fragment只添加一次，翻走的页面只移除其View，Fragment本身保留。
 * 翻页时调用离开页的onPause和新页的onResume，各页在切换到时刷新（如行情页的轮询）。
 */
public class FragmentViewPagerAdapter extends PagerAdapter {
	private List<Fragment> fragments;
	private FragmentManager fragmentManager;
	private OnExtraPageChangeListener onExtraPageChangeListener;
	/**
	 * Index of the page last reported as selected. It starts at 0 because the pager opens on the
	 * first page, so the first swipe pauses fragment 0.
	 */
	private int currentPageIndex = 0;

	public FragmentViewPagerAdapter(FragmentManager fragmentManager,
			ViewPager viewPager, List<Fragment> fragments) {
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;
		viewPager.setAdapter(this);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				fragments.get(currentPageIndex).onPause();
				// A fragment not yet added has no view yet, so it gets no onResume here. The
				// FragmentManager runs its lifecycle once instantiateItem adds it.
				if (fragments.get(position).isAdded()) {
					fragments.get(position).onResume();
				}
				currentPageIndex = position;
				if (onExtraPageChangeListener != null) {
					onExtraPageChangeListener.onExtraPageSelected(position);
				}
			}
		});
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key is the fragment's view, the same object that instantiateItem returns.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		if (!fragment.isAdded()) {
			fragmentManager.beginTransaction()
					.add(fragment, fragment.getClass().getSimpleName()).commit();
			// Runs the add at once, so onCreateView has already run and getView below returns the
			// new view in the same call.
			fragmentManager.executePendingTransactions();
		}
		// The view survives between visits, so it is re-added only when it has no parent: on first
		// use, or after destroyItem took it out.
		if (fragment.getView().getParent() == null) {
			container.addView(fragment.getView());
		}
		return fragment.getView();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public void setOnExtraPageChangeListener(
			OnExtraPageChangeListener onExtraPageChangeListener) {
		this.onExtraPageChangeListener = onExtraPageChangeListener;
	}

	/**
	 * 翻页通知，按需覆写
	 */
	public static class OnExtraPageChangeListener {
		public void onExtraPageSelected(int position) {
		}
	}
}

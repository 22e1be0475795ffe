/*
 * Backs an expandable list of WeiTuoCheckItem orders, where each order is one group row of eight
 * text fields and every group has a single child row holding a cancel control. The constructor
 * keeps the caller's list and Handler by reference, so later edits to that list are what the
 * adapter reads. A click on the cancel control checks the order's state text. It either shows a
 * toast saying why the order cannot be cancelled, or sends a cancellation request that is given
 * the stored Handler.
 */
package cn.obvevio.www.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obvevio.www.R;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.WeiTuoCheckItem;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * @Description : 委托查询adapter
 */

public class ExpandableListView_Adapter extends BaseExpandableListAdapter {

	Context mContext;
	/**
	 * Orders indexed directly by group position; the list is the caller's own, not a copy.
	 */
	List<WeiTuoCheckItem> dates;
	/**
	 * Handed to each cancellation request; the adapter never posts to it itself.
	 */
	Handler handler;

	public ExpandableListView_Adapter(Context context,
			List<WeiTuoCheckItem> lists, Handler hand) {
		mContext = context;
		dates = lists;
		handler = hand;
	}

	@Override
	public Object getChild(int arg0, int arg1) {

		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return 0;
	}

	/**
	 * The first parameter is the group position, because each group has exactly one child, and it
	 * picks the order the cancel control acts on. A recycled view reuses the ChildItem from its
	 * tag. The listener is replaced on every call, so it always targets the order now shown.
	 */
	@Override
	public View getChildView(final int position, int arg1, boolean arg2,
			View view, ViewGroup arg4) {
		ChildItem ci = new ChildItem();
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.expandablelistview_child, null);
			ci.chexiao_layout = (LinearLayout) view.findViewById(R.id.chexiao);
			view.setTag(ci);
		} else {
			ci = (ChildItem) view.getTag();
		}
		ci.chexiao_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// States are compared by exact text. Send failed, order failed, filled, cancelling
				// and cancelled each end in a toast, and any other state text falls through to the
				// request.
				if (dates.get(position).getState().equals("发送失败")) {
					// 发送失败，不能撤单
					mTools.toastUtil(mContext, "委托发送失败,无需撤单！");
				} else if (dates.get(position).getState().equals("委托失败")) {
					mTools.toastUtil(mContext, "委托失败,无需撤单！");
				} else if (dates.get(position).getState().equals("委托成交")) {
					mTools.toastUtil(mContext, "委托已成交，不能撤单！");
				} else if (dates.get(position).getState().equals("撤单中")) {
					mTools.toastUtil(mContext, "委托已在撤单中！");
				} else if (dates.get(position).getState().equals("已撤单")) {
					mTools.toastUtil(mContext, "委托已撤单！");
				} else {
					// The request carries the order's wth and id plus the MAC from mTools.getMac,
					// and posts to securitiesCommissionCancellation.do at
					// mHttpRequest.obveVio_Url.
					mTools.isRefSPLB = true;
					HashMap<String, String> Parameters = new HashMap<String, String>();
					Parameters.put("wth", dates.get(position).getWth());
					Parameters.put("id", dates.get(position).getId());
					Parameters.put("mac", mTools.getMac(mContext));
					mHttpRequest
							.getJSONObject(
									Parameters,
									"securitiesCommissionCancellation.do",
									handler, mHttpRequest.obveVio_Url);
				}

			}
		});

		return view;
	}

	/**
	 * Always one child, the cancel row, for every group.
	 */
	@Override
	public int getChildrenCount(int arg0) {

		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return dates != null ? dates.get(groupPosition) : null;
	}

	@Override
	public int getGroupCount() {

		return dates != null ? dates.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {

		// Ids are plain positions that shift when the list changes, matching hasStableIds
		// returning false.
		return dates != null ? groupPosition : 0;
	}

	/**
	 * The eight TextViews are looked up only when a new view is inflated. Recycled views take them
	 * from the GroupItem tag, and every field is rewritten so no text from an earlier order stays.
	 */
	@Override
	public View getGroupView(int position, boolean arg1, View view,
			ViewGroup arg3) {
		GroupItem gi = new GroupItem();
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.expandablelistview_group, null);
			gi.tv_type = (TextView) view.findViewById(R.id.group_type);
			gi.tv_statue = (TextView) view.findViewById(R.id.weituo_state);
			gi.tv_name = (TextView) view.findViewById(R.id.weituo_name);
			gi.tv_SH = (TextView) view.findViewById(R.id.weituo_SH);
			gi.tv_shuliang = (TextView) view.findViewById(R.id.weituo_shuliang);
			gi.tv_jiage = (TextView) view.findViewById(R.id.weituo_jiage);
			gi.tv_riqi = (TextView) view.findViewById(R.id.weituo_riqi);
			gi.tv_shijian = (TextView) view.findViewById(R.id.weituo_shijian);
			view.setTag(gi);
		} else {
			gi = (GroupItem) view.getTag();
		}

		gi.tv_type.setText(dates.get(position).getType());
		// The sell label turns the type text green and every other type red. Both branches set a
		// color, so a recycled row never keeps the previous one.
		if (dates.get(position).getType().equals("卖出")) {
			gi.tv_type.setTextColor(mContext.getResources().getColor(
					R.color.green));
		} else {
			gi.tv_type.setTextColor(mContext.getResources().getColor(
					R.color.cp_red));
		}
		gi.tv_statue.setText(dates.get(position).getState());
		gi.tv_name.setText(dates.get(position).getZqmc());
		// Exchange and code are joined with no separator, e.g. jys "A" and zqdm "123" show "A123".
		gi.tv_SH.setText(dates.get(position).getJys()
				+ dates.get(position).getZqdm());
		gi.tv_shuliang.setText(dates.get(position).getShuliang());
		gi.tv_jiage.setText(dates.get(position).getJiage());
		gi.tv_riqi.setText(dates.get(position).getRiqi());
		gi.tv_shijian.setText(dates.get(position).getShijian());

		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {

		// Children cannot be selected; the cancel row responds only through its own click
		// listener.
		return false;
	}

	/**
	 * View holder kept in a group row's tag so each lookup happens once per inflated view.
	 */
	class GroupItem {
		TextView tv_type;
		TextView tv_statue;
		TextView tv_name;
		TextView tv_SH;
		TextView tv_shuliang;
		TextView tv_jiage;
		TextView tv_riqi;
		TextView tv_shijian;
	}

	class ChildItem {
		LinearLayout chexiao_layout;
	}

}

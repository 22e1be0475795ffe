/*
 * Backs a list of insurance products. Each row is inflated from to_baoxian once, with its views
 * cached in a holder stored as the view's tag. The icon is chosen by product type. The content
 * string is parsed as a JSON array of objects, and their "name" values are numbered.
 */
package cn.obvevio.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obvevio.www.R;
import cn.obvevio.www.util.BaoXianChanPinObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaoXianChanPinAdapter extends BaseAdapter {
	private Context mContext;
	private List<BaoXianChanPinObject> datas;

	/**
	 * Holder for one row's views, kept in the row's tag so recycled rows skip findViewById.
	 */
	class BaoXian {
		ImageView type_iv;
		TextView name_tv;
		TextView content_tv;
		TextView money_tv;
		TextView sailnum_tv;

	}

	public BaoXianChanPinAdapter(Context context, List<BaoXianChanPinObject> data) {
		mContext = context;
		datas = data;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return (datas != null ? datas.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return (datas != null ? datas.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A fresh holder is built on every call, but for a recycled view it is replaced by the one
		// in the tag.
		BaoXian bx = new BaoXian();

		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.to_baoxian, null);

			bx.type_iv = (ImageView) view.findViewById(R.id.baoxian_type);
			bx.name_tv = (TextView) view.findViewById(R.id.baoxian_name);
			bx.content_tv = (TextView) view.findViewById(R.id.baoxian_contenet);
			bx.money_tv = (TextView) view.findViewById(R.id.baoxian_money);
			bx.sailnum_tv = (TextView) view.findViewById(R.id.baoxian_sailnum);

			view.setTag(bx);
		}else {
			bx = (BaoXian) view.getTag();
		}

		// Only the exact type "旅游保险" gets lvyouxian; any other type gets yiwaixian.
		if (datas.get(position).getType().equals("旅游保险")) {
			bx.type_iv.setBackgroundResource(R.drawable.lvyouxian);
		} else {
			bx.type_iv.setBackgroundResource(R.drawable.yiwaixian);
		}
		// List at most the first three entries, one per line
		String content = "";
		try {
			JSONArray jsa = new JSONArray(datas.get(position).getContent());
			// i counts from 1, and a newline goes after each name except the last one shown. With
			// 2 entries this gives "1、A\n2、B"; with 5 it gives "1、A\n2、B\n3、C".
			for (int i = 1; i<=jsa.length(); i++) {
				JSONObject jso = jsa.getJSONObject(i-1);
				if (i< 4) {
					if (i == jsa.length() ||  i== 3) {
						content += (i + "、" + jso.getString("name"));
					} else {
						content += (i + "、" + jso.getString("name") + "\n");
					}
				}
			}
		} catch (JSONException e) {
			// On a parse error, content keeps whatever was built before the error, possibly an
			// empty string.
			e.printStackTrace();
		}

		bx.name_tv.setText(datas.get(position).getName());
		bx.content_tv.setText(content);
		bx.money_tv.setText(datas.get(position).getMoney());
		bx.sailnum_tv.setText(datas.get(position).getSailnum());

		return view;
	}
}

/*
 * Renders a quote list of ObveVioItem entries, each row showing name, code, last price, change,
 * high and low. The price and change are colored red when the change text has a plus sign and
 * green otherwise. One of four weather icons is chosen from the change percentage, and a badge
 * marks some items whose tpbz is "1". Price precision depends on the code's first digit. Tapping
 * the left half opens GuPiaoActivity and the right half opens BuyInAndOutActivuty, each passed
 * type "1" and the item's details.
 */
package cn.obvevio.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obvevio.www.R;
import cn.obvevio.www.obvevio.zhengquanchanpin.BuyInAndOutActivuty;
import cn.obvevio.www.obvevio.zhengquanchanpin.GuPiaoActivity;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.ObveVioItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description : 点金棒
 */
public class ObveVio_Adapter extends BaseAdapter {

	private Context mContext;
	private List<ObveVioItem> datas;
	List<ObveVioItem> datalist = new ArrayList<ObveVioItem>();
	/**
	 * Reassigned for every row in getView, so it holds only the format of the row bound last.
	 */
	private DecimalFormat formatter;

	public ObveVio_Adapter(Context context, List<ObveVioItem> lists) {
		mContext = context;
		datas = lists;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {

		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DJBItem djbitem = new DJBItem();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.obvevio_item, null);
			djbitem.zqmc = (TextView) convertView.findViewById(R.id.item_zqmc);
			djbitem.zqdm = (TextView) convertView.findViewById(R.id.item_zqdm);
			djbitem.zuixinjia = (TextView) convertView
					.findViewById(R.id.item_zuixinjia);
			djbitem.dzfd = (TextView) convertView.findViewById(R.id.item_dzfd);
			djbitem.zuigao = (TextView) convertView
					.findViewById(R.id.item_zuigao);
			djbitem.zuidi = (TextView) convertView
					.findViewById(R.id.item_zuidi);
			djbitem.tianqi_iv = (ImageView) convertView
					.findViewById(R.id.tianqi);
			djbitem.tingpai_iv = (ImageView) convertView
					.findViewById(R.id.tingpai);

			djbitem.left_layout = (LinearLayout) convertView
					.findViewById(R.id.layout_left);
			djbitem.right_layout = (LinearLayout) convertView
					.findViewById(R.id.layout_right);

			convertView.setTag(djbitem);
		} else {
			djbitem = (DJBItem) convertView.getTag();
		}

		// Codes starting with 0, 3 or 6 get two decimals and all others three. For a price of
		// "9.5", zqdm "600123" shows 9.50 and "512345" shows 9.500.
		if (datas.get(position).getZqdm().startsWith("0")
				|| datas.get(position).getZqdm().startsWith("3")
				|| datas.get(position).getZqdm().startsWith("6")) {
			formatter = new DecimalFormat("0.00");
		} else {
			formatter = new DecimalFormat("0.000");
		}

		djbitem.zqmc.setText(datas.get(position).getZqmc());
		djbitem.zqdm.setText(datas.get(position).getZqdm());
		// Last, high and low price strings must parse as numbers, or Double.valueOf throws.
		djbitem.zuixinjia.setText(formatter.format(
				Double.valueOf(datas.get(position).getZuixinjia())));

		String dzf;
		// A tpbz of "1" forces the change to "0.00%" instead of computing it with mTools.jisuan
		// from the last price and dzfd.
		if (datas.get(position).getTpbz().equals("1")) {
			dzf = "0.00%";
		} else {  
			dzf = mTools.jisuan(datas.get(position).getZuixinjia(),
					datas.get(position).getDzfd());
		}

		// A rise is recognized only by a "+" in the text. Any text without one, including the
		// forced "0.00%", turns the change and last price green.
		if (dzf.contains("+")) {
			djbitem.dzfd.setText(dzf);
			djbitem.dzfd.setTextColor(mContext.getResources().getColor(
					R.color.cp_red));
			
			djbitem.zuixinjia.setTextColor(mContext.getResources().getColor(
					R.color.cp_red));
		} else {
			djbitem.dzfd.setText(dzf);
			djbitem.dzfd.setTextColor(mContext.getResources().getColor(
					R.color.green));
			
			djbitem.zuixinjia.setTextColor(mContext.getResources().getColor(
					R.color.green));

		}
		djbitem.zuigao.setText(formatter.format(
				Double.valueOf(datas.get(position).getZuigao())));
		djbitem.zuidi.setText(formatter.format(
				Double.valueOf(datas.get(position).getZuidi())));

		// The percent sign is removed and the rest parsed; Double.valueOf accepts a leading plus.
		// For example, 1.5 picks weather1, 0.3 or 0.00 picks weather2, -0.5 picks weather3, and -1
		// or lower picks weather4.
		Double dd = Double.valueOf(dzf.replace("%", ""));
		if (dd >= 1) {
			djbitem.tianqi_iv.setBackgroundResource(R.drawable.weather1);
		} else if (0 <= dd && dd < 1) {
			djbitem.tianqi_iv.setBackgroundResource(R.drawable.weather2);
		} else if (-1 < dd && dd < 0) {
			djbitem.tianqi_iv.setBackgroundResource(R.drawable.weather3);
		} else if (dd <= -1) {
			djbitem.tianqi_iv.setBackgroundResource(R.drawable.weather4);
		}

		// The badge shows only when tpbz is "1" and the code does not start with 0, 3 or 6. A
		// "600123" with tpbz "1" hides it, while a "512345" with tpbz "1" shows it.
		if (datas.get(position).getTpbz().equals("1")) {
			if (datas.get(position).getZqdm().startsWith("0")
					|| datas.get(position).getZqdm().startsWith("3")
					|| datas.get(position).getZqdm().startsWith("6")) {
				djbitem.tingpai_iv.setVisibility(View.GONE);
			} else {
				djbitem.tingpai_iv.setVisibility(View.VISIBLE);
			}
		} else {
			djbitem.tingpai_iv.setVisibility(View.GONE);
		}

		// Listeners are replaced on every bind, so a recycled row always opens the item now at
		// position. FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing instance of
		// the target.
		djbitem.left_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, GuPiaoActivity.class);
				intent.putExtra("type", "1");
				intent.putExtra("zqmc", datas.get(position).getZqmc());
				intent.putExtra("zqdm", datas.get(position).getZqdm());
				intent.putExtra("jys", datas.get(position).getJys());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);

			}
		});

		// keep this row's price format; the field is overwritten by later rows
		final DecimalFormat rowFormatter = formatter;
		djbitem.right_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// zuixinjia is sent already formatted with this row's precision, while zuoshoujia
				// carries the raw dzfd value rather than the computed percentage.
				Intent intent = new Intent(mContext, BuyInAndOutActivuty.class);
				intent.putExtra("type", "1");
				intent.putExtra("zqdm", datas.get(position).getZqdm());
				intent.putExtra("zqmc", datas.get(position).getZqmc());
				intent.putExtra("zuixinjia", rowFormatter.format(
						Double.valueOf(datas.get(position).getZuixinjia())));
				intent.putExtra("jys", datas.get(position).getJys());
				intent.putExtra("zuoshoujia", datas.get(position).getDzfd());

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);

			}
		}); 

		return convertView;
	}

	/**
	 * View holder for the text fields, both icons and the two clickable halves of a row.
	 */
	class DJBItem {
		TextView zqmc;
		TextView zqdm;
		TextView zuixinjia;
		TextView dzfd;
		TextView zuigao;
		TextView zuidi;
		ImageView tianqi_iv;
		ImageView tingpai_iv;
		LinearLayout left_layout, right_layout;
	}
}

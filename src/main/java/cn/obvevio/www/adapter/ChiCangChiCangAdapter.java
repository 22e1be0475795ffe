/*
 * Backs a list of stock holdings. Each row shows the exchange plus the code, the name from
 * mTools.zqmc_map, the cost, and the latest price from mTools.zqzxj. It also shows the quantity
 * held, the quantity minus the frozen amount, the market value, and a colored profit. The sell and
 * buy buttons open BuyInAndOutActivuty with type "2" or "1", and tapping the row opens
 * GuPiaoActivity. Each bind also writes this adapter's shipanbianhao into mTools.shipan.
 */
package cn.obvevio.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obvevio.www.R;
import cn.obvevio.www.obvevio.zhengquanchanpin.BuyInAndOutActivuty;
import cn.obvevio.www.obvevio.zhengquanchanpin.GuPiaoActivity;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.ChiCangChiCangItem;

import java.text.DecimalFormat;
import java.util.List;

/**
 * @category 资金股份持仓
 */
public class ChiCangChiCangAdapter extends BaseAdapter {
	private List<ChiCangChiCangItem> datas;
	private Context mContext;
	private String shipanbianhao;
	/**
	 * Reassigned on every getView from the current row's code; it is used only for the
	 * latest-price text.
	 */
	private DecimalFormat format;
	/**
	 * Overwritten on every bind with the current row's name.
	 */
	private String zq_name = "";

	class ChiCangItem {
		TextView tv_maichu;
		TextView tv_mairu;
		TextView tv_zqdm;
		TextView tv_zqmc;
		TextView tv_yingkui;
		TextView tv_chengbenjia;
		TextView tv_zuixinjia;
		TextView tv_haveshuliang;
		TextView tv_dongjie;
		TextView tv_zuixinshizhi;
		LinearLayout layout;
	}

	public ChiCangChiCangAdapter(Context context, List<ChiCangChiCangItem> data,
			String shipanbianhao) {
		mContext = context;
		datas = data;
		this.shipanbianhao = shipanbianhao;
	}

	@Override
	public int getCount() {
		return (datas != null ? datas.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return (datas != null ? datas.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, or 0 when there is no list.
		return (datas != null ? position : 0);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Codes starting with 0, 3 or 6 get two decimals, others three
		if (datas.get(position).getZqdm().startsWith("0")||datas.get(position).getZqdm().startsWith("3")||datas.get(position).getZqdm().startsWith("6")) {
			// For example, "600000" shows a latest price of 10.5 as "10.50", while "510050" shows
			// 2.5 as "2.500".
			format = new DecimalFormat("0.00");
		} else {
			format = new DecimalFormat("0.000");
		}

		// A fresh holder is built on every call, but for a recycled view it is replaced by the one
		// in the tag.
		ChiCangItem cci = new ChiCangItem();

		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.chicang_chicang_item, null);

			cci.tv_maichu = (TextView) view.findViewById(R.id.chicang_maichu);
			cci.tv_mairu = (TextView) view.findViewById(R.id.chicang_mairu);
			cci.tv_zqdm = (TextView) view.findViewById(R.id.chicang_zqdm);
			cci.tv_zqmc = (TextView) view.findViewById(R.id.chicang_zqmc);
			cci.tv_yingkui = (TextView) view.findViewById(R.id.chicang_yingkui);
			cci.tv_chengbenjia = (TextView) view
					.findViewById(R.id.chengbenjia);
			cci.tv_zuixinjia = (TextView) view.findViewById(R.id.zuixinjia);
			cci.tv_haveshuliang = (TextView) view
					.findViewById(R.id.chicangshuliang);
			cci.tv_dongjie = (TextView) view.findViewById(R.id.dongjie);
			cci.tv_zuixinshizhi = (TextView) view
					.findViewById(R.id.zuixinshizhi);
			cci.layout = (LinearLayout) view.findViewById(R.id.hangqing_layout);
			view.setTag(cci);
		} else {
			cci = (ChiCangItem) view.getTag();
		}

		// The quantity strings are parsed as integers; a non-numeric value throws
		// NumberFormatException.
		int shuliang = Integer.valueOf(datas.get(position).getChicangshuliang());
		// The latest price is looked up by code in mTools.zqzxj and passed through mTools.isKong
		// before it is parsed.
		Double zuixinjia = Double.valueOf(mTools.isKong(mTools.zqzxj
				.get(datas.get(position).getZqdm())));

		cci.tv_zqdm.setText(datas.get(position).getJys()
				+ datas.get(position).getZqdm());

		zq_name = mTools.zqmc_map.get(datas.get(position).getZqdm());

		cci.tv_zqmc.setText(zq_name);
		cci.tv_chengbenjia.setText(datas.get(position).getChengbenjia());
		cci.tv_zuixinjia.setText(format.format(zuixinjia));
		cci.tv_haveshuliang.setText(datas.get(position).getChicangshuliang());

		// For example, 1000 held with 300 frozen gives 700. This value is shown in tv_dongjie and
		// is passed as most_kemai by both buttons.
		int mai = (Integer.valueOf(datas.get(position).getChicangshuliang())
				- Integer.valueOf(datas.get(position).getDongjie()));

		cci.tv_dongjie.setText(mai + "");
		// The market value is quantity × latest price, always to two decimals; for example, 1000 ×
		// 10.5 gives "10500.00".
		cci.tv_zuixinshizhi.setText(new DecimalFormat("0.00").format(shuliang
				* zuixinjia));
		// For example, a latest price of 10.50 against a cost of 10.00 on 1000 shares gives
		// "+500.00" in red. A zero result counts as non-negative and shows "+0.00" in red, while a
		// loss shows in green.
		Double yingkui = (zuixinjia - Double.valueOf(datas.get(position)
				.getChengbenjia())) * shuliang;
		DecimalFormat formatter2 = new DecimalFormat("0.00");
		if (yingkui >= 0) {
			cci.tv_yingkui.setText("+" + formatter2.format(yingkui));
			cci.tv_yingkui.setTextColor(mContext.getResources().getColor(
					R.color.cp_red));
		} else {
			cci.tv_yingkui.setText(formatter2.format(yingkui));
			cci.tv_yingkui.setTextColor(mContext.getResources().getColor(
					R.color.green));
		}

		// Every bound row writes the same shipanbianhao, so mTools.shipan holds this adapter's
		// value after any bind.
		mTools.shipan = shipanbianhao;
		// Listeners are set again on every bind, so a recycled view uses the position, price and
		// sellable quantity of its latest row.
		cci.tv_maichu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(mContext, BuyInAndOutActivuty.class);
				intent.putExtra("type", "2");
				intent.putExtra("zqmc", mTools.zqmc_map.get(datas.get(position)
						.getZqdm()));
				intent.putExtra("zqdm", datas.get(position).getZqdm());
				intent.putExtra("jys", datas.get(position).getJys());
				// The price is passed to three decimals whatever the row's display format.
				intent.putExtra("zuixinjia", new DecimalFormat("0.000")
						.format(zuixinjia));
				intent.putExtra("most_kemai", "" + mai);
				intent.putExtra("mid", shipanbianhao);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}
		});

		cci.tv_mairu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BuyInAndOutActivuty.class);
				intent.putExtra("type", "1");
				intent.putExtra("zqmc", mTools.zqmc_map.get(datas.get(position)
						.getZqdm()));
				intent.putExtra("zqdm", datas.get(position).getZqdm());
				intent.putExtra("jys", datas.get(position).getJys());
				intent.putExtra("zuixinjia", new DecimalFormat("0.000")
						.format(zuixinjia));
				intent.putExtra("most_kemai", "" + mai);
				intent.putExtra("mid", shipanbianhao);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}
		});

		// Tapping the row outside the buttons opens the quote screen with the code, name and
		// exchange.
		cci.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, GuPiaoActivity.class);

				intent.putExtra("type", "1");
				intent.putExtra("zqmc", mTools.zqmc_map.get(datas.get(position)
						.getZqdm()));
				intent.putExtra("zqdm", datas.get(position).getZqdm());
				intent.putExtra("jys", datas.get(position).getJys());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);

			}
		});
		return view;
	}

}

/*
 * Keeps app-wide state in static fields and offers helpers the screens share. These cover stored
 * data in one SharedPreferences file, string and number checks, money and percentage formatting,
 * date arithmetic, prompt dialogs and a few server requests. init must run before readData,
 * writeData, getUserInfo, isLogin or isMyServiceRunning, because those use the sp and mContext it
 * sets. Login state and the user id both come from the stored "userInfo" JSON. The request helpers
 * post through mHttpRequest.getJSONObject, and the reply goes to the handler the caller passes in.
 */
package cn.obvevio.www.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import cn.obvevio.www.R;
import cn.obvevio.www.WebActivity;
import cn.obvevio.www.login.LoginActivity;
import cn.obvevio.www.obvevio.FxService;
import cn.obvevio.www.util.ActionObject;
import cn.obvevio.www.util.MessageDialog;
import cn.obvevio.www.util.ShiPanItem;
import cn.obvevio.www.util.ZhiShu;

/**
 * Shared state of the app and the helpers every screen uses: the stored data, string checks,
 * amounts, dates, the prompts and the requests sent on the screens' behalf.
 */
public class mTools {
	/**
	 * Set by init; isMyServiceRunning reaches the activity manager through it.
	 */
	public static Context mContext;
	public static SharedPreferences sp;
	//会话cookie
	public static String session = "";

	public static String isfrom = "";//"fromboduanwang"时由外部应用启动
	public static String newPeople = "";
	public static String whereto = "";//返回主页时跳转的页面
	public static String yinliancard_id = "";
	public static String shipan_num = "0";//实盘个数
	public static String shipan = "";//当前实盘编号
	public static String type = "个股";//行情页: 个股/A/B
	public static String zqdm = "";
	//MayB
	public static String currmoney = "0";
	public static String totalexchangemoney = "0";
	public static String totalpaymoney = "0";
	public static String dffjfb = "0";//待发放集分宝
	//点金币
	public static String totledianjibi = "0.00";
	public static String dongjie_dianjinbi = "0.00";
	public static String keyong_dianjinbi = "0.00";
	public static double yongjinlv = 0;//佣金率

	public static boolean isOpen = false;//是否开通点金棒
	public static boolean isBankCard = false;//是否绑定银行卡
	public static boolean isFirst = false;//行情页是否轮询
	public static boolean isRefDJB = false;
	public static boolean isRefCC = false;
	public static boolean isRefSPLB = false;
	public static boolean is_jiaoyiri = false;//是否交易日

	public static int fuceng_x = 0;
	public static int fuceng_y = 0;
	public static int current_position = 0;
	public static int index = 0;

	public static DecimalFormat df = new DecimalFormat("0.00");

	public static List<ActionObject> message_datas = new ArrayList<ActionObject>();
	public static List<ShiPanItem> shipandatas = new ArrayList<ShiPanItem>();
	public static List<ShiPanItem> datas = new ArrayList<ShiPanItem>();
	/**
	 * Watch-list codes, in the same order as the comma-joined "gegu" entry that AddGeGuActivity
	 * writes.
	 */
	public static List<String> selectgegu = new ArrayList<String>();
	public static List<ZhiShu> zhishu = new ArrayList<ZhiShu>();
	public static Map<String, String> zqmc_map = new HashMap<String, String>();//代码-名称
	public static Map<String, String> zqzxj = new HashMap<String, String>();//代码-最新价
	public static Map<String, String> map_drawable_top = new HashMap<String, String>();//图片名-更新日期
	/**
	 * Sized from mHttpRequest.top_picturename when the class loads, so getPicture can fill it
	 * using the same indexes.
	 */
	public static Drawable[] drawable_top = new Drawable[mHttpRequest.top_picturename.length];

	/**
	 * Opens the private preferences file "obvevio". Calling it again replaces both the context and
	 * the preferences.
	 */
	public static void init(Context context) {
		mContext = context;
		sp = context.getSharedPreferences("obvevio", Context.MODE_PRIVATE);
	}

	/** 读取数据，没有时返回null */
	public static String readData(String key) {
		return sp.getString(key, null);
	}

	/** 存储数据，返回是否成功 */
	public static boolean writeData(String key, String value) {
		// commit writes synchronously and returns whether the value was saved.
		return sp.edit().putString(key, value).commit();
	}

	/** 用户信息中的一项，未登录或没有时返回"" */
	public static String getUserInfo(String key) {
		// Goes through stringtoJSON, so missing, unparsable or "null" user info gives "" instead
		// of an exception.
		return stringtoJSON(readData("userInfo"), key);
	}

	/** 是否登录，未登录时打开登录页 */
	public static boolean isLogin(Context context) {
		// Only the presence of "userInfo" counts as logged in; its content is not checked.
		if (readData("userInfo") != null) {
			return true;
		}
		Intent intent = new Intent(context, LoginActivity.class);
		// Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return false;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, counts as disconnected.
		return info != null && info.isConnected();
	}

	/** 提示，可在任何线程调用 */
	public static void toastUtil(final Context context, final String text) {
		// Toasts are shown on the main thread. A call from any other thread is posted to the main
		// looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/** null、""和"null"都为空 */
	public static boolean isNull(String s) {
		return s == null || s.equals("") || s.equals("null");
	}

	/** 为空时返回"0" */
	public static String isKong(String s) {
		return isNull(s) ? "0" : s;
	}

	/** 为空时返回"" */
	public static String isNullReturnKong(String s) {
		return isNull(s) ? "" : s;
	}

	public static boolean isNum(String s) {
		// The pattern [0-9]* also matches "", so an empty string passes. A sign or a decimal point
		// does not.
		return s != null && Pattern.compile("[0-9]*").matcher(s).matches();
	}

	/** 邮箱格式 */
	public static boolean isNameAdressFormat(String email) {
		return email != null
				&& Pattern.compile("^[A-Za-z0-9_.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")
						.matcher(email).matches();
	}

	/** MD5加密，32位小写 */
	public static String encodeByMD5(String s) {
		if (s == null) {
			return null;
		}
		try {
			// Hashes the UTF-8 bytes. Masking with 0xff turns each signed byte into 0 to 255, so
			// %02x gives two hex digits per byte, 32 in all.
			byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < b.length; i++) {
				sb.append(String.format("%02x", b[i] & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/** BASE64编码 */
	public static String getBASE64(String s) {
		if (s == null) {
			return null;
		}
		try {
			// NO_WRAP keeps the result on one line, without the line breaks the default flag adds.
			return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static String getMac(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			return "";
		}
		WifiInfo info = wifi.getConnectionInfo();
		// A missing Wi-Fi service, no connection info or a null address each give "".
		return info == null ? "" : isNullReturnKong(info.getMacAddress());
	}

	/** 发送验证码 */
	public static void sendSMS(String phone, Handler handler) {
		HashMap<String, String> Parameters = new HashMap<String, String>();
		Parameters.put("phone", phone);
		// The SMS requests and the account queries all go to xiaoZiLiCai_Url.
		mHttpRequest.getJSONObject(Parameters, "sendSMS.do", handler,
				mHttpRequest.xiaoZiLiCai_Url);
	}

	/** 按类型发送验证码: 66忘记密码, 55修改密码 */
	public static void sendSMS(String phone, Handler handler, String type) {
		HashMap<String, String> Parameters = new HashMap<String, String>();
		Parameters.put("phone", phone);
		Parameters.put("type", type);
		mHttpRequest.getJSONObject(Parameters, "sendSMSByType.do", handler,
				mHttpRequest.xiaoZiLiCai_Url);
	}

	/** 查询MayB */
	public static void getUserintegal(String action, Handler handler) {
		HashMap<String, String> Parameters = new HashMap<String, String>();
		// With no user logged in, userid is sent as "", because getUserInfo returns "" in that
		// case.
		Parameters.put("userid", getUserInfo("user_id"));
		mHttpRequest.getJSONObject(Parameters, action, handler,
				mHttpRequest.xiaoZiLiCai_Url);
	}

	/** 查询支付宝账号 */
	public static void sendcheckAlipay(Handler handler) {
		HashMap<String, String> Parameters = new HashMap<String, String>();
		Parameters.put("userid", getUserInfo("user_id"));
		mHttpRequest.getJSONObject(Parameters, "checkAlipay.do", handler,
				mHttpRequest.xiaoZiLiCai_Url);
	}

	/** 显示提示框，输入框隐藏 */
	public static MessageDialog showDialog(Context context, String content) {
		MessageDialog dialog = new MessageDialog(context);
		dialog.setTitle("提示");
		dialog.setContentText(content);
		// Both input fields are hidden, so the dialog shows only the message.
		dialog.setEtZhanShi(View.GONE);
		dialog.setEtPass(View.GONE);
		dialog.show();
		return dialog;
	}

	/** 未绑定银行卡时提示，确定后去绑定 */
	public static void bankDialog(Context context) {
		webDialog(context, "您还未绑定银行卡，请先绑定银行卡!", mHttpRequest.bankding);
	}

	/** 注册后提示开通点金棒 */
	public static void showOpenDialog(Activity activity) {
		webDialog(activity, "注册成功，是否立即开通点金棒?", mHttpRequest.open);
	}

	/** 提示框，确定后打开 url 页面 */
	private static void webDialog(final Context context, String content, final String url) {
		// The listener serves whichever button reaches it. Only the confirm button opens the page,
		// and every click dismisses the dialog.
		final MessageDialog dialog = showDialog(context, content);
		dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btn_dialog_sure) {
					Intent intent = new Intent(context, WebActivity.class);
					intent.putExtra("url", url);
					// CLEAR_TOP closes the activities above an existing WebActivity in the task
					// instead of stacking another one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					if (!(context instanceof Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(intent);
				}
				dialog.dismiss();
			}
		});
	}

	/** 可用资金 = 余额 - 冻结 */
	public static String keyongtuozijin(String balance, String frozen) {
		// Empty inputs count as 0, so balance "100.5" with frozen null gives "100.50". A
		// non-numeric input makes Double.valueOf throw NumberFormatException.
		return new DecimalFormat("0.00").format(Double.valueOf(isKong(balance))
				- Double.valueOf(isKong(frozen)));
	}

	/** 涨跌幅，上涨时带"+" */
	public static String jisuan(String zuixinjia, String zuoshoujia) {
		double zxj = Double.valueOf(isKong(zuixinjia));
		double zsj = Double.valueOf(isKong(zuoshoujia));
		// A zero previous close returns 0.00% instead of dividing by zero.
		if (zsj == 0) {
			return "0.00%";
		}
		// A previous close of 10 and a latest price of 10.5 give "+5.00%". A fall gets its minus
		// sign from the formatter, and no change gives "0.00%" with no sign.
		double zf = (zxj - zsj) / zsj * 100;
		return (zf > 0 ? "+" : "") + new DecimalFormat("0.00").format(zf) + "%";
	}

	/** 收益率 */
	public static String shouyilv(double yingkui, double benjin) {
		// Zero principal returns 0.00%. A gain of 25 on 1000 gives 2.50%.
		if (benjin == 0) {
			return "0.00%";
		}
		return new DecimalFormat("0.00").format(yingkui / benjin * 100) + "%";
	}

	/** 市值 = 价格 * 数量 */
	public static String zongzichan(String price, String num) {
		// Empty inputs count as 0, so a missing price or quantity gives "0.00".
		return new DecimalFormat("0.00").format(Double.valueOf(isKong(price))
				* Double.valueOf(isKong(num)));
	}

	/** 取json中的一项，取不到时返回"" */
	public static String stringtoJSON(String json, String key) {
		if (isNull(json)) {
			return "";
		}
		try {
			// An absent key or text that is not a JSON object ends in the catch and returns "".
			return new JSONObject(json).getString(key);
		} catch (JSONException e) {
			return "";
		}
	}

	public static String currentDate(String pattern) {
		// Uses the device's default locale and time zone.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** 明天 yyyy-MM-dd */
	public static String tomorrow() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** yyyyMMdd 加 days 天，返回 yyyy-MM-dd HH:mm:ss */
	public static String secenerDate(String date, int days) {
		try {
			Calendar c = Calendar.getInstance();
			// Calendar carries the days across month and year ends. The time part comes out as
			// 00:00:00, and an unparsable date gives "".
			c.setTime(new SimpleDateFormat("yyyyMMdd").parse(date));
			c.add(Calendar.DATE, days);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
		} catch (ParseException e) {
			return "";
		}
	}

	/** 两个 yyyy-MM-dd 日期相差的天数 */
	public static int getDateDays(String end, String start) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			long ms = format.parse(end).getTime() - format.parse(start).getTime();
			// The difference is divided by a day in milliseconds and rounded, not truncated, so a
			// 23- or 25-hour day at a daylight-saving change still counts as one day. An
			// unparsable date gives 0, and an end before start gives a negative count.
			return (int) Math.round(ms / (24 * 60 * 60 * 1000.0));
		} catch (ParseException e) {
			return 0;
		}
	}

	/** yyyy-MM-dd HH:mm:ss 是否早于现在 */
	public static boolean isDateBefore(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date)
					.before(new Date());
		} catch (ParseException e) {
			return false;
		}
	}

	/** 现在是否在今天的 from 到 to (" HH:mm:ss") 之间 */
	public static boolean isRefresh(String from, String to) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String today = currentDate("yyyy-MM-dd");
		try {
			Date now = new Date();
			// Both ends are inclusive. from and to are appended straight to the date, so they need
			// the leading space, as in " 09:30:00". An unparsable bound gives false.
			return !now.before(format.parse(today + from))
					&& !now.after(format.parse(today + to));
		} catch (ParseException e) {
			return false;
		}
	}

	/** 选中与value相同的一项 */
	public static void setSpinnerItemSelectedByValue(Spinner spinner, String value) {
		SpinnerAdapter adapter = spinner.getAdapter();
		// Compares each item's toString with value and selects the first match. If nothing
		// matches, the current selection stays.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).toString().equals(value)) {
				spinner.setSelection(i, true);
				break;
			}
		}
	}

	/** 浮层服务是否在运行 */
	public static boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			// FxService is found by comparing class names across the services the activity manager
			// reports as running.
			if (FxService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** 读取已下载的图片 */
	public static void getPicture(String[] names, Drawable[] drawables) {
		// Only files already present under mHttpRequest.loadPath are loaded, and the other slots
		// keep their previous drawable. drawables must be at least as long as names.
		for (int i = 0; i < names.length; i++) {
			String path = mHttpRequest.loadPath + names[i];
			if (new File(path).exists()) {
				drawables[i] = Drawable.createFromPath(path);
			}
		}
	}
}

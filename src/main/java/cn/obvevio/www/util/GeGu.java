/*
 * Builds, from one fixed table, the lookup data the address pickers use: an ordered list of
 * province names, a parallel array of codes, and JSON text mapping province codes to cities and
 * city codes to districts. Each new instance rebuilds all the static fields. The new values are
 * published only after the whole table has been turned into JSON, so a JSONException leaves the
 * earlier values in place.
 */
package cn.obvevio.www.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 省、市、区（行政区划代码）。主界面 new GeGu() 时填好静态表，投保页据此联动三个下拉框：
 * sheng_lists 与 sheng_code 按下标对应；find_shiBy_sheng_code 为 {省代码:[{shi_name,shi_code}]}；
 * 区县为 {市代码:[{qu_name,qu_code}]}，按地区分在三张表里（华北东北华东、中南、西南西北），
 * 调用方依次查找。每省列出省会（直辖市为市辖区）及一两个区。
 */
public class GeGu {
	/**
	 * Starts empty, so a picker built before the first new GeGu() has no rows to show.
	 */
	public static List<String> sheng_lists = new ArrayList<String>();
	/**
	 * Index i holds the code of sheng_lists.get(i); it starts as an empty array.
	 */
	public static String[] sheng_code = new String[0];
	/**
	 * JSON object text keyed by province code, where each value is an array with exactly one city
	 * entry.
	 */
	public static String find_shiBy_sheng_code = "{}";
	public static String find_quByshi_code = "{}";
	public static String find_quByshi_code2 = "{}";
	public static String find_quByshi_code3 = "{}";

	// {省代码, 省名, 市代码, 市名, 区代码, 区名, 区代码, 区名...}
	private static final String[][] QUHUA = {
		{"110000", "北京市", "110100", "北京市", "110101", "东城区", "110102", "西城区"},
		{"120000", "天津市", "120100", "天津市", "120101", "和平区", "120102", "河东区"},
		{"130000", "河北省", "130100", "石家庄市", "130102", "长安区", "130104", "桥西区"},
		{"140000", "山西省", "140100", "太原市", "140105", "小店区", "140106", "迎泽区"},
		{"150000", "内蒙古自治区", "150100", "呼和浩特市", "150102", "新城区", "150103", "回民区"},
		{"210000", "辽宁省", "210100", "沈阳市", "210102", "和平区", "210103", "沈河区"},
		{"220000", "吉林省", "220100", "长春市", "220102", "南关区", "220103", "宽城区"},
		{"230000", "黑龙江省", "230100", "哈尔滨市", "230102", "道里区", "230103", "南岗区"},
		{"310000", "上海市", "310100", "上海市", "310101", "黄浦区", "310104", "徐汇区"},
		{"320000", "江苏省", "320100", "南京市", "320102", "玄武区", "320104", "秦淮区"},
		{"330000", "浙江省", "330100", "杭州市", "330102", "上城区", "330106", "西湖区"},
		{"340000", "安徽省", "340100", "合肥市", "340102", "瑶海区", "340103", "庐阳区"},
		{"350000", "福建省", "350100", "福州市", "350102", "鼓楼区", "350103", "台江区"},
		{"360000", "江西省", "360100", "南昌市", "360102", "东湖区", "360103", "西湖区"},
		{"370000", "山东省", "370100", "济南市", "370102", "历下区", "370103", "市中区"},
		{"410000", "河南省", "410100", "郑州市", "410102", "中原区", "410103", "二七区"},
		{"420000", "湖北省", "420100", "武汉市", "420102", "江岸区", "420103", "江汉区"},
		{"430000", "湖南省", "430100", "长沙市", "430102", "芙蓉区", "430103", "天心区"},
		{"440000", "广东省", "440100", "广州市", "440103", "荔湾区", "440104", "越秀区"},
		{"450000", "广西壮族自治区", "450100", "南宁市", "450102", "兴宁区", "450103", "青秀区"},
		{"460000", "海南省", "460100", "海口市", "460105", "秀英区", "460106", "龙华区"},
		{"500000", "重庆市", "500100", "重庆市", "500101", "万州区", "500103", "渝中区"},
		{"510000", "四川省", "510100", "成都市", "510104", "锦江区", "510105", "青羊区"},
		{"520000", "贵州省", "520100", "贵阳市", "520102", "南明区", "520103", "云岩区"},
		{"530000", "云南省", "530100", "昆明市", "530102", "五华区", "530103", "盘龙区"},
		{"540000", "西藏自治区", "540100", "拉萨市", "540102", "城关区"},
		{"610000", "陕西省", "610100", "西安市", "610102", "新城区", "610103", "碑林区"},
		{"620000", "甘肃省", "620100", "兰州市", "620102", "城关区", "620103", "七里河区"},
		{"630000", "青海省", "630100", "西宁市", "630102", "城东区", "630103", "城中区"},
		{"640000", "宁夏回族自治区", "640100", "银川市", "640104", "兴庆区", "640105", "西夏区"},
		{"650000", "新疆维吾尔自治区", "650100", "乌鲁木齐市", "650102", "天山区", "650103", "沙依巴克区"}
	};

	public GeGu() {
		try {
			List<String> names = new ArrayList<String>();
			// Everything is built in locals and assigned to the statics only after the loop, so a
			// failure part-way through keeps the previous tables.
			String[] codes = new String[QUHUA.length];
			JSONObject shi = new JSONObject();
			JSONObject[] qu = {new JSONObject(), new JSONObject(), new JSONObject()};
			for (int i = 0; i < QUHUA.length; i++) {
				String[] row = QUHUA[i];
				codes[i] = row[0];
				names.add(row[1]);
				// For example, "130000" maps to [{"shi_name":"石家庄市","shi_code":"130100"}], taken
				// from row[3] and row[2].
				shi.put(row[0], new JSONArray().put(new JSONObject()
						.put("shi_name", row[3]).put("shi_code", row[2])));
				JSONArray qus = new JSONArray();
				// Entries after index 3 are read in code-then-name pairs; the j+1 bound drops a
				// trailing unpaired code. The 540000 row has one pair and yields a one-entry
				// array.
				for (int j = 4; j + 1 < row.length; j += 2) {
					qus.put(new JSONObject().put("qu_name", row[j + 1]).put("qu_code", row[j]));
				}
				// 1-3开头：华北东北华东；4：中南；5-6：西南西北
				char area = row[0].charAt(0);
				// The first digit of the province code picks the table, and the key is the city
				// code. For example, 440000 puts "440100" into qu[1] and 510000 puts "510100" into
				// qu[2].
				qu[area <= '3' ? 0 : (area == '4' ? 1 : 2)].put(row[2], qus);
			}
			// sheng_lists is handed to ArrayAdapters, so it is refilled in place.
			sheng_lists.clear();
			sheng_lists.addAll(names);
			// The array is replaced as a whole, unlike sheng_lists, so code holding the old array
			// keeps seeing the old codes.
			sheng_code = codes;
			find_shiBy_sheng_code = shi.toString();
			find_quByshi_code = qu[0].toString();
			find_quByshi_code2 = qu[1].toString();
			find_quByshi_code3 = qu[2].toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

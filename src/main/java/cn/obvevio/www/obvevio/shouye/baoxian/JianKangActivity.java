/*
 * Shows seven yes/no health questions whose wording depends on the "type" intent extra, and lets
 * the user submit only when no question is answered "是". Each RadioGroup change records a pass
 * flag for its question. The submit click checks all seven flags. On success it returns a "value"
 * extra of "true" with result code 1 for "anlian" or 11 otherwise, then finishes; on failure it
 * shows a toast instead. initUI must run after setContentView, because it looks up views from that
 * layout.
 */
package cn.obvevio.www.obvevio.shouye.baoxian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

public class JianKangActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	
	private Custom_Title_RelativeLayout title_layout;
	private String str1,str2,str3,str4,str5,str6,str7;
	private TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7;
	/**
	 * Flags start false, so an unanswered question blocks submission just as a "是" answer does.
	 */
	private boolean bo1,bo2,bo3,bo4,bo5,bo6,bo7;
	private String type;
	private Context mContext;
	private LinearLayout shengming;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiankang);
		
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		 
		// initUI and onClick both call type.equals, so the launching intent is expected to supply
		// this extra.
		type = getIntent().getStringExtra("type");
		initUI();
	}

	public void initUI(){
		title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.jiankang_title);
		title_layout.setTitle_tv("填写信息");
		shengming = (LinearLayout)findViewById(R.id.shengming);
		// "anlian" selects the first question set and hides the shengming layout; any other value
		// shows the second set with shengming visible.
		if(type.equals("anlian")){
			str1="现时是否正进行任何健康咨询、药物治疗、外科手术，但不包括普通感冒、流感或敏感症，或正考虑在短期内寻求诊疗、检查、测试、住院治疗或外科手术？";
			str2="最近5年中，在申请如人寿保险、意外伤害保险，重大疾病保险、其它医疗健康保险等任何保险计划时，被延迟、被拒保、被撤销或附加任何特别条件（如增加保险费或特别免责条款）？";
			str3="是否曾有如下健康问题？\n-与血液、心脏、循环系统相关的疾病或症状，如心脏病、心绞痛、先天性心脏缺陷\n-任何癌症、肿瘤\n-中风、癫痫症、或任何影响脑部或神经系统的失常\n-唐脑病，肾或膀胱疾病- 肝脏疾病或症状（包括乙型肝炎、丙型肝炎或是肝炎带菌者）\n-在最近三年内，曾酗酒或滥用药物（包括处方药）\n-耳疾、眼疾、鼻部疾病或咽喉疾病（不包括普通感染）\n-与骨骼、脊骨或肌肉相关的疾病或症状";
			str4="最近2年中，是否做过一下一项或几项检查并检查结果有异常？\n- X光、B超、彩超、CT、核磁共振、内窥镜、病理活检、眼底检查";
			str5="最近1年中，是否有因病连续住院5天及以上，或病假累计15天及以上？";
			str6="最近6个月，是否有任何不适症状，如持续发热、眩晕、胸痛、咳血、便血、紫斑、体重下降超过5公斤？";
			str7="最近5年是否曾患子宫、乳房、卵巢等生殖系统疾病？（注：被保险人为女性时，请说明（男性请选否））";
			shengming.setVisibility(View.GONE);
		}else{
			str1="被保险人在最近2年内是否曾在申请如寿险、意外伤害保险，重大疾病保险、医疗健康保险等任何保险计划时，被延迟、被拒保、或附加或修改任何承保条件（如增加保费或特别免责条款）。";
			str2="被保人在过去2年内是否做过以下一项或几项检查并且检查结果有异常？X光、B超、彩超、CT、核磁共振、内窥镜、病理活检、眼底检查、血液检查。";
			str3="被保人在过去5年内是否曾经住院？";
			str4="是否接受过医师的住院或手术建议？";
			str5="被保人是否曾经患有、被告知患有或正在患有下列疾病或症状？\n多发性硬化、癫痫、脊髓疾病、脑中风、短暂性闹缺血发作、脑炎、脑膜炎、帕金森氏病、脑外伤后综合症、精神病、白内障、青光眼、视神经或视网膜病变、高血压（在未服抗药的情况下，血压的收缩压>=140mmHg或舒张压>=90mmHg）、冠心病、心肌病、心脏病、心内膜炎、心律失常、支气管扩张、肺结核、哮喘、胸膜炎、肝炎、肝硬化、胆道感染、胰腺疾病、萎缩性胃炎、肾炎、肾病综合症、肾功能衰竭、多囊肾、糖尿病、垂体机能亢进或减退、甲状腺机能亢进或减退、肾上腺机能亢进或减退、系统性红斑狼疮、风湿或类风湿病、肌肉骨骼关节疾病、贫血、血小板减少性紫癜、过敏性紫癜、淋巴瘤、骨髓瘤、血友病、白血病、癌症、肿瘤、息肉、囊肿、性传播疾病、艾滋病、成瘾性药物或毒品接触史、皮肤疾病、任何包块或肿物、先天性疾病、遗传性疾病、职业病。";
			str6="是否存在下列任意一项：身体机能存在聋或哑、失明、脊柱、胸廓畸开、四肢、手足缺损或畸形，瘫痪或植物人状态；一周内体重增加或减少5千克；曾静或者正在接受透析、放疗、化疗或介入治疗";
			str7="是否有智能障碍、躯体畸形或功能障碍？是否有言语、咀嚼、视力、听力等机能障碍？";
			shengming.setVisibility(View.VISIBLE);
		}
		
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		tv5 = (TextView) findViewById(R.id.tv5);
		tv6 = (TextView) findViewById(R.id.tv6);
		tv7 = (TextView) findViewById(R.id.tv7);
		
		tv1.setText(str1);
		tv2.setText(str2);
		tv3.setText(str3);
		tv4.setText(str4);
		tv5.setText(str5);
		tv6.setText(str6);
		tv7.setText(str7);
		
		
		setListener();
	}

	/**
	 * This activity is the single handler for the submit view and all seven groups, and
	 * onCheckedChanged tells the groups apart by id.
	 */
	public void setListener(){
		findViewById(R.id.right_now_tv).setOnClickListener(this);
		((RadioGroup)findViewById(R.id.rg1)).setOnCheckedChangeListener(this);
		((RadioGroup)findViewById(R.id.rg2)).setOnCheckedChangeListener(this);
		((RadioGroup)findViewById(R.id.rg3)).setOnCheckedChangeListener(this);
		((RadioGroup)findViewById(R.id.rg4)).setOnCheckedChangeListener(this);
		((RadioGroup)findViewById(R.id.rg5)).setOnCheckedChangeListener(this);
		((RadioGroup)findViewById(R.id.rg6)).setOnCheckedChangeListener(this);
		((RadioGroup)findViewById(R.id.rg7)).setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		boolean boo;
		// answering "是" (yes) to a question fails it
		boo=!((RadioButton)group.findViewById(checkedId)).getText().toString().equals("是");
		// Groups other than rg1–rg7 fall through without changing any flag.
		switch(group.getId()){
		case R.id.rg1:
			bo1=boo;
			break;
		case R.id.rg2:
			bo2=boo;
			break;
		case R.id.rg3:
			bo3=boo;
			break;
		case R.id.rg4:
			bo4=boo;
			break;
		case R.id.rg5:
			bo5=boo;
			break;
		case R.id.rg6:
			bo6=boo;
			break;
		case R.id.rg7:
			bo7=boo;
			break;
		}
		
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.right_now_tv:
			// All seven flags must be true; a single "是" or a single untouched group sends control
			// to the toast.
			if(bo1&&bo2&&bo3&&bo4&&bo5&&bo6&&bo7){
				
				if(type.equals("anlian")){
					Intent intent = new Intent(mContext, AnLianLeXiangActivity.class);
					intent.putExtra("value", "true");
					// The "anlian" flow uses result code 1, and the other branch uses 11, so the
					// caller can tell which form returned.
					setResult(1, intent);
				}else{
					Intent intent = new Intent(mContext, TpymldxlyXiangQingActivity.class);
					intent.putExtra("value", "true");
					setResult(11, intent);
				}
				// finish() is reached only on success, so after a failed declaration the user
				// stays on this screen and can change answers.
				finish();
			}else {
				mTools.toastUtil(mContext, "您的健康告知未能通过该保障计划");
			}
			break;
		}
		
	}
	
}

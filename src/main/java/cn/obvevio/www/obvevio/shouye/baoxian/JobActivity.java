/*
 * Lists the occupations of the table named by the "type" extra, keeps only those whose class lies
 * in the range of the plan given by "job_type", and on a tap stores the chosen name and code in
 * JobObject's static fields and closes. The jobs and names lists are filled in the same loop, so
 * one list position indexes both.
 */
package cn.obvevio.www.obvevio.shouye.baoxian;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择职业：extra type 选职业表（JobObject.jobs），job_type 为所选保障计划的下标，只列出该计划
 * 承保的职业类别（JobObject.levels）。选中后写入 JobObject.jobName / jobCode 并关闭，调用方在
 * onRestart 中读取。
 */
public class JobActivity extends Activity {
	private Context mContext;
	private List<String[]> jobs = new ArrayList<String[]>();
	private List<String> names = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job);
		mContext = this;
		MyApplication.getInstance().addActivity(this);

		Custom_Title_RelativeLayout title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.job_title);
		title_layout.setTitle_tv("选择职业");

		// 计划下标超出JobObject.levels时列出全部职业
		int min = 1, max = 6;
		// A missing or non-numeric "job_type" makes Integer.valueOf throw NumberFormatException.
		// The catch swallows it, so min and max keep 1 to 6. An index outside JobObject.levels is
		// skipped the same way.
		try {
			int plan = Integer.valueOf(getIntent().getStringExtra("job_type"));
			if (plan >= 0 && plan < JobObject.levels.length) {
				min = JobObject.levels[plan][0];
				max = JobObject.levels[plan][1];
			}
		} catch (NumberFormatException e) {
		}
		// Each row holds the name at [0], the code at [1] and the class at [2]. With a plan range
		// of 2 to 4, a class-5 row is dropped and a class-3 row is labelled with "（3类）".
		for (String[] job : JobObject.jobs(getIntent().getStringExtra("type"))) {
			int level = Integer.valueOf(job[2]);
			if (level >= min && level <= max) {
				jobs.add(job);
				names.add(job[0] + "（" + job[2] + "类）");
			}
		}

		ListView job_list = (ListView) findViewById(R.id.job_list);
		job_list.setAdapter(new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_1, names));
		job_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JobObject.jobName = jobs.get(position)[0];
				JobObject.jobCode = jobs.get(position)[1];
				finish();
			}
		});
	}
}

/*
 * Sends a single Message to the given Handler from AsyncTask's background thread, with what set to
 * 2 and the constructor's position stored under the key "item". The Handler then receives that
 * message on its own thread, so the receiver decides what the position changes.
 */
package cn.obvevio.www.obvevio.asynctask;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/** 
 * Msg.what == 2：用于改变引导页标记
 */
public class MoveImageViewTask extends AsyncTask<String ,Void,String>{
	Bundle bundle;
	Message message;
	private  int index;
	Handler handler;
	
	public MoveImageViewTask(int position,Handler handler) {
		bundle = new Bundle();
		message = new Message();
		this.index = position;
		this.handler = handler;
	}
	@Override
	protected String doInBackground(String... params) {
		bundle.putInt("item", index);	//用于改变引导页面
		message.setData(bundle);
		message.what = 2;
		// The String arguments are ignored. Only one Message and Bundle exist per task, so each
		// task instance can send exactly one message.
		handler.sendMessage(message);
		return null;
	}
	
	
	

}

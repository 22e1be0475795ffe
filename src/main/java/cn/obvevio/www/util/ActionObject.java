package cn.obvevio.www.util;

/**
 * One message of the message centre (mTools.message_datas). type "1" is a system message, any
 * other an activity; appType "x" or "d" names the app it is meant for.
 */
public class ActionObject {
	String message;
	String type;
	String time;
	String appType;

	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getAppType() {
		return appType;
	}
	public void setAppType(String appType) {
		this.appType = appType;
	}
}

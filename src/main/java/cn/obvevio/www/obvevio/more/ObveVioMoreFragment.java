/*
 * Shows the "more" tab for the signed-in user: a masked phone or nickname, experience progress, an
 * avatar, a new-message badge and links to other screens. onCreateView builds the views through
 * initUI and setListener, then asks the server for the nickname, and handler applies the replies.
 * The avatar path runs from the logo click through a shared bottom dialog to a camera or gallery
 * request. onActivityResult then passes that image to a square crop, saves the cropped bitmap
 * under the per-user file name, and draws it round with toRoundBitmap. onResume redraws that saved
 * file and updates the badge.
 */
package cn.obvevio.www.obvevio.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.obvevio.more.shangcheng.InviteFriendActivity;
import cn.obvevio.www.login.LoginActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.xiaozilicai.more.MessageCenterActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ObveVioMoreFragment extends Fragment implements View.OnClickListener {
	private View mView, view1, view2, view3;
	private TextView nicheng_tv, jingyan_tv, out_tv;
	private ImageView logo, new_message;
	private RelativeLayout zhanghao_set;
	private EditText nicheng_et;
	private Dialog logoDialog;
	private ProgressBar pro;
	/**
	 * Replaced by "/<user_id>.jpg" in onCreateView when a user id is stored, so each account keeps
	 * its own saved avatar file under mHttpRequest.loadPath.
	 */
	private String filename = "/logo.jpg";// 头像
	/**
	 * Used only when the camera returns a thumbnail bitmap instead of a URI, so the crop step has
	 * a file to open.
	 */
	private String photoname = "/photo.jpg";// 拍照缩略图，裁剪前
	private String sfz = "";

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The root is null, so the layout's own root layout params are not applied from a parent.
		mView = inflater.inflate(R.layout.my_view, null);
		// initUI must run first, because every view field used below is assigned there.
		initUI();
		if (!mTools.isNull(mTools.getUserInfo("user_id"))) {
			filename = "/" + mTools.getUserInfo("user_id") + ".jpg";
			sfz = mTools.getUserInfo("user_card_id");
			String phone = mTools.getUserInfo("user_phone");
			// Until the nickname request answers, the label shows only the last four characters of
			// the stored phone number; for example "13800001234" shows "1234".
			nicheng_tv.setText(phone.subSequence(phone.length() - 4,
					phone.length()));
		}
		if (!mTools.isNull(sfz)) {
			// Parses the second-to-last character of the stored user_card_id as a digit. For a
			// value ending in "31", flag is 3, which is odd and picks touxiang2; for "21"… an even
			// digit picks touxiang1.
			int flag = Integer.valueOf(sfz.subSequence(sfz.length() - 2,
					sfz.length() - 1).toString());
			if (flag % 2 == 1) {
				logo.setBackgroundResource(R.drawable.touxiang2);
			} else {
				logo.setBackgroundResource(R.drawable.touxiang1);
			}
		}
		if (mTools.readData("userInfo") != null) {
			getNiCheng();
		}
		return mView;
	}

	/**
	 * Besides the main layout, it inflates the three dialog layouts once, so the same view
	 * instances are reused each time setLogo_dialog shows them.
	 */
	public void initUI() {
		out_tv = (TextView) mView.findViewById(R.id.out_obvevio);
		if (mTools.readData("userInfo") != null) {
			out_tv.setText("安全退出");
		} else {
			out_tv.setText("退出");
		}
		pro = (ProgressBar) mView.findViewById(R.id.pb);
		logo = (ImageView) mView.findViewById(R.id.my_logo);
		zhanghao_set = (RelativeLayout) mView
				.findViewById(R.id.my_yonghuhuset);
		nicheng_tv = (TextView) mView.findViewById(R.id.nicheng);
		new_message = (ImageView) mView.findViewById(R.id.new_message);
		jingyan_tv = (TextView) mView.findViewById(R.id.jingyanvalue);
		view1 = LayoutInflater.from(getActivity()).inflate(
				R.layout.to_logo_dialog, null);
		view2 = LayoutInflater.from(getActivity()).inflate(
				R.layout.to_logo_dialog2, null);
		view3 = LayoutInflater.from(getActivity()).inflate(
				R.layout.update_nicheng_dialog, null);
		nicheng_et = (EditText) view3.findViewById(R.id.et_nicheng);
		// A resource id of 0 removes the EditText's default background.
		nicheng_et.setBackgroundResource(0);
		setListener();
	}

	public void setListener() {
		logo.setOnClickListener(this);
		out_tv.setOnClickListener(this);
		zhanghao_set.setOnClickListener(this);
		mView.findViewById(R.id.my_moremessage).setOnClickListener(this);
		mView.findViewById(R.id.more_tuijian).setOnClickListener(this);
		mView.findViewById(R.id.my_messagecenter).setOnClickListener(this);

		// ------------------------logo_dialog------------------------
		view1.findViewById(R.id.change_logo).setOnClickListener(this);
		view1.findViewById(R.id.up_nicheng).setOnClickListener(this);
		view1.findViewById(R.id.cancle_logo).setOnClickListener(this);
		view2.findViewById(R.id.takephoto).setOnClickListener(this);
		view2.findViewById(R.id.from).setOnClickListener(this);
		view2.findViewById(R.id.cancle_logo2).setOnClickListener(this);
		view3.findViewById(R.id.sure_nicheng).setOnClickListener(this);
		view3.findViewById(R.id.cancle_logo).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Only the navigation cases assign intent; the rest return or break with it null and start
		// nothing at the end.
		Intent intent = null;
		switch (view.getId()) {
		case R.id.my_logo:// 头像
			// With no stored user id, a tap on the avatar does nothing.
			if (mTools.isNull(mTools.getUserInfo("user_id"))) {
				return;
			} else {
				setLogo_dialog(view1, 1);
			}
			break;
		case R.id.my_yonghuhuset:// 用户设置
			if (mTools.readData("userInfo") != null) {
				intent = new Intent(getActivity(), UserSetActivity.class);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
			}
			break;
		case R.id.my_messagecenter:// 消息中心
			intent = new Intent(getActivity(), MessageCenterActivity.class);
			intent.putExtra("type", "obvevio");
			break;
		case R.id.more_tuijian:// 商城推荐
			intent = new Intent(getActivity(), InviteFriendActivity.class);
			break;
		case R.id.my_moremessage:// 更多信息
			intent = new Intent(getActivity(), DJBMoreMessageActivity.class);
			break;
		case R.id.out_obvevio:// 退出
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("确认退出点金棒?");
			builder.setTitle("退出");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Logging out removes the two keys from the shared preferences in
							// mTools.sp. The application exits only if commit() reports that the
							// write succeeded; otherwise the user stays and sees an error toast.
							SharedPreferences.Editor editor = mTools.sp.edit();
							editor.remove("userInfo");
							editor.remove("yinliancard_id");
							if (editor.commit()) {// 删除成功后退出应用
								MyApplication.getInstance().exit();
							} else {
								mTools.toastUtil(getActivity(), "删除信息失败!");
							}
						}
					});
			builder.create().show();
			break;
		case R.id.change_logo:// 更换头像
			if (null != logoDialog) {
				logoDialog.cancel();
			}
			// The dialog is cancelled before its content is swapped, because setLogo_dialog reuses
			// one Dialog instance and shows it again with the new view.
			setLogo_dialog(view2, 2);
			break;
		case R.id.up_nicheng:// 修改昵称
			if (null != logoDialog) {
				logoDialog.cancel();
			}
			setLogo_dialog(view3, 3);
			break;
		case R.id.cancle_logo:// 取消修改头像
			if (null != logoDialog) {
				logoDialog.cancel();
			}
			break;
		case R.id.takephoto:// 拍照
			if (null != logoDialog) {
				logoDialog.cancel();
			}
			Intent captureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// Request code 5 is handled by the camera branch of onActivityResult, which forwards
			// the image to the crop step.
			startActivityForResult(captureIntent, 5);
			break;
		case R.id.from:// 从相册中选择
			if (null != logoDialog) {
				logoDialog.cancel();
			}
			Intent picIntent = new Intent(Intent.ACTION_PICK, null);
			picIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// Request code 2 is handled by the gallery branch of onActivityResult, which also
			// forwards to the crop step.
			startActivityForResult(picIntent, 2);
			break;
		case R.id.cancle_logo2:// 取消修改头像
			if (null != logoDialog) {
				logoDialog.cancel();
			}
			break;
		case R.id.sure_nicheng:// 确定修改昵称
			update_NiCheng();
			break;
		default:
			break;
		}
		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences sInfo = getActivity().getSharedPreferences("action",
				Context.MODE_PRIVATE);
		mTools.index = sInfo.getInt("huodong", 0);
		// The badge shows while the stored "huodong" index is below the size of
		// mTools.message_datas. For example, an index of 3 with 5 messages shows it, and an index
		// of 5 hides it.
		if (mTools.index < mTools.message_datas.size()) {
			new_message.setVisibility(View.VISIBLE);
		} else {
			new_message.setVisibility(View.GONE);
		}
		// 显示已保存的头像 (loadPath + filename, written after cropping)
		Bitmap saved = BitmapFactory.decodeFile(mHttpRequest.loadPath + filename);
		if (saved != null) {
			logo.setImageBitmap(toRoundBitmap(saved));
		}
	}

	/**
	 * 获取昵称
	 */
	public void getNiCheng() {
		if (mTools.isNetworkConnected(getActivity())) {
			HashMap<String, String> Parameters = new HashMap<>();
			Parameters.put("userid", mTools.getUserInfo("user_id"));
			// The reply arrives in handler with the action "selectNikeName.do", which fills the
			// nickname and experience views.
			mHttpRequest.getJSONObject(Parameters, "selectNikeName.do",
					handler, mHttpRequest.obveVio_Url);
		} else {
			mTools.toastUtil(getActivity(), "当前未发现可用网络");
		}
	}

	/**
	 * 确认修改昵称
	 */
	public void update_NiCheng() {
		String nikename = nicheng_et.getText().toString();// 用户昵称
		// Accepts one to four characters: "abcd" is sent, while "" or "abcde" only shows the
		// length toast and leaves the dialog open.
		if (nikename.length() > 4 || nikename.length() <= 0) {
			mTools.toastUtil(getActivity(), "昵称长度不能超过4位或也不能为空");
		} else {
			if (null != logoDialog) {
				logoDialog.cancel();
			}
			HashMap<String, String> Parameters = new HashMap<>();
			Parameters.put("userid", mTools.getUserInfo("user_id"));
			Parameters.put("nikename", nikename);
			// On success the handler copies nicheng_et's current text into the label, so the field
			// must still hold what was sent.
			mHttpRequest.getJSONObject(Parameters, "insertNikeName.do",
					handler, mHttpRequest.obveVio_Url);
		}
	}

	/**
	 * Parameter i sets how far above the bottom edge the dialog sits: y = i * 100, so 100 for the
	 * options, 200 for the photo choice and 300 for the nickname editor.
	 */
	public void setLogo_dialog(View view, int i) {
		if (mTools.isNull(mTools.getUserInfo("user_id"))) {
			mTools.toastUtil(getActivity(), "您还未登录，请先登录！");
		}
		if (logoDialog == null) {
			// The dialog is created once and reused; each call only replaces its content view and
			// window attributes.
			logoDialog = new Dialog(getActivity(), R.style.cpay_MyDialog);
		}
		logoDialog.setContentView(view);
		Window window = logoDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		params.y = i * 100;// 设置偏移量
		window.setAttributes(params);
		WindowManager manager = getActivity().getWindowManager();
		Display display = manager.getDefaultDisplay();// 获取屏幕宽，高用
		WindowManager.LayoutParams params1 = window.getAttributes(); // 获取对话框当前的参值
		// For example, on a display 1080 pixels wide the dialog is (int)(1080 * 0.9) = 972 pixels
		// wide.
		params1.width = (int) (display.getWidth() * 0.9); // 宽度为屏幕宽度*0.9
		window.setAttributes(params1);
		logoDialog.show();
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A what of 1 means a JSON reply is in the message's data bundle; any other value is
			// reported as a timeout.
			if (msg.what == 1) {
				JSONObject json;
				try {
					json = new JSONObject(msg.getData().getString("jsonStr"));
					if (json != null) {
						String action = msg.getData().getString("action");
						// The "action" string is compared with the endpoint names passed to
						// getJSONObject in getNiCheng and update_NiCheng, to tell the two replies
						// apart.
						if (action.equals("selectNikeName.do")) {
							String retMsg = json.getString("retMsg");
							if (retMsg.equals("操作成功")) {
								JSONObject dataJson = new JSONObject(json
										.getString("data"));
								// If the reply has no nickname, the label keeps the phone digits
								// and the experience views are left unchanged.
								if (!mTools.isNull(dataJson
										.getString("nickname"))) {
									nicheng_tv.setText(dataJson
											.getString("nickname"));
									if (mTools.isNull(dataJson
											.getString("empirical"))) {// 经验值
										pro.setProgress(0);
										jingyan_tv.setText("0");
									} else {
										// The progress is one tenth of the experience value in
										// integer division; for example "257" sets progress 25,
										// while the label shows "257".
										int value = (Integer.valueOf(dataJson
												.getString("empirical")) / 10);
										pro.setProgress(value);
										jingyan_tv.setText(dataJson
												.getString("empirical"));
									}
								}
							}
						} else if (action.equals("insertNikeName.do")) {
							if (json.getString("data").equals("修改成功")) {
								mTools.toastUtil(getActivity(), "昵称修改成功");
								nicheng_tv.setText(nicheng_et.getText()
										.toString());
							} else if (json.getString("data").equals("昵称已存在")) {
								mTools.toastUtil(getActivity(),
										"昵称已存在，请重新设置！");
							} else {
								mTools.toastUtil(getActivity(),
										"修改失败，请重新修改！");
							}
						}
					}
				} catch (JSONException e) {
					// Malformed or missing JSON fields in either reply end up here as a single
					// error toast.
					mTools.toastUtil(getActivity(), "系统异常，请稍后再试！");
				}
			} else {
				mTools.toastUtil(getActivity(), "请求超时");
			}
			super.handleMessage(msg);
		}
	};

	// 处理相册选取、拍照和裁剪的结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:// 相册选取
			// A null data intent, as when picking is cancelled, falls through without any message.
			if (data != null) {
				if (resultCode == Activity.RESULT_OK) {
					if (Environment
							.getExternalStorageState()
							.equals(android.os.Environment.MEDIA_MOUNTED)) {
						Uri uri = data.getData();
						startImageAction(uri, 200, 200, 3);
					} else {
						mTools.toastUtil(getActivity(), "SD不可用");
						return;
					}
				} else {
					mTools.toastUtil(getActivity(), "照片获取失败");
					return;
				}
			}
			break;

		case 5:// 相机获取
			if (data != null) {
				// When the camera is cancelled or fails, nothing happens here, while the gallery
				// branch shows a toast.
				if (resultCode == Activity.RESULT_OK) {
					if (Environment
							.getExternalStorageState()
							.equals(android.os.Environment.MEDIA_MOUNTED)) {
						Uri uri = data.getData();
						if (uri == null) {
							// Started without an output file, the camera returns only a thumbnail
							// in "data"; it is written to photoname so the crop has a file to open.
							File photo = new File(mHttpRequest.loadPath + photoname);
							try {
								FileOutputStream photoStream = new FileOutputStream(photo);
								((Bitmap) data.getExtras().get("data")).compress(
										Bitmap.CompressFormat.JPEG, 100, photoStream);
								photoStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							uri = Uri.fromFile(photo);
						}
						// Both sources feed the same crop request with code 3, asking for a 200 x
						// 200 result.
						startImageAction(uri, 200, 200, 3);
					} else {
						mTools.toastUtil(getActivity(), "SD不可用");
						return;
					}
				}
			}
			break;

		case 3:// 图片显示
			if (data != null) {
				if (resultCode == Activity.RESULT_OK) {
					if (Environment
							.getExternalStorageState()
							.equals(android.os.Environment.MEDIA_MOUNTED)) {
						Bundle extras = data.getExtras();
						// The cropped bitmap comes back in the "data" extra, because
						// startImageAction asks for return-data.
						Bitmap b = (Bitmap) extras.get("data");
						FileOutputStream outStream = null;
						try {
							File file = new File(mHttpRequest.loadPath
									+ filename);
							// Creates the loadPath folder if needed. createNewFile does nothing
							// when the file exists, and the stream then overwrites it.
							file.getParentFile().mkdirs();
							file.createNewFile();
							outStream = new FileOutputStream(file);
							b.compress(Bitmap.CompressFormat.JPEG, 100,
									outStream);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (outStream != null) {
								try {
									outStream.flush();
									outStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						// The square bitmap is written to disk first and only then masked, so the
						// saved file keeps its corners and onResume rounds it again when it loads
						// it.
						b = toRoundBitmap(b);
						logo.setImageBitmap(b);
						if (b != null && b.isRecycled()) {
							b.recycle();
						}
					} else {
						mTools.toastUtil(getActivity(), "SD不可用");
						return;
					}
				}
			}
			break;
		}
	}

	/**
	 * 裁剪图像
	 * 
	 * @param uri
	 *            图像路径
	 * @param outputX
	 *            输出图像的宽度
	 * @param outputY
	 *            输出图像的高度
	 * @param requestCode
	 *            请求码
	 */
	private void startImageAction(Uri uri, int outputX, int outputY,
			int requestCode) {
		// Asks a crop activity for a square crop (aspect 1:1) scaled to outputX by outputY,
		// returned as a bitmap in the result's "data" extra rather than as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 将bitmap转换成圆形图
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		// The side of the output square is the shorter dimension. A tall image keeps its top
		// square, and a wide image keeps its horizontally centred square.
		if (width <= height) {
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			// For example, a 300 x 200 bitmap gives clip 50, source rectangle (50, 0, 250, 200), a
			// 200 x 200 output and a radius of 100.
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top,
				(int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// A rounded rectangle whose radius is half its side is a filled circle, and this circle
		// becomes the mask.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps the bitmap's pixels only where the circle was drawn, so everything outside
		// stays transparent from the clear fill above.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}

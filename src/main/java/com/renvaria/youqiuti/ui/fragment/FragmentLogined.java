/*
 * Shows the signed-in user's profile (nickname, phone, avatar) from the cached fields of
 * AppContext and lets the user change them. Nickname and phone edits go to other screens, and
 * RefreshData runs when those screens return. A new avatar comes from the camera or the gallery,
 * goes through the system crop screen, is compressed into the shared stream field, written to
 * temp.jpg on external storage and uploaded as multipart on a worker thread, with result toasts
 * sent back through mHandler. Each time the fragment becomes visible it posts a login with the
 * stored credentials, and a rejected login clears the saved login info and calls OutLogin on the
 * host activity. The fragment also submits feedback text and opens a share panel.
 */
package com.renvaria.youqiuti.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.ContentBody;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.api.HttpExecuteJson;
import com.renvaria.youqiuti.api.HttpExecuteJson.httpReturnJson;
import com.renvaria.youqiuti.api.ServiceHelper;
import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.app.UIHelper;
import com.renvaria.youqiuti.bean.LoginInfo;
import com.renvaria.youqiuti.bean.ResultInfo;
import com.renvaria.youqiuti.common.BaseFragment;
import com.renvaria.youqiuti.tools.ImageUtil;
import com.renvaria.youqiuti.tools.JsonUtil;
import com.renvaria.youqiuti.tools.StringUtils;
import com.renvaria.youqiuti.ui.activity.ActivityMain;
import com.renvaria.youqiuti.ui.activity.account.ActivityGetPassword;
import com.renvaria.youqiuti.ui.activity.account.ActivityModifierNick;
import com.renvaria.youqiuti.ui.activity.account.ActivityModifierPhone;
import com.renvaria.youqiuti.ui.view.CircleImageView;
import com.renvaria.youqiuti.ui.view.SelectPicWindow;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class FragmentLogined extends BaseFragment {
	private ImageView ivBack;
	private TextView txtTitle;

	public FragmentLogined() {
		try {
			// Refreshes only when a user name is cached; the views are inflated later in
			// onCreateView, and both this try and the one inside RefreshData discard any
			// exception.
			if (AppContext.getInstance()._userName.length() > 0) {
				RefreshData();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.fragment_logined, container, false);
		_context = getActivity();
		initTitle();
		initView();
		return _view;
	}

	private void initTitle() {
		txtTitle = (TextView) _view.findViewById(R.id.title_text_nav);
		txtTitle.setVisibility(View.INVISIBLE);
		ivBack = (ImageView) _view.findViewById(R.id.title_back);
		ivBack.setVisibility(View.INVISIBLE);
	}

	DisplayImageOptions options;

	private ImageView mModifierAva;
	Bitmap photo;
	/**
	 * Holds the JPEG bytes of the cropped avatar; onActivityResult fills it on the UI thread
	 * before starting the worker, and uploadFile reads it.
	 */
	ByteArrayOutputStream stream = null;
	SharedPreferences preferences;
	private TextView mNickname, mContent, mPhone;
	private ImageView mSubmit;
	private RelativeLayout mModifierpho, mModifierpass, rlShare;

	private void initView() {
		options = new DisplayImageOptions.Builder()
				.handler(new Handler())
				.build();
		mNickname = (TextView) _view.findViewById(R.id.tv_username);
		mContent = (TextView) _view.findViewById(R.id.et_content);
		mNickname.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_context,
						ActivityModifierNick.class);
				// The nickname screen returns under MODIFIER_NICK, so onActivityResult calls
				// RefreshData to show the new value.
				startActivityForResult(intent, MODIFIER_NICK);

			}
		});
		mNickname.setText(AppContext.getInstance()._nickName);
		mPhone = (TextView) _view.findViewById(R.id.tv_phone);
		mPhone.setText(AppContext.getInstance()._userName);
		mModifierpho = (RelativeLayout) _view
				.findViewById(R.id.rl_modifier_phone);
		mModifierpho.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_context,
						ActivityModifierPhone.class);
				// Reuses the MODIFIER_NICK request code, so returning from the phone screen also
				// triggers RefreshData.
				startActivityForResult(intent, MODIFIER_NICK);

			}
		});

		mModifierpass = (RelativeLayout) _view
				.findViewById(R.id.rl_modifier_pass);
		mModifierpass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_context,
						ActivityGetPassword.class);
				// Passes the cached user name, which is the phone number shown in mPhone, to the
				// password screen.
				intent.putExtra("phone",AppContext.getInstance()._userName);
				startActivity(intent);
			}
		});
		mModifierAva = (CircleImageView) _view
				.findViewById(R.id.iv_person_avator);
		ImageUtil.DisplayImage(AppContext.getInstance()._avator, mModifierAva);
		mModifierAva.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built on each click with itemsOnClick as its button listener, and
				// the field keeps it so that listener can dismiss it; the cast requires the host
				// to be ActivityMain.
				menuWindow = new SelectPicWindow(
						(ActivityMain) _context, itemsOnClick);
				menuWindow.showAtLocation(
						(View) _view.findViewById(R.id.iv_person_avator),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		mSubmit = (ImageView) _view.findViewById(R.id.iv_sugmit);
		mSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// An empty feedback text only shows a toast and sends nothing; any other text,
					// including blank spaces, is posted.
					if (mContent.getText().toString().equals("")) {
						UIHelper.ToastMessage(_context, "请先填写意见内容！");
					}else{
					HttpExecuteJson http = new HttpExecuteJson(_context,
							mSuggestionListener);
					http.setDialogShow(true);
					RequestParams rps = new RequestParams();
					// The phone is read from the displayed TextView rather than from AppContext,
					// so it is whatever RefreshData last set.
					rps.addBodyParameter("phone", mPhone.getText().toString());
					rps.addBodyParameter("content",mContent.getText().toString());
					rps.addBodyParameter("userId",AppContext.getInstance()._userId);
					http.post(ServiceHelper.Suggestion, rps);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		rlShare = (RelativeLayout) _view.findViewById(R.id.rl_share_friend);
		rlShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OnekeyShare oks = new OnekeyShare();
				// Hides QQ from the platform list, and the title link, site link and share link
				// all point to the same store address.
				oks.addHiddenPlatform(QQ.NAME);
				oks.disableSSOWhenAuthorize();
				// 分享标题
				oks.setTitle("有球踢");
				oks.setTitleUrl(ServiceHelper.GoAppStore);
				// 分享内容
				oks.setText("您的小伙伴正在“有球踢”愉快的玩耍，期待您的加入");
				// 分享网址
				oks.setSiteUrl(ServiceHelper.GoAppStore);
				// 缩略图
				oks.setImageUrl(ServiceHelper.AppIcon);
				oks.setUrl(ServiceHelper.GoAppStore);
				oks.show(_context);
			}
		});

	}

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the
	 * MODIFIER_AVATOR values are only message codes for mHandler.
	 */
	private static final int PHOTO_GRAPH = 1;// 拍照
	private static final int PHOTO_ZOOM = 2; // 缩放
	private static final int PHOTO_RESOULT = 3;// 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private static final int NONE = 0;
	private static final int MODIFIER_NICK = 4;
	private static final int MODIFIER_AVATOR_OK = 5;
	private static final int MODIFIER_AVATOR_NO = 6;
	SelectPicWindow menuWindow; // 自定义的弹出框类
	/**
	 * Created when the fragment is constructed, so messages sent from the upload thread are
	 * handled on the thread that built the fragment; both known codes only toast the text in
	 * msg.obj, and other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MODIFIER_AVATOR_OK:
				UIHelper.ToastMessage(_context, msg.obj.toString());
				break;
			case MODIFIER_AVATOR_NO:
				UIHelper.ToastMessage(_context, msg.obj.toString());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private httpReturnJson mSuggestionListener = new httpReturnJson() {
		@Override
		public void onFailure(int error, String msg) {
			UIHelper.ToastMessage(_context, "提交失败," + msg);
		}

		@Override
		public void onCancel() {
			UIHelper.ToastMessage(_context, "提交失败");
		}

		@Override
		public void onSuccess(String result) {
			try {
				ResultInfo resultInfo = new Gson().fromJson(result,
						new TypeToken<ResultInfo>() {
						}.getType());
				if (resultInfo != null
						&& resultInfo.code.equals(ServiceHelper.code_sucess)) {
					UIHelper.ToastMessage(_context, "提交成功");
				} else {
					UIHelper.ToastMessage(_context,
							"提交失败，" + resultInfo.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				UIHelper.ToastMessage(_context, "提交失败");
			}
		}
	};

	/**
	 * 为弹出窗口实现监听类
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			// Dismisses first, so the popup closes whichever button was pressed, including ones
			// that match no case.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its full photo to temp.jpg, and the PHOTO_GRAPH branch of
				// onActivityResult reads it back from that same path.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						Environment.getExternalStorageDirectory(), "temp.jpg")));
				startActivityForResult(intent, PHOTO_GRAPH);
				break;
			case R.id.btn_pick_photo:
				Intent intent2 = new Intent(Intent.ACTION_PICK, null);
				intent2.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				// The gallery result is handled under PHOTO_ZOOM, which sends the picked image's
				// URI on to the crop screen.
				startActivityForResult(intent2, PHOTO_ZOOM);

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// NONE is 0, the same value as Activity.RESULT_CANCELED, so a cancelled camera, gallery,
		// crop or edit screen stops here.
		if (resultCode == NONE)
			return;
		// Handled before the null check on data because the camera writes to the EXTRA_OUTPUT
		// file, and its result may carry no intent data.
		if (requestCode == PHOTO_GRAPH) {
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/temp.jpg");
			startPhotoZoom(Uri.fromFile(picture));
		}

		if (data == null) {

			return;
		}
		if (requestCode == PHOTO_ZOOM) {
			startPhotoZoom(data.getData());
		}
		// The crop screen was asked for return-data, so the cropped bitmap arrives in the extras
		// under "data"; it is shown right away and compressed at JPEG quality 75 into stream.
		if (requestCode == PHOTO_RESOULT) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				photo = extras.getParcelable("data");
				stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
				mModifierAva.setImageBitmap(photo);
				// The upload does network I/O, so it runs on a new thread, and uploadFile reports
				// back only through mHandler.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						uploadFile();
					}
				});
				t.start();
			}

		}
		if (requestCode == MODIFIER_NICK) {
			RefreshData();
		}

	}

	/**
	 * Requests a square crop (aspect 1:1) scaled to 226 by 226 pixels and returned as a bitmap in
	 * the result, which comes back as PHOTO_RESOULT.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("circleCrop", "");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 226);
		intent.putExtra("outputY", 226);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_RESOULT);
	}

	/***
	 * 
	 * 上传文件至Server的方法
	 */
	private void uploadFile() {
		HttpClient httpclient = new DefaultHttpClient();
		try {
			// Parsing the address here means a malformed URL throws before any request and lands
			// in the outer catch, which shows the network-failure toast.
			URL url = new URL(ServiceHelper.ModifierPersonAvator);
			httpclient.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpPost httppost = new HttpPost(ServiceHelper.ModifierPersonAvator);
			byte[] bs = new byte[1024];
			// Overwrites the same temp.jpg the camera wrote, so the uploaded file is the cropped,
			// recompressed image rather than the full photo.
			File file = new File(Environment.getExternalStorageDirectory(),
					"temp.jpg");
			try (FileOutputStream fos = new FileOutputStream(file);
					BufferedOutputStream bos = new BufferedOutputStream(fos)) {
				// A failed write sends MODIFIER_AVATOR_NO and returns; the finally block still
				// shuts the client down.
				bos.write(stream.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(MODIFIER_AVATOR_NO, "头像修改失败"));
				return;
			}

			// 对请求的表单域进行填充
			MultipartEntity mpEntity = new MultipartEntity();
			ContentBody cbFile = new FileBody(file);
			// The server receives two form fields: the image file under "img" and the cached user
			// id under "userId".
			mpEntity.addPart("img", cbFile);

			ContentBody cbUserId = new StringBody(AppContext.getInstance()._userId,
					Charset.forName("UTF-8"));
			mpEntity.addPart("userId", cbUserId);

			// 设置请求
			httppost.setEntity(mpEntity);
			System.out.println("executing request "
					+ httppost.getRequestLine());
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();

			System.out.println(response.getStatusLine());
			if (resEntity != null) {

				String json = EntityUtils.toString(resEntity, "utf-8");
				try {
					ResultInfo resultInfo = new Gson().fromJson(json,
							new TypeToken<ResultInfo>() {
							}.getType());
					if (resultInfo != null
							&& resultInfo.code
									.equals(ServiceHelper.code_sucess)) {
						try {
							// Converts the untyped data object to LoginInfo by a JSON round trip
							// and then saves it together with the other cached fields unchanged,
							// so only the avatar changes. getLoginInfo then reloads the cached
							// fields, which RefreshData displays. A failure here is only logged
							// and the success toast is still sent.
							LoginInfo loginInfo = JsonUtil.fromJson(
									JsonUtil.toJson(resultInfo.data),
									LoginInfo.class);
							AppContext.getInstance().saveLoginInfo(
									AppContext.getInstance()._userName,
									AppContext.getInstance()._userPsd, false,
									AppContext.getInstance()._userId,
									AppContext.getInstance()._nickName,
									loginInfo.avatar);
							AppContext.getInstance().getLoginInfo();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.obj = "头像修改成功！";
						m.what = MODIFIER_AVATOR_OK;
						mHandler.sendMessage(m);
					} else {
						Message m = new Message();
						m.obj = "头像修改失败，" + resultInfo.message;
						m.what = MODIFIER_AVATOR_OK;
						mHandler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(MODIFIER_AVATOR_NO, "头像修改失败"));
				}

			}
			if (resEntity != null) {
				// Releases the response body so the connection can be freed before shutdown.
				resEntity.consumeContent();
			}
		} catch (Exception ex) {
			// runs on a worker thread, so the toast goes through the UI handler
			Message m = new Message();
			m.obj = "头像修改失败,请检查网络连接！";
			m.what = MODIFIER_AVATOR_NO;
			mHandler.sendMessage(m);
		} finally {
			// Each upload builds its own DefaultHttpClient, so its connection manager is shut down
			// on every path, including the early return after a failed file write.
			httpclient.getConnectionManager().shutdown();
		}

	}

	/**
	 * Checks the stored credentials each time the fragment becomes visible. A success code does
	 * nothing. Any other answer toasts the server message when there is one, saves empty strings
	 * and false for every login field, reloads them and calls OutLogin on the host, which must be
	 * ActivityMain. Transport failure or cancel only toasts and keeps the stored login.
	 */
	private httpReturnJson mLoginListener = new httpReturnJson() {
		@Override
		public void onFailure(int error, String msg) {
			UIHelper.ToastMessage(_context, "登录失败" + msg);
		}

		@Override
		public void onCancel() {
			UIHelper.ToastMessage(_context, "登录失败");
		}

		@Override
		public void onSuccess(String result) {
			try {
				ResultInfo resultInfo = new Gson().fromJson(result,
						new TypeToken<ResultInfo>() {
						}.getType());
				if (resultInfo != null
						&& resultInfo.code.equals(ServiceHelper.code_sucess)) {

				} else {
					if (resultInfo != null) {
						UIHelper.ToastMessage(_context,
								"登录失败," + resultInfo.message);
					} else {
						UIHelper.ToastMessage(_context, "登录失败");
					}
					AppContext.getInstance().saveLoginInfo("", "", false, "",
							"", "");
					AppContext.getInstance().getLoginInfo();
					ActivityMain am = (ActivityMain) _context;
					am.OutLogin();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		try {
			if (isVisibleToUser) {
				// Shows the cached values first, then checks them against the server through
				// mLoginListener.
				RefreshData();
				HttpExecuteJson http = new HttpExecuteJson(_context, mLoginListener);
				RequestParams rps = new RequestParams();
				rps.addBodyParameter("tel", AppContext.getInstance()._userName);
				// Sends the MD5 of the cached password, upper-cased, so hex letters such as "a3f"
				// go out as "A3F".
				rps.addBodyParameter("password", StringUtils.md5(
						AppContext.getInstance()._userPsd).toUpperCase());
				http.post(ServiceHelper.Login, rps);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void RefreshData() {
		try {
			// Reads the same AppContext fields that saveLoginInfo and getLoginInfo update, so
			// calling it after either shows the latest cached nickname, phone and avatar.
			mNickname.setText(AppContext.getInstance()._nickName);
			mPhone.setText(AppContext.getInstance()._userName);
			ImageUtil
					.DisplayImage(AppContext.getInstance()._avator, mModifierAva);
		} catch (Exception e) {

		}
	}
	
}

/*
 * Runs a three-step flow keyed by request codes. The take-photo button opens the camera
 * (PHOTO_GRAPH) and the pick-photo button opens the gallery (PHOTO_ZOOM). Either result goes to
 * the crop screen (PHOTO_RESOULT), whose bitmap is JPEG-compressed into the stream field. A worker
 * thread writes stream to temp.jpg on external storage and posts it, and mHandler brings the
 * outcome back to the main thread. The camera and the upload use the same temp.jpg path, so the
 * crop overwrites the original photo. Only a successful upload returns RESULT_OK.
 */
package com.renvaria.youqiuti.ui.activity.team;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.ContentBody;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.api.ServiceHelper;
import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.app.UIHelper;
import com.renvaria.youqiuti.bean.ResultInfo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * Uploads the user's own picture as the badge of team "teamid" (a String extra): take a photo or
 * pick one, crop it to 226x226, then post it as multipart to ServiceHelper.ModifierTeamAvator.
 */
public class ActivityUploadAlreadyAvator extends Activity {
	private TextView txtTitle;
	private ImageView ivBack;
	private String teamid;

	/**
	 * Both fields are set in onActivityResult on the main thread, and stream is read by uploadFile
	 * on the worker thread. Each crop creates a new stream.
	 */
	Bitmap photo;
	ByteArrayOutputStream stream = null;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * NONE equals RESULT_CANCELED (0) and is compared with resultCode, not with request codes.
	 */
	private static final int NONE = 0;
	private static final int PHOTO_GRAPH = 1;
	private static final int PHOTO_ZOOM = 2;
	private static final int PHOTO_RESOULT = 3;
	private static final int MODIFIER_AVATOR_OK = 5;
	private static final int MODIFIER_AVATOR_NO = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_avator);
		AppContext.getInstance().initSystemBar(this);
		teamid = getIntent().getStringExtra("teamid");

		txtTitle = (TextView) findViewById(R.id.title_text_nav);
		txtTitle.setText("上传队徽");
		ivBack = (ImageView) findViewById(R.id.title_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_take_photo).setOnClickListener(itemSelectPicOnClick);
		findViewById(R.id.btn_pick_photo).setOnClickListener(itemSelectPicOnClick);
	}

	private View.OnClickListener itemSelectPicOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_take_photo:
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full photo to temp.jpg instead of returning it in the
					// result, which is why the PHOTO_GRAPH branch reads that file.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
					startActivityForResult(intent, PHOTO_GRAPH);
					break;
				case R.id.btn_pick_photo:
					Intent i = new Intent(Intent.ACTION_PICK, null);
					i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
					startActivityForResult(i, PHOTO_ZOOM);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel at any step ends the flow silently.
		if (resultCode == NONE)
			return;
		// The camera case is handled before the data null check because with EXTRA_OUTPUT the
		// result Intent may be null.
		if (requestCode == PHOTO_GRAPH) {
			File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
			startPhotoZoom(Uri.fromFile(picture));
		}
		if (data == null)
			return;
		if (requestCode == PHOTO_ZOOM) {
			startPhotoZoom(data.getData());
		}
		if (requestCode == PHOTO_RESOULT) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// return-data true puts the cropped bitmap in the extras under data. It is
				// compressed at quality 75, and the upload runs off the main thread because the
				// HTTP call blocks.
				photo = extras.getParcelable("data");
				stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
				new Thread(new Runnable() {
					@Override
					public void run() {
						uploadFile();
					}
				}).start();
			}
		}
	}

	/**
	 * Asks the crop activity for a 1:1 crop scaled to 226x226 and returned inline rather than as a
	 * file; the answer comes back as PHOTO_RESOULT.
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

	/**
	 * Runs on a worker thread: writes the crop to temp.jpg, posts it and hands the outcome to
	 * mHandler.
	 */
	private void uploadFile() {
		Message m = new Message();
		try {
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpPost httppost = new HttpPost(ServiceHelper.ModifierTeamAvator);
			File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
			// The JPEG bytes replace whatever temp.jpg held, so FileBody sends the cropped image.
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			bos.write(stream.toByteArray());
			bos.close();

			MultipartEntity mpEntity = new MultipartEntity();
			ContentBody cbFile = new FileBody(file);
			// Three parts are sent: the file under img, and userId and teamId as UTF-8 text.
			mpEntity.addPart("img", cbFile);
			ContentBody cbUserId = new StringBody(AppContext.getInstance()._userId, Charset.forName("UTF-8"));
			ContentBody cbTeamId = new StringBody(teamid, Charset.forName("UTF-8"));
			mpEntity.addPart("userId", cbUserId);
			mpEntity.addPart("teamId", cbTeamId);
			httppost.setEntity(mpEntity);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			// The message starts as failure and switches to success only when a body arrives,
			// parses, and carries code_sucess. An empty body keeps the plain failure text.
			m.what = MODIFIER_AVATOR_NO;
			m.obj = "队徽修改失败";
			if (resEntity != null) {
				String json = EntityUtils.toString(resEntity, "utf-8");
				ResultInfo resultInfo = new Gson().fromJson(json, new TypeToken<ResultInfo>() {}.getType());
				if (resultInfo != null && resultInfo.code.equals(ServiceHelper.code_sucess)) {
					m.what = MODIFIER_AVATOR_OK;
					m.obj = "队徽修改成功,请等待审核！";
				} else {
					m.obj = "队徽修改失败，" + resultInfo.message;
				}
				resEntity.consumeContent();
			}
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			m.what = MODIFIER_AVATOR_NO;
			m.obj = "队徽修改失败,请检查网络连接！";
		}
		// Sent on every path, so each upload gives exactly one toast. mHandler was created on the
		// main thread, so handleMessage runs there and may touch views.
		mHandler.sendMessage(m);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			UIHelper.ToastMessage(ActivityUploadAlreadyAvator.this, msg.obj.toString());
			// Only success sets RESULT_OK and closes; after a failure the user stays on the page
			// to try again.
			if (msg.what == MODIFIER_AVATOR_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	};
}

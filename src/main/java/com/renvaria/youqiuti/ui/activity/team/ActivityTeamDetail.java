/*
 * Shows one team's details and member grid, and gives the team's managers actions to share an
 * invite, call members, edit or dissolve the team, and change its crest. onCreate reads a team id,
 * a "yes"/"no" creator flag and a cached TeamBean from the launching Intent. It draws the header
 * from the cached bean, then requests full details, and each reply replaces mTeamDetail and
 * rebuilds the grid. Popups are created per click and each gets one of the listener fields below,
 * which dispatch on the clicked view id. A new crest goes through camera or gallery, then crop,
 * then a background multipart upload that reports back through mHandler.
 */
package com.renvaria.youqiuti.ui.activity.team;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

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
import com.renvaria.youqiuti.api.ServiceHelper;
import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.app.UIHelper;
import com.renvaria.youqiuti.bean.ResultInfo;
import com.renvaria.youqiuti.bean.TeamBean;
import com.renvaria.youqiuti.bean.TeamDetailBean;
import com.renvaria.youqiuti.bean.TeamMemberBean;
import com.renvaria.youqiuti.logger.Logger;
import com.renvaria.youqiuti.tools.ImageUtil;
import com.renvaria.youqiuti.tools.JsonUtil;
import com.renvaria.youqiuti.ui.activity.ActivitySelectContacts;
import com.renvaria.youqiuti.ui.view.CircleImageView;
import com.renvaria.youqiuti.ui.view.PopCall;
import com.renvaria.youqiuti.ui.view.SelectPicWindow;
import com.renvaria.youqiuti.ui.view.ShareCode;
import com.renvaria.youqiuti.ui.view.team.ModifierTeamAvator;
import com.renvaria.youqiuti.ui.view.team.MoreSecTeam;
import com.renvaria.youqiuti.ui.view.team.MoreTeam;
import com.renvaria.youqiuti.ui.view.team.RelaxTeam;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * Which menus appear depends on iscreate and issecond. With iscreate "yes" and issecond false the
 * user gets the full More menu. With iscreate "yes" and issecond true (promoted in onCreate) the
 * user gets the reduced menu. In every other case there is no More menu and tapping the crest does
 * nothing.
 */
public class ActivityTeamDetail extends Activity {
	private TextView txtTitle;
	private ImageView ivBack;
	/**
	 * Read from the "teamid" extra, with 0 when the extra is absent; sent as teamId with every
	 * request and upload.
	 */
	private int teamid;
	/**
	 * Only compared with "yes" and "no", and equals is called on it directly, so the launching
	 * Intent must supply "iscreate".
	 */
	private String iscreate;
	/**
	 * Cached bean from the caller; it fills the header before any reply arrives and stands in when
	 * a reply carries no team.
	 */
	private TeamBean team;
	/**
	 * Replaced as a whole on each successful detail reply, so the grid and the menus always read
	 * the newest copy through this field.
	 */
	private TeamDetailBean mTeamDetail;


	Bitmap photo;
	private final static String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * NONE equals Activity.RESULT_CANCELED (0), so onActivityResult treats any other result code
	 * as success; PHOTO_GRAPH, PHOTO_ZOOM and PHOTO_RESOULT are the request codes of the capture,
	 * pick and crop steps.
	 */
	private static final int NONE = 0;
	private static final int PHOTO_GRAPH = 1;
	private static final int PHOTO_ZOOM = 2;
	private static final int PHOTO_RESOULT = 3;
	/**
	 * Values of Message.what that mHandler switches on.
	 */
	private static final int MODIFIER_AVATOR_OK = 5;
	private static final int MODIFIER_AVATOR_NO = 6;
	/**
	 * JPEG bytes of photo. They are written on the UI thread before the upload thread starts, and
	 * uploadFile reads them from there.
	 */
	ByteArrayOutputStream stream = null;


	private ImageView mTAvator;
	private TextView mTName;
	private TextView mTFa;
	private TextView mTMo;
	private TextView mTDate;
	private TextView mTAddress;
	private TextView mTIntroduce;
	private TextView mSimpleName;

	private GridView mTeamMembers;
	/**
	 * One entry per member in server order (null avatars become ""), plus inviteBtn at the end
	 * when inviting is allowed, so index i here is also index i in mTeamDetail.members.
	 */
	private List<String> lMembers = new ArrayList<String>();
	private TeamMemberAdapter mTeamMemberAdapter;
	/**
	 * Sentinel entry marking the invite cell; any grid entry equal to this text is drawn and
	 * handled as the invite button.
	 */
	private String inviteBtn = "inviteBtn";

	/**
	 * Set only in onCreate, when the current user id matches the team's secondUserId.
	 */
	private boolean issecond = false;

	private ScrollView mScrollView;

	private int mScreenHeight;
	private int mScreenWidth;
	private int mPopupWindowWidth;
	private int mPopupWindowHeight;
	private PopupWindow mPopupWindow;
	private TextView mMore;

	/**
	 * Popups are kept in fields so that their listeners can dismiss them and read data from them,
	 * such as menuWindow.jcb.url and call.phone.
	 */
	ShareCode menuWindow;
	PopCall call;
	MoreTeam moreTeam;
	MoreSecTeam mSecMore;
	RelaxTeam relaxTeam;
	ModifierTeamAvator modifierTeamAvator;
	SelectPicWindow selectPicWindow;

	/**
	 * Built in InitialView with a Handler created there, so the Handler is tied to the UI thread's
	 * looper.
	 */
	private DisplayImageOptions options;

	/**
	 * The role check must finish before InitialView, because InitialView attaches the crest and
	 * More listeners only when iscreate is "yes" at that moment. Example: iscreate "no",
	 * team.secondUserId 42 and _userId "42" give iscreate "yes" and issecond true, so the crest
	 * becomes tappable and More opens the reduced menu.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiy_team_detail);
		AppContext.getInstance().initSystemBar(this);

		Intent intent = getIntent();

		teamid = intent.getIntExtra("teamid", 0);
		iscreate = intent.getStringExtra("iscreate");
		team = (TeamBean) intent.getSerializableExtra("team");
		// Without a cached team there is no second-user check, and the flag stays as passed.
		if (iscreate.equals("no") && team != null) {
			// Prefixing "" turns the numeric secondUserId into a string so it can be compared with
			// the string user id.
			if (AppContext.getInstance()._userId.equals("" + team.secondUserId)) {
				iscreate = "yes";
				issecond = true;
			}
		}
		initTitle();
		InitialView();
	}

	/**
	 * Sets the fixed title text; the back arrow only finishes this screen.
	 */
	private void initTitle() {
		txtTitle = (TextView) findViewById(R.id.title_text_nav);
		txtTitle.setText("球队详情");
		ivBack = (ImageView) findViewById(R.id.title_back);
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityTeamDetail.this.finish();
			}
		});
	}

	/**
	 * Seeds mTeamDetail with the cached team so setTeamInfo can draw at once, wires listeners by
	 * role, then starts the detail request.
	 */
	private void InitialView() {

		mTeamDetail = new TeamDetailBean();
		mTeamDetail.team = team;
		options = new DisplayImageOptions.Builder().
				handler(new Handler()).build();

		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		// Starts the page at its top.
		mScrollView.smoothScrollTo(0, 0);

		mTeamMembers = (GridView) findViewById(R.id.gv_team_members);
		mTAvator = (CircleImageView) findViewById(R.id.iv_td_avator);
		// Only managers get the crest chooser; ModifierTeamAvator reports its choice to
		// itemsModifierAvatorOnClick.
		if (iscreate.equals("yes")) {
			mTAvator.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					modifierTeamAvator = new ModifierTeamAvator(ActivityTeamDetail.this, itemsModifierAvatorOnClick);
					modifierTeamAvator.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});
		}

		mTName = (TextView) findViewById(R.id.tv_td_name);
		mTFa = (TextView) findViewById(R.id.tv_td_father);
		mTMo = (TextView) findViewById(R.id.tv_td_mother);
		mTDate = (TextView) findViewById(R.id.tv_td_btime);
		mTAddress = (TextView) findViewById(R.id.tv_td_address);
		mTIntroduce = (TextView) findViewById(R.id.tv_td_introduce);
		mSimpleName = (TextView) findViewById(R.id.tv_td_simplename);
		mMore = (TextView) findViewById(R.id.tv_team_more);

		if (iscreate.equals("yes")) {
			mMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// This listener is attached only when iscreate is "yes", so the else branch is
					// reached only for the second user.
					if (iscreate.equals("yes") && !issecond) {
						moreTeam = new MoreTeam(ActivityTeamDetail.this, itemsMoreOnClick);
						moreTeam.showAsDropDown(v, 0, 0);
					}
					else {
						mSecMore = new MoreSecTeam(ActivityTeamDetail.this, itemsSecMoreOnClick);
						mSecMore.showAsDropDown(v, 0, 0);
					}
				}
			});
		}
		else {
			// INVISIBLE rather than GONE keeps the view's space in the title layout.
			mMore.setVisibility(View.INVISIBLE);
		}

		setTeamInfo();
		GetTeamDatas();
	}

	/**
	 * The first call creates the window; later calls dismiss the existing one and do not recreate
	 * it.
	 */
	private void getPopupWindowInstance() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		else {
			initPopuptWindow();
		}
	}

	private void initPopuptWindow() {

		View popupWindow = LayoutInflater.from(ActivityTeamDetail.this).inflate(R.layout.popwindow_team_do, null);
		// PopupWindow takes its width and height in pixels, here 180 by 210.
		mPopupWindow = new PopupWindow(popupWindow, 180, 210);

		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		mPopupWindowWidth = mPopupWindow.getWidth();
		mPopupWindowHeight = mPopupWindow.getHeight();


	}

	/**
	 * Sends a GET with userId, teamId and ref, the current time in milliseconds, so no two
	 * requests share a query string. The reply goes to mTeamDetailListener; exceptions thrown
	 * while sending are only printed.
	 */
	private void GetTeamDatas() {

		try {

			HttpExecuteJson http = new HttpExecuteJson(ActivityTeamDetail.this, mTeamDetailListener);
			String url = ServiceHelper.GetTeamDetail;

			Map<String, Object> rps = new HashMap<String, Object>();
			rps.put("userId", AppContext.getInstance()._userId);
			rps.put("teamId", "" + teamid);
			rps.put("ref", System.currentTimeMillis());
			Logger.i(url);
			http.get(url, rps);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When a reply produced a bean without a team, the cached team from the Intent is put back so
	 * the header is never cleared.
	 */
	private void setTeamInfo() {
		if (mTeamDetail.team == null) {
			mTeamDetail.team = team;
		}
		if (mTeamDetail != null && mTeamDetail.team != null) {
			ImageUtil.DisplayImage(mTeamDetail.team.avatar, mTAvator);
			mTName.setText(mTeamDetail.team.name);
			mTFa.setText(mTeamDetail.team.createUser);
			mTMo.setText(mTeamDetail.team.secondUser);
			mTDate.setText(mTeamDetail.team.setDate);
			mTAddress.setText(mTeamDetail.team.address);
			mTIntroduce.setText(mTeamDetail.team.introduce);
			mSimpleName.setText(mTeamDetail.team.nickName);
		}
	}

	/**
	 * Rebuilds lMembers and a new adapter on every reply. The invite cell is added when role is 1,
	 * or when the user is the promoted second user. Example: 3 members with role 1 give 4 cells,
	 * and tapping position 3 opens the invite popup. With no member list the grid is empty.
	 */
	private void setGridView() {
		lMembers = new ArrayList<String>();
		if (mTeamDetail != null && mTeamDetail.members != null) {
			for (int i = 0; i < mTeamDetail.members.size(); i++) {
				lMembers.add((mTeamDetail.members.get(i).avatar == null ? "" : mTeamDetail.members.get(i).avatar));
			}
			if (mTeamDetail.role == 1) {
				lMembers.add(inviteBtn);
			}
			else if (iscreate.equals("yes") && issecond) {
				lMembers.add(inviteBtn);
			}
		}
		mTeamMemberAdapter = new TeamMemberAdapter(
				getApplicationContext(),
				lMembers);
		mTeamMembers.setAdapter(mTeamMemberAdapter);
		mTeamMembers.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Non-invite positions index mTeamDetail.members directly, which works because the
				// invite cell is always last; the outer catch swallows any other error silently.
				try {

					if (lMembers.get(position).toString().equals(inviteBtn)) {
						menuWindow = new ShareCode(ActivityTeamDetail.this, itemsOnClick);
						menuWindow.initInfo(teamid);
						// findViewById returns the first view with id ItemImage in the activity's
						// hierarchy, so the popup is anchored to a grid cell.
						menuWindow.showAtLocation((View) findViewById(R.id.ItemImage),
								Gravity.CENTER, 0, 0);
					}
					else {
						try {
							TeamMemberBean tmb = mTeamDetail.members.get(position);
							// A member without a phone number gets a toast instead of the call
							// popup.
							if (tmb == null || tmb.phone == null || tmb.phone.equals("")) {
								UIHelper.ToastMessage(ActivityTeamDetail.this, "当前用户没有电话号码！");
							}
							else {
								// PopCall holds the number, and itemsCallOnClick reads it back as
								// call.phone.
								call = new PopCall(ActivityTeamDetail.this, itemsCallOnClick, "是否拨打电话：" + tmb.phone, tmb.phone);
								call.showAtLocation(view, Gravity.CENTER, 0, 0);
							}
						}
						catch (Exception e) {
							UIHelper.ToastMessage(ActivityTeamDetail.this, "拨打电话出现错误：" + e.getMessage());
						}
					}
				}
				catch (Exception e) {

				}

			}
		});
	}

	/**
	 * Shares the text as a titled link with an optional image URL; the share runs asynchronously
	 * and only failure is reported, through a toast.
	 */
	public void shareqq(String text, String photopath, String titilUrl) {
		Platform.ShareParams sp = new QQ.ShareParams();
		sp.setTitleUrl(titilUrl);
		sp.setTitle("球队集结号");
		sp.text = text;
		if (photopath != null) {
			sp.setImageUrl(photopath);
		}
		Platform qq = ShareSDK.getPlatform(ActivityTeamDetail.this, QQ.NAME);
		qq.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				UIHelper.ToastMessage(ActivityTeamDetail.this, "分享失败:" + t.getMessage());
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			}

			@Override
			public void onCancel(Platform platform, int action) {
			}
		});
		qq.share(sp);
	}

	/**
	 * SHARE_WEBPAGE makes url the target of the shared card; the image, when given, is a remote
	 * URL.
	 */
	public void sharewx(String text, String photopath, String url) {
		Platform.ShareParams sp = new Wechat.ShareParams();
		sp.setTitle("球队集结号");
		sp.setTitleUrl(url);
		sp.setText(text);
		sp.setUrl(url);
		if (photopath != null) {
			sp.setImageUrl(photopath);
		}
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform wechat = ShareSDK.getPlatform(ActivityTeamDetail.this, Wechat.NAME);
		wechat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				UIHelper.ToastMessage(ActivityTeamDetail.this, "分享失败:" + t.getMessage());
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			}

			@Override
			public void onCancel(Platform platform, int action) {
			}
		});
		wechat.share(sp);
	}

	/**
	 * Unlike the two methods above, this one passes a local file path (imagePath), and the target
	 * platform is chosen by name, while Wechat.ShareParams is used for every platform.
	 */
	public void share(String text, String photopath, String sharename) {
		Platform.ShareParams sp = new Wechat.ShareParams();
		sp.text = text;
		if (photopath != null) {
			sp.imagePath = photopath;
		}
		Platform sharePlatform = ShareSDK.getPlatform(ActivityTeamDetail.this, sharename);
		sharePlatform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				UIHelper.ToastMessage(ActivityTeamDetail.this, "分享失败:" + t.getMessage());
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			}

			@Override
			public void onCancel(Platform platform, int action) {
			}
		});
		sharePlatform.share(sp);
	}

	/**
	 * Item 0 shares to Wechat.NAME without an image; item 1 shares to WechatMoments.NAME with
	 * photoPath.
	 */
	private void showChatDialog(final String text, final String photoPath) {
		String[] items = { "分享给好友", "分享到朋友圈" };
		new AlertDialog.Builder(this).setTitle("分享到")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								share(text, null, Wechat.NAME);
								break;
							case 1:
								share(text, photoPath, WechatMoments.NAME);
								break;
						}
					}
				}
				)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}
				).show();
	}

	/**
	 * Although it keeps its own list, getView reads the outer lMembers and mTeamDetail. The two
	 * lists are the same object because setGridView passes lMembers in.
	 */
	public class TeamMemberAdapter extends BaseAdapter {
		List<String> list;
		Context context;

		public TeamMemberAdapter(Context _context, List<String> _list) {
			list = _list;
			context = _context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh cell is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(context).inflate(R.layout.item_listview_person_avator_teammember, null);
			ImageView ivAvator = (ImageView) view.findViewById(R.id.ItemImage);
			ImageView ivNoapp = (ImageView) view.findViewById(R.id.iv_person_noapp);
			TextView tvName = (TextView) view.findViewById(R.id.ItemName);
			try {
				if (lMembers.get(position).toString().equals(inviteBtn)) {
					ivAvator.setBackgroundResource(R.drawable.invite_btn);
					ivNoapp.setVisibility(View.GONE);
				}
				else {
					ImageUtil.DisplayImage(lMembers.get(position).toString(), ivAvator);
					// The name comes from the member at the same position. Names over 6 characters
					// are cut, so "ABCDEFGH" shows as "ABCDEF.". A null name throws, the catch
					// swallows it, and the cell shows no name.
					String name = mTeamDetail.members.get(position).userName;
					if (name.length() > 6) {
						name = name.substring(0, 6) + ".";
					}
					tvName.setText(name);
					// members without the app installed keep the marker visible
					if (mTeamDetail.members.get(position).version == null
							|| mTeamDetail.members.get(position).version.equals("0")) {
					}
					else {
						// The marker is hidden only when version is non-null and not "0".
						ivNoapp.setVisibility(View.GONE);
					}
				}
			}
			catch (Exception e) {
			}
			return view;
		}
	}

	/**
	 * Parses the envelope into ResultInfo with Gson, then turns its data back into JSON and parses
	 * that as TeamDetailBean. On a non-success code it only redraws the header from the current
	 * bean. onFailure and onCancel do nothing, so the screen keeps its last data.
	 */
	private HttpExecuteJson.httpReturnJson mTeamDetailListener = new HttpExecuteJson.httpReturnJson() {
		@Override
		public void onSuccess(String result) {
			Logger.json(result);
			try {
				Gson gson = new Gson();
				ResultInfo resultInfo = gson.fromJson(result, new TypeToken<ResultInfo>() {
				}.getType());
				// A null code throws here, and the outer catch only prints it.
				if (resultInfo != null && resultInfo.code.equals(ServiceHelper.code_sucess)) {
					try {

						mTeamDetail = JsonUtil.fromJson(JsonUtil.toJson(resultInfo.data),
								TeamDetailBean.class);
						setTeamInfo();
						setGridView();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					setTeamInfo();
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onFailure(int error, String msg) {

		}

		@Override
		public void onCancel() {

		}
	};
	/**
	 * ACTION_CALL dials call.phone right away instead of opening the dialer, which on Android
	 * needs the CALL_PHONE permission.
	 */
	private View.OnClickListener itemsCallOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			call.dismiss();
			switch (v.getId()) {
				case R.id.ll_rtd_cancel:
					call.dismiss();
					break;
				case R.id.ll_rtd_sure:

					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + call.phone));
					startActivity(intent);
					break;
			}
		}

	};
	/**
	 * The ShareSDK is initialised before any share. The link comes from menuWindow.jcb, filled by
	 * ShareCode.initInfo(teamid). The contacts option passes the whole detail bean as an extra.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			ShareSDK.initSDK(ActivityTeamDetail.this);
			String photoPath = mTeamDetail.team.avatar;
			String content = "点击查看球队邀请码：" + menuWindow.jcb.url;
			switch (v.getId()) {
				case R.id.rl_share_wx:
					sharewx(content, photoPath, menuWindow.jcb.url);
					break;
				case R.id.rl_share_qq:
					shareqq(content, photoPath, menuWindow.jcb.url);
					break;
				case R.id.rl_share_contact:
					Intent intent = new Intent(ActivityTeamDetail.this, ActivitySelectContacts.class);
					intent.putExtra("teamdetail", mTeamDetail);
					startActivity(intent);
					break;
				default:
					break;
			}
		}

	};
	/**
	 * Menu for the team creator. Dissolving re-checks the role. Edit, second and remove each need
	 * a loaded mTeamDetail. The member list is cast to ArrayList before being passed as an extra,
	 * so it must be an ArrayList at run time.
	 */
	private View.OnClickListener itemsMoreOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			moreTeam.dismiss();
			switch (v.getId()) {
				case R.id.tv_mtd_relax:
					if (iscreate.equals("yes") && !issecond) {
						relaxTeam = new RelaxTeam(ActivityTeamDetail.this,
								itemsRelaxOnClick);
						relaxTeam.showAtLocation(v, Gravity.CENTER, 0, 0);
					}
					else {
						UIHelper.ToastMessage(ActivityTeamDetail.this, "对不起，只有队长才能解散球队！");
					}
					break;
				case R.id.tv_mtd_edit:
					if (mTeamDetail == null || mTeamDetail.team == null) {
						UIHelper.ToastMessage(ActivityTeamDetail.this, "当前没有获取到球队信息，请刷新页面！");
					}
					else {
						Intent intent = new Intent(ActivityTeamDetail.this, ActivityTeamEdit.class);
						intent.putExtra("teaminfo", mTeamDetail.team);
						startActivity(intent);
					}
					break;
				case R.id.tv_mtd_second:
					if (mTeamDetail == null || mTeamDetail.members == null) {
						UIHelper.ToastMessage(ActivityTeamDetail.this, "当前没有获取到球队成员信息，请刷新页面！");
					}
					else {
						Intent intent = new Intent(ActivityTeamDetail.this, ActivityTeamSecond.class);
						ArrayList<TeamMemberBean> data = (ArrayList<TeamMemberBean>) mTeamDetail.members;
						intent.putExtra("teamMembers", data);
						intent.putExtra("teamid", teamid);
						startActivity(intent);
					}
					break;
				case R.id.tv_mtd_remove:
					if (mTeamDetail == null || mTeamDetail.members == null) {
						UIHelper.ToastMessage(ActivityTeamDetail.this, "当前没有获取到球队成员信息，请刷新页面！");
					}
					else {
						Intent intent = new Intent(ActivityTeamDetail.this, ActivityTeamRemove.class);
						ArrayList<TeamMemberBean> data = (ArrayList<TeamMemberBean>) mTeamDetail.members;
						intent.putExtra("teamMembers", data);
						intent.putExtra("teamid", teamid);
						startActivity(intent);
					}
					break;
				default:
					break;
			}
		}

	};

	/**
	 * The second user's menu offers only team editing, with the same guard as in the creator's
	 * menu.
	 */
	private View.OnClickListener itemsSecMoreOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			mSecMore.dismiss();
			switch (v.getId()) {
				case R.id.tv_mtd_edit:
					if (mTeamDetail == null || mTeamDetail.team == null) {
						UIHelper.ToastMessage(ActivityTeamDetail.this, "当前没有获取到球队信息，请刷新页面！");
					}
					else {
						Intent intent = new Intent(ActivityTeamDetail.this, ActivityTeamEdit.class);
						intent.putExtra("teaminfo", mTeamDetail.team);
						startActivity(intent);
					}
					break;
				default:
					break;
			}
		}

	};
	/**
	 * Confirming sends a POST with userId and teamId as body parameters; setDialogShow(true) asks
	 * HttpExecuteJson for its dialog, and the reply goes to mRelaxTeamListener.
	 */
	private View.OnClickListener itemsRelaxOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			relaxTeam.dismiss();
			switch (v.getId()) {
				case R.id.ll_rtd_cancel:
					relaxTeam.dismiss();
					break;
				case R.id.ll_rtd_sure:
					try {
						HttpExecuteJson http = new HttpExecuteJson(ActivityTeamDetail.this, mRelaxTeamListener);
						http.setDialogShow(true);
						RequestParams rps = new RequestParams();
						rps.addBodyParameter("userId", AppContext.getInstance()._userId);
						rps.addBodyParameter("teamId", teamid + "");

						http.post(ServiceHelper.RelaxTeam, rps);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}

	};

	/**
	 * On a success code it shows a toast, returns RESULT_OK with the launching Intent and closes
	 * the screen; on any other code, a failure or a cancel it shows a toast and stays.
	 */
	private HttpExecuteJson.httpReturnJson mRelaxTeamListener = new HttpExecuteJson.httpReturnJson() {
		@Override
		public void onSuccess(String result) {
			try {
				Gson gson = new Gson();
				ResultInfo resultInfo = gson.fromJson(result,
						new TypeToken<ResultInfo>() {
						}.getType());
				if (resultInfo != null && resultInfo.code.equals(ServiceHelper.code_sucess)) {
					UIHelper.ToastMessage(ActivityTeamDetail.this, "解散球队成功");
					// RESULT_OK tells the caller the team list has changed.
					setResult(RESULT_OK, ActivityTeamDetail.this.getIntent());
					ActivityTeamDetail.this.finish();
				}
				else {
					UIHelper.ToastMessage(ActivityTeamDetail.this, "解散球队失败，" + resultInfo.message);
				}

			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onFailure(int error, String msg) {
			UIHelper.ToastMessage(ActivityTeamDetail.this, "解散球队失败，" + msg);
		}

		@Override
		public void onCancel() {
			UIHelper.ToastMessage(ActivityTeamDetail.this, "解散球队失败");
		}

	};

	/**
	 * The default-avatar screen gets the team bean, the uploaded-avatar screen gets teamid as a
	 * string, and the article screen gets no extras.
	 */
	private View.OnClickListener itemsModifierAvatorOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			modifierTeamAvator.dismiss();
			switch (v.getId()) {
				case R.id.ll_mta_default:
					Intent intent = new Intent(ActivityTeamDetail.this, ActivitySelectDefaultAvator.class);
					intent.putExtra("team", mTeamDetail.team);
					startActivity(intent);
					break;
				case R.id.ll_mta_already:
					Intent intentAlread = new Intent(ActivityTeamDetail.this, ActivityUploadAlreadyAvator.class);
					intentAlread.putExtra("teamid", teamid + "");
					startActivity(intentAlread);
					break;
				case R.id.ll_mta_article:
					Intent intent2 = new Intent(ActivityTeamDetail.this, ActivityArticleAvator.class);
					startActivity(intent2);
					break;
				case R.id.ll_mta_cancel:
					modifierTeamAvator.dismiss();
					break;
				default:
					break;
			}
		}

	};

	private View.OnClickListener itemSelectPicOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			selectPicWindow.dismiss();
			switch (v.getId()) {
				case R.id.btn_take_photo:

					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					intent.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
					startActivityForResult(intent, PHOTO_GRAPH);

					break;
				case R.id.btn_pick_photo:
					Intent i = new Intent(

							Intent.ACTION_PICK,

							null);
					i.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							IMAGE_UNSPECIFIED);
					startActivityForResult(i, PHOTO_ZOOM);
					break;
				default:
					break;
			}
		}

	};

	/**
	 * Chains capture or pick into crop, and crop into upload. The capture branch runs before the
	 * null-data check because the photo is in temp.jpg and the result may carry no data Intent.
	 * Picked and cropped results need data.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != NONE) {
			if (requestCode == PHOTO_GRAPH) {

				File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture));
			}
			if (data == null) {
				return;
			}
			if (requestCode == PHOTO_ZOOM) {
				startPhotoZoom(data.getData());
			}
			if (requestCode == PHOTO_RESOULT) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					photo = extras.getParcelable("data");
					stream = new ByteArrayOutputStream();
					// Compressing happens on the UI thread, so stream is complete before the
					// upload thread reads it.
					photo.compress(
							Bitmap.CompressFormat.JPEG,
							75,
							stream);
					Thread thread = new Thread(
							new Runnable() {

								@Override
								public void run() {
									uploadFile();
								}
							}
					);
					thread.start();
				}
			}

		}

	}

	/**
	 * Refreshes every time the screen returns, so edits made in child screens show up. On first
	 * launch this makes a second request after the one from InitialView. The result is set to
	 * RESULT_OK on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();


		GetTeamDatas();
		this.setResult(RESULT_OK,
				this.getIntent());

	}

	/**
	 * Asks for a square crop of 226 by 226 pixels. With return-data set to true the bitmap comes
	 * back in the "data" extra, which is what the PHOTO_RESOULT branch reads.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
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
	 * Runs on the worker thread. It writes stream to temp.jpg, overwriting any camera photo there,
	 * and posts that file as "img" with userId and teamId as UTF-8 text parts. The reply text is
	 * passed to mHandler for the UI thread, and the finally block shuts down the connection
	 * manager on every path, including the early return.
	 */
	private void uploadFile() {
		HttpClient httpclient = new DefaultHttpClient();
		try {

			// Building a URL only checks the address; a malformed one throws MalformedURLException
			// into the outer catch.
			new URL(ServiceHelper.ModifierTeamAvator);
			httpclient.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);

			HttpPost httppost = new HttpPost(ServiceHelper.ModifierTeamAvator);




			File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
			// try-with-resources closes fos; closing bos first flushes the buffered bytes into the
			// file.
			try (FileOutputStream fos = new FileOutputStream(file)) {
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				bos.write(stream.toByteArray());
				bos.close();
			}
			catch (Exception e) {
				e.printStackTrace();
				UIHelper.ToastMessage(ActivityTeamDetail.this, "队徽修改失败");
				return;
			}


			MultipartEntity mpEntity = new MultipartEntity();
			ContentBody cbFile = new FileBody(file);
			mpEntity.addPart("img", cbFile);
			ContentBody cbUserId = new StringBody(AppContext.getInstance()._userId, Charset.forName("UTF-8"));
			ContentBody cbTeamId = new StringBody("" + teamid, Charset.forName("UTF-8"));
			mpEntity.addPart("userId", cbUserId);
			mpEntity.addPart("teamId", cbTeamId);
			httppost.setEntity(mpEntity);
			System.out.println(
					"executing request " +
							httppost.getRequestLine()
			);
			HttpResponse response = httpclient.execute(
					httppost);
			HttpEntity resEntity = response.getEntity();
			System.out.println(
					response.getStatusLine()
			);
			if (resEntity != null) {
				String json = EntityUtils.toString(resEntity, "utf-8");

				try {
					Gson gson = new Gson();
					ResultInfo resultInfo = gson.fromJson(json, new TypeToken<ResultInfo>() {
					}.getType());
					if (resultInfo != null && resultInfo.code.equals(ServiceHelper.code_sucess)) {

						// RESULT_OK lets the caller know the crest changed.
						setResult(RESULT_OK,
								this.getIntent());
						Message m = new Message();
						m.obj = "队徽修改成功,请等待审核！";
						m.what = MODIFIER_AVATOR_OK;
						mHandler.sendMessage(m);
					}
					else {
						Message m = new Message();
						m.obj = "队徽修改失败，" + (resultInfo != null ? resultInfo.message : "");
						m.what = MODIFIER_AVATOR_OK;
						mHandler.sendMessage(m);
					}

				}
				catch (Exception ex) {
					ex.printStackTrace();
					UIHelper.ToastMessage(ActivityTeamDetail.this, "队徽修改失败");
				}
			}
			// Consuming the entity releases the response stream before the client shuts down.
			if (resEntity != null) {
				resEntity.consumeContent();
			}
		}
		catch (Exception e) {
			UIHelper.ToastMessage(ActivityTeamDetail.this, "队徽修改失败,请检查网络连接！");
		}
		finally {
			httpclient.getConnectionManager().shutdown();
		}

	}

	/**
	 * Created when the activity is constructed on the UI thread, so handleMessage runs there; both
	 * cases show msg.obj as a toast.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MODIFIER_AVATOR_OK:
					UIHelper.ToastMessage(ActivityTeamDetail.this, msg.obj.toString());
					break;
				case MODIFIER_AVATOR_NO:
					UIHelper.ToastMessage(ActivityTeamDetail.this, msg.obj.toString());
					break;
			}
			super.handleMessage(msg);
		};
	};

}

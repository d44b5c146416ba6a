/*
 * Reads every phone number from the device contacts and gives each name pinyin keys. It sorts the
 * entries and splits them into letter sections for a pinned-header list, where the user ticks
 * contacts that are then posted for the team. onCreate must call readContacts before InitialView,
 * because InitialView builds the sections and the adapter from mContacts only once. The 完成 handler
 * reads tick states straight from mContacts, while the row click handler changes the ContactBean
 * that the adapter returns for the tapped position.
 */
package com.renvaria.youqiuti.ui.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.api.HttpExecuteJson;
import com.renvaria.youqiuti.api.ServiceHelper;
import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.app.UIHelper;
import com.renvaria.youqiuti.bean.ContactBean;
import com.renvaria.youqiuti.bean.ResultInfo;
import com.renvaria.youqiuti.bean.SimpleContact;
import com.renvaria.youqiuti.bean.TeamDetailBean;
import com.renvaria.youqiuti.bean.TeamMemberBean;
import com.renvaria.youqiuti.ui.adapter.ContactAdapter;
import com.renvaria.youqiuti.ui.view.PinnedHeaderListView;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Imports phone contacts into a team (extra "teamdetail"). Contacts already in the team show
 * as added (status 1); a tap toggles the others between not ticked (0) and ticked (2), and 完成
 * posts the ticked ones to ServiceHelper.ImportContact.
 */
public class ActivitySelectContacts extends Activity {

	/**
	 * Status values kept on each ContactBean. A row in state 1 (its phone already belongs to a
	 * team member) is never changed by a tap, because the click handler only swaps 0 and 2.
	 */
	private static final int STATUS_UNTICKED = 0;
	private static final int STATUS_ADDED = 1;
	private static final int STATUS_TICKED = 2;

	private TextView txtTitle;
	private ImageView ivBack;
	private TextView btnThree;
	private EditText mSearch;
	private PinnedHeaderListView mListView;
	private ContactAdapter mAdapter;

	private TeamDetailBean mTeamDetail;
	/**
	 * Filled and sorted once by readContacts, then handed to the adapter. The 完成 handler scans it
	 * for STATUS_TICKED.
	 */
	private ArrayList<ContactBean> mContacts = new ArrayList<ContactBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_contacts);
		AppContext.getInstance().initSystemBar(this);

		// Can be null when the extra is absent; readContacts checks for that before reading the
		// member list.
		mTeamDetail = (TeamDetailBean) getIntent().getSerializableExtra("teamdetail");
		initTitle();
		// Order matters: readContacts fills and sorts mContacts, and InitialView then splits that
		// sorted list into sections.
		readContacts();
		InitialView();
	}

	private void initTitle() {
		txtTitle = (TextView) findViewById(R.id.title_text_nav);
		txtTitle.setText("导入通讯录");
		ivBack = (ImageView) findViewById(R.id.title_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnThree = (TextView) findViewById(R.id.threebtn);
		btnThree.setText("完成");
		btnThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps only ticked contacts, so added members (status 1) and unticked ones are
				// never sent.
				List<SimpleContact> users = new ArrayList<SimpleContact>();
				for (ContactBean cb : mContacts) {
					if (cb.getCheckStatus() == STATUS_TICKED) {
						SimpleContact sc = new SimpleContact();
						sc.nickName = cb.getName();
						sc.phone = cb.getPhone();
						users.add(sc);
					}
				}
				// With nothing ticked the page shows a toast and sends no request.
				if (users.size() == 0) {
					UIHelper.ToastMessage(ActivitySelectContacts.this, "没有选择联系人");
					return;
				}
				try {
					HttpExecuteJson http = new HttpExecuteJson(ActivitySelectContacts.this, mImportListener);
					http.setDialogShow(true);
					RequestParams rps = new RequestParams();
					// teamId goes as text, and users is a Gson JSON array built from each
					// SimpleContact's nickName and phone.
					rps.addBodyParameter("teamId", "" + mTeamDetail.team.id);
					rps.addBodyParameter("userId", AppContext.getInstance()._userId);
					rps.addBodyParameter("users", new Gson().toJson(users));
					http.post(ServiceHelper.ImportContact, rps);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds the section index in one pass over the sorted list and wires the click and search
	 * handlers. Equal first letters are adjacent after the sort, so each letter enters sections
	 * once. Example: sorted first letters A, A, B, # give sections [A, B, #], positions [0, 2, 3],
	 * and a map holding two contacts under A and one each under B and #.
	 */
	private void InitialView() {
		// Sections in the order of the sorted list, each starting at its first row.
		List<String> sections = new ArrayList<String>();
		Map<String, List<ContactBean>> map = new HashMap<String, List<ContactBean>>();
		List<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < mContacts.size(); i++) {
			ContactBean cb = mContacts.get(i);
			if (!map.containsKey(cb.getFirstPY())) {
				sections.add(cb.getFirstPY());
				positions.add(i);
				map.put(cb.getFirstPY(), new ArrayList<ContactBean>());
			}
			map.get(cb.getFirstPY()).add(cb);
		}
		mAdapter = new ContactAdapter(this, mContacts, map, sections, positions);

		mListView = (PinnedHeaderListView) findViewById(R.id.lv_contacts);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mAdapter);
		// The header is inflated with the list as parent only for its layout params and is not
		// attached (false); PinnedHeaderListView measures, places and draws it itself.
		mListView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.contact_pinned_header, mListView, false));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactBean cb = mAdapter.getItem(position);
				// Only 0 and 2 swap, and a row in state 1 keeps its state. notifyDataSetChanged
				// makes the list redraw the rows with the new status.
				if (cb.getCheckStatus() == STATUS_UNTICKED)
					cb.setCheckStatus(STATUS_TICKED);
				else if (cb.getCheckStatus() == STATUS_TICKED)
					cb.setCheckStatus(STATUS_UNTICKED);
				mAdapter.notifyDataSetChanged();
			}
		});

		mSearch = (EditText) findViewById(R.id.et_contact_search);
		mSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit filters with the whole current text, including the empty text after
				// everything is deleted.
				mAdapter.getFilter().filter(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Loads name and number of every phone contact, with their pinyin, sorted by first letter
	 * ("#" last).
	 */
	private void readContacts() {
		// Phones of current members. A contact starts as STATUS_ADDED only when its cleaned number
		// equals one of these strings exactly.
		Set<String> memberPhones = new HashSet<String>();
		if (mTeamDetail != null && mTeamDetail.members != null) {
			for (TeamMemberBean m : mTeamDetail.members)
				memberPhones.add(m.phone);
		}

		// Pinyin comes out upper case with no tone digits and with ü written as v, so initials can
		// be checked against [A-Z].
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		// The query returns one row per phone number, so a contact with two numbers appears twice.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				String phone = cursor.getString(1);
				// Rows without a number are skipped, and a nameless row uses its number as its
				// name.
				if (phone == null)
					continue;
				phone = phone.replace(" ", "").replace("-", "");
				if (name == null)
					name = phone;

				StringBuilder allFrist = new StringBuilder();
				StringBuilder all = new StringBuilder();
				// A Chinese character adds its first reading's initial to allFrist and the whole
				// reading to all; any other character adds itself upper-cased to both. Example: 张三
				// gives ZS and ZHANGSAN, and Tom gives TOM and TOM. Only the first reading of a
				// character with several readings is used.
				for (char c : name.toCharArray()) {
					String[] py = null;
					try {
						py = PinyinHelper.toHanyuPinyinStringArray(c, format);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (py != null && py.length > 0) {
						allFrist.append(py[0].charAt(0));
						all.append(py[0]);
					} else {
						allFrist.append(Character.toUpperCase(c));
						all.append(Character.toUpperCase(c));
					}
				}
				// An empty name yields #, and any first character outside A-Z, such as a digit or
				// a plus sign from a number used as the name, also becomes # below.
				String first = allFrist.length() > 0 ? allFrist.substring(0, 1) : "#";
				ContactBean cb = new ContactBean();
				cb.setName(name);
				cb.setPhone(phone);
				cb.setAllFristPY(allFrist.toString());
				cb.setAllPY(all.toString());
				cb.setFirstPY(first.matches("[A-Z]") ? first : "#");
				cb.setCheckStatus(memberPhones.contains(phone) ? STATUS_ADDED : STATUS_UNTICKED);
				mContacts.add(cb);
			}
			cursor.close();
		}
		// Entries under # sort after all lettered ones; the rest compare by full pinyin, e.g. LI
		// before LIU before WANG. Because the first letter is also the first character of allPY,
		// this keeps each letter's entries together.
		Collections.sort(mContacts, new Comparator<ContactBean>() {
			@Override
			public int compare(ContactBean a, ContactBean b) {
				boolean aSharp = a.getFirstPY().equals("#");
				boolean bSharp = b.getFirstPY().equals("#");
				if (aSharp != bSharp)
					return aSharp ? 1 : -1;
				return a.getAllPY().compareTo(b.getAllPY());
			}
		});
	}

	/**
	 * The server message is shown as a toast either way, and the page closes only when code equals
	 * code_sucess. A parse error is only printed, and the page stays open.
	 */
	private HttpExecuteJson.httpReturnJson mImportListener = new HttpExecuteJson.httpReturnJson() {

		@Override
		public void onSuccess(String result) {
			try {
				ResultInfo resultInfo = new Gson().fromJson(result, new TypeToken<ResultInfo>() {}.getType());
				UIHelper.ToastMessage(ActivitySelectContacts.this, resultInfo.message);
				if (resultInfo.code.equals(ServiceHelper.code_sucess))
					finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int error, String msg) {
			// Failure and cancel only show a toast, and the ticks stay so the user can retry.
			UIHelper.ToastMessage(ActivitySelectContacts.this, "导入失败，" + msg);
		}

		@Override
		public void onCancel() {
			UIHelper.ToastMessage(ActivitySelectContacts.this, "导入失败");
		}
	};
}

/*
 * Backs a contact picker list in which contacts are grouped under letter headers. The list
 * supports a pinned header while scrolling and a text filter. Rows are read through three parallel
 * structures: mSections holds the header strings in order, mPositions holds the first row index of
 * each section, and mMap holds the contacts for each section. Every row index is turned into a
 * section plus an offset by binary search over mPositions. The filter matches each contact's
 * pinyin, phone or name against the typed text and replaces mContacts. JustData then rebuilds all
 * three structures, so the counts and the grouping stay consistent after each filter.
 */
package com.renvaria.youqiuti.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.bean.ContactBean;
import com.renvaria.youqiuti.ui.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactAdapter extends BaseAdapter implements SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener, Filterable{

	/**
	 * Maps each section string to its contacts in row order. A row's contact is found by looking
	 * up its section here and taking the entry at the row's offset into that section.
	 */
	private Map<String, List<ContactBean>> mMap;
	private List<ContactBean> mContacts;
	private List<String> mSections;
	/**
	 * Sorted ascending and one entry per section. Section lookup binary-searches this list, so the
	 * order is required.
	 */
	private List<Integer> mPositions;
	private List<ContactBean> mAllContacts;
	private LayoutInflater inflater;
	private static final String FORMAT = "^[a-z,A-Z].*$";

	/**
	 * The map, sections and positions passed in must already describe contacts. Until the first
	 * filter, getView reads them as given.
	 */
	public ContactAdapter(Context context, List<ContactBean> contacts, Map<String, List<ContactBean>> map, List<String> sections,
			List<Integer> positions) {
		inflater = LayoutInflater.from(context);
		this.mContacts = contacts;
		this.mMap = map;
		this.mSections = sections;
		this.mPositions = positions;
		// Unfiltered source kept for later filters. mContacts is replaced by each filter result,
		// but this field is never replaced.
		this.mAllContacts=contacts;
	}

	@Override
	public int getCount() {
		return mContacts.size();
	}

	@Override
	public ContactBean getItem(int position) {
		// With section starts [0,1,3], row 4 falls in section 2 at offset 4-3=1, so it is the
		// second contact of that section.
		int section = getSectionForPosition(position);
		return (mMap.get(mSections.get(section))).get(position
				- getPositionForSection(section));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_contact_item, null);
		}
		TextView group = (TextView) convertView.findViewById(R.id.group_title);
		TextView name = (TextView) convertView.findViewById(R.id.column_title);
		ImageView select=(ImageView)convertView.findViewById(R.id.column_select);
		TextView phone=(TextView)convertView.findViewById(R.id.column_phone);
		TextView add=(TextView)convertView.findViewById(R.id.column_r);
		// Only the first row of a section shows the group title. Other rows hide it, so the inline
		// header does not repeat.
		if (getPositionForSection(section) == position) {
			group.setVisibility(View.VISIBLE);
			group.setText(mSections.get(section));
		} else {
			group.setVisibility(View.GONE);
		}
		ContactBean item=mMap.get(mSections.get(section)).get(position
				- getPositionForSection(section));
		name.setText(item.getName());
		phone.setText(item.getPhone());
		// Convert views are recycled, and status 3 hides the icon. Its visibility is therefore
		// reset on every bind before the branches run.
		select.setVisibility(View.VISIBLE);
		// Status 0 means not added and 1 means added. Status 3 is the "no contacts found"
		// placeholder from the filter, which gets no icon and an empty label. Any other value
		// shows the select icon with the not-added label.
		if(item.getCheckStatus()==0)
		{
			select.setImageResource(R.drawable.phone_no_select);
			add.setText("[未添加]");
		}
		else if(item.getCheckStatus()==1)
		{
			select.setImageResource(R.drawable.phone_selected);
			add.setText("[已添加]");
		}
		else if(item.getCheckStatus()==3)
		{
			select.setVisibility(View.GONE);
			add.setText("");
		}
		else {
			select.setImageResource(R.drawable.phone_select);
			add.setText("[未添加]");
		}
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This takes effect only when this adapter is registered as the list's scroll listener. It
		// lets the list reposition and retitle its pinned header on every scroll.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}
	
	@Override
	public int getPinnedHeaderState(int position) {
		int realPosition = position;
		// Out-of-range rows return 0 rather than one of the named states.
		if (realPosition < 0
				|| (position >= getCount())) {
			return 0;
		}
		int section = getSectionForPosition(realPosition);
		// In the last section there is no next section, so this is -1 and the header stays visible.
		int nextSectionPosition = getPositionForSection(section + 1);
		// Last item of a section: the header is pushed up by the next one
		if (nextSectionPosition != -1
				&& realPosition == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int section = getSectionForPosition(position);
		// The header text comes from the section of the first visible row.
		String title = (String) getSections()[section];
		((TextView) header.findViewById(R.id.group_title)).setText(title);
	}
	
	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= mPositions.size()) {
			return -1;
		}
		return mPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {
			return -1;
		}

		// A miss returns -(insertion point)-1. Subtracting 2 after negating gives the section
		// whose start is just before the row: with starts [0,1,3], row 2 gives -3, which becomes
		// 1.
		int index = Arrays.binarySearch(mPositions.toArray(), position);
		return index >= 0 ? index : -index - 2;
	}

	@Override
	public Filter getFilter() {
		Filter filter=new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence charSequence) {	
				// Only the typed text is upper-cased before indexOf. Contact fields are compared
				// as stored, so lower-case letters in them will not match.
				String filterString=charSequence.toString().toUpperCase();;
	            //记住，一定要将实例化对象放在方法内部   
	            FilterResults results=new FilterResults();  
	            List<ContactBean> contactList=new ArrayList<ContactBean>();   
	            List<ContactBean> mOriginalValues = mAllContacts;    
	            if(mOriginalValues!=null&&mOriginalValues.size()!=0)
	            {
	            	if (TextUtils.isEmpty(charSequence)) {       	
	            		// An empty query reuses the full list object itself, so JustData regroups
	            		// every contact.
	            		contactList = (ArrayList<ContactBean>) mAllContacts;
	            	} else {    
	            		for (ContactBean cb : mOriginalValues) {
	            			// Any of the four fields containing the query as a substring keeps the
	            			// contact. A contact is added only once, even when several fields
	            			// match.
	            			if(cb.getAllFristPY().indexOf(filterString)>-1
	            				||cb.getAllPY().indexOf(filterString)>-1
	            				||cb.getPhone().indexOf(filterString)>-1
	            				||cb.getName().indexOf(filterString)>-1
	            				)
	            				contactList.add(cb);
	               
	            		}                                 
	            	}          
	            }
	            // When nothing matches, a single placeholder row is added under "#" so that the
	            // list shows a message instead of going blank. Its status 3 hides the select icon
	            // in getView.
	            if(contactList==null||contactList.size()==0){
	            	ContactBean cb=new ContactBean();
	            	cb.setAllFristPY("#");
	            	cb.setFirstPY("#");
	            	cb.setName("没有找到任何联系人");
	            	cb.setCheckStatus(3);
	            	cb.setPhone("");
	            	contactList.add(cb);
	            }
	            results.values=contactList;    
	            results.count=contactList.size();    
	            return results;
			}
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
	           // The filter result becomes the displayed list, and getCount follows its size from
	           // now on.
	           mContacts = (ArrayList<ContactBean>)filterResults.values;    
	           if (filterResults.count > 0)
	           {
	        	   // Must run before the redraw, because getView and getItem read the sections,
	        	   // positions and map, which would otherwise still describe the old list.
	        	   JustData();
		           //通知数据已经改变   
		           notifyDataSetChanged();	 
	           } 
	           else
	           {
	           	notifyDataSetInvalidated(); 
	           }
			}
		};
		
		return filter;
	}
	/**
	 * Regroups mContacts by getFirstPY. Values starting with a letter form their own section, and
	 * all others go under "#".
	 */
	private void JustData(){
		// Fresh objects are used here, so the lists and map passed to the constructor are no
		// longer read after the first filter.
		mSections = new ArrayList<String>();
		mMap = new HashMap<String, List<ContactBean>>();
		mPositions = new ArrayList<Integer>();
		
	    // Within a section, contacts keep their order in mContacts. Only the sections themselves
	    // are sorted.
	    for(ContactBean model : mContacts){
	        String firstName = model.getFirstPY();
	         //判断是否以a~z或A~Z开头
	        if(firstName.matches(FORMAT)){
	            //判断是否已有该分组
	            if(mSections.contains(firstName)){
	                mMap.get(firstName).add(model);
	            }else{
	                mSections.add(firstName);//没有，就添加该键
	                List<ContactBean> ms = new ArrayList<ContactBean>();
	                ms.add(model);
	                mMap.put(firstName, ms);
	            }
	        }else{
	            if(mSections.contains("#")){
	                mMap.get("#").add(model);
	            }else{
	                mSections.add("#");
	                List<ContactBean> ms = new ArrayList<ContactBean>();
	                ms.add(model);
	                mMap.put("#", ms);
	            }
	        }
	    }
	    //排序
	    Collections.sort(mSections);
	    // Sections are sorted in natural String order before offsets are computed. "#" therefore
	    // comes before any letter, and upper-case letters come before lower-case ones.
	    int position = 0;
	    
	    for(int i=0;i<mSections.size();i++){
	        mPositions.add(Integer.valueOf(position));//每一组开始的位置
	        // Each start index is the sum of the earlier section sizes. For example, sizes #:1,
	        // A:2 and B:3 give [0,1,3]. Rows therefore follow section order, not the order of
	        // mContacts.
	        position += mMap.get(mSections.get(i)).size();
	    }
	}
}

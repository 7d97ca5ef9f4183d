/*
 * Shows notice groups in an expandable list: each group row shows the title and date of its
 * group's first notice, and each child row renders one notice's content as HTML in a WebView. The
 * library calls the create methods to inflate rows and the bind methods to fill them. Group rows
 * read item 0, so every group needs at least one item. Timestamps are taken as seconds and shown
 * as a two-digit year, month and day.
 */
package com.valvotra.notice_library;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valvotra.R;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.Calendar;
import java.util.List;

public class NoticeListAdapter extends ExpandableRecyclerViewAdapter<NoticeListAdapter.TitleViewHolder, NoticeListAdapter.BodyViewHolder> {
	
	Context context;
	
	public NoticeListAdapter(Context context, List<? extends ExpandableGroup> groups) {
		super(groups);
		this.context = context;
	}
	
	@Override
	public TitleViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.listitem_n_title, parent, false);
		return new TitleViewHolder(view);
	}
	
	@Override
	public BodyViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.listitem_n_body, parent, false);
		return new BodyViewHolder(view);
	}
	
	@Override
	public void onBindChildViewHolder(BodyViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
		// Casts to NoticeGroup, so every group given to the constructor must be a NoticeGroup or
		// binding throws ClassCastException.
		final NoticeObject artist = ((NoticeGroup) group).getItems().get(childIndex);
		holder.setNoticeBody(artist.getNoticeContent());
	}
	
	@Override
	public void onBindGroupViewHolder(TitleViewHolder holder, int flatPosition, ExpandableGroup group) {
		final NoticeObject artist = ((NoticeGroup) group).getItems().get(0);
		holder.setNoticeTitle(artist.getNoticeTitle());
		holder.setNoticeDate(getNoticeDate(artist.getNoticeTS()));
	}
	
	private String getNoticeDate(Number tsStr) {
		Calendar calendar = Calendar.getInstance();
		// Multiplies by 1000 because the stored value is in seconds; for example, 1600000000
		// becomes 1600000000000 milliseconds.
		calendar.setTimeInMillis(tsStr.longValue() * 1000);
		
		// substring(2) drops the first two digits of the year, so 2024 gives "24". Month and day
		// are not zero-padded, so March 5 formats as "24.3.5".
		String yearStr = String.valueOf(calendar.get(Calendar.YEAR)).substring(2);
		// Calendar months start at 0, so 1 is added to get 1 to 12.
		int monthInt = calendar.get(Calendar.MONTH) + 1;
		String monthStr = String.valueOf(monthInt);
		int dayInt = calendar.get(Calendar.DAY_OF_MONTH);
		String dayStr = String.valueOf(dayInt);
		
		return yearStr + "." + monthStr + "." + dayStr;
	}
	
	public class TitleViewHolder extends GroupViewHolder {
		
		private TextView ln_title_tv;
		private TextView ln_date_tv;
		
		public TitleViewHolder(View itemView) {
			super(itemView);
			ln_title_tv = itemView.findViewById(R.id.ln_title_tv);
			ln_date_tv = itemView.findViewById(R.id.ln_date_tv);
		}
		
		public void setNoticeTitle(String title) {
			ln_title_tv.setText(title);
		}
		
		public void setNoticeDate(String date) {
			ln_date_tv.setText(date);
		}
		
	}
	
	public class BodyViewHolder extends ChildViewHolder {
		
		private WebView ln_webview;
		
		public BodyViewHolder(View itemView) {
			super(itemView);
			ln_webview = itemView.findViewById(R.id.ln_webview);
		}
		
		public void setNoticeBody(String body) {
			// getBytes uses the platform default charset, so the bytes passed to the WebView
			// depend on that charset.
			byte[] bodyBA = body.getBytes();
			// Base64 encoding lets loadData take the HTML as raw bytes, so characters such as '#'
			// or '%' in the body need no URL escaping.
			String base64String = Base64.encodeToString(bodyBA, Base64.NO_PADDING);
			
			ln_webview.loadData(base64String, "text/html", "base64");
		}
		
	}
	
}

/*
 * Holds one notice's title, content, timestamp, a boolean flag, type and update timestamp, and
 * implements Parcelable so the object can be sent between Android components. CREATOR rebuilds
 * instances through the protected Parcel constructor, which reads back what writeToParcel wrote.
 * The boolean travels as a single byte, and the two Number fields travel as tagged values so they
 * may be null.
 */
package com.valvotra.notice_library;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticeObject implements Parcelable {
	private String noticeTitle;
	private String noticeContent;
	private Number noticeTS;
	private boolean noticeUse;
	private String noticeType;
	private Number updateTS;
	
	/**
	 * Reads must keep the order used in writeToParcel.
	 */
	protected NoticeObject(Parcel in) {
		noticeTitle = in.readString();
		noticeContent = in.readString();
		// readValue paired with writeValue keeps the boxed numeric type and allows null, which a
		// plain readLong would not.
		noticeTS = (Number) in.readValue(Number.class.getClassLoader());
		// Any nonzero byte reads back as true; writeToParcel only writes 1 or 0.
		noticeUse = in.readByte() != 0;
		noticeType = in.readString();
		updateTS = (Number) in.readValue(Number.class.getClassLoader());
	}
	
	public NoticeObject() {
	}
	
	/**
	 * updateTS is not taken here and stays null until setUpdateTS is called.
	 */
	public NoticeObject(String noticeTitle, String noticeContent, Number noticeTS, boolean noticeUse, String noticeType) {
		this.noticeTitle = noticeTitle;
		this.noticeContent = noticeContent;
		this.noticeTS = noticeTS;
		this.noticeUse = noticeUse;
		this.noticeType = noticeType;
	}
	
	public String getNoticeContent() {
		return noticeContent;
	}
	
	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}
	
	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}
	
	/**
	 * Any field added here must be read back in the same order in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(noticeTitle);
		dest.writeString(noticeContent);
		dest.writeValue(noticeTS);
		dest.writeByte((byte) (noticeUse ? 1 : 0));
		dest.writeString(noticeType);
		dest.writeValue(updateTS);
	}
	
	public static final Creator<NoticeObject> CREATOR = new Creator<NoticeObject>() {
		@Override
		public NoticeObject createFromParcel(Parcel in) {
			return new NoticeObject(in);
		}
		
		@Override
		public NoticeObject[] newArray(int size) {
			// Returns an array of nulls for the framework to fill when it reads back arrays of
			// notices.
			return new NoticeObject[size];
		}
	};
	
	public String getNoticeTitle() {
		return noticeTitle;
	}
	
	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}
	
	public Number getNoticeTS() {
		return noticeTS;
	}
	
	public void setNoticeTS(Number noticeTS) {
		this.noticeTS = noticeTS;
	}
	
	public boolean isNoticeUse() {
		return noticeUse;
	}
	
	public void setNoticeUse(boolean noticeUse) {
		this.noticeUse = noticeUse;
	}
	
	public String getNoticeType() {
		return noticeType;
	}
	
	public void setNoticeType(String noticeType) {
		this.noticeType = noticeType;
	}
	
	public Number getUpdateTS() {
		return updateTS;
	}
	
	public void setUpdateTS(Number updateTS) {
		this.updateTS = updateTS;
	}
	
}

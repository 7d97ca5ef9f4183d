/*
 * Wraps a titled list of notice objects as one expandable group for the notice list adapter.
 */
package com.valvotra.notice_library;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class NoticeGroup extends ExpandableGroup<NoticeObject> {
	
	public NoticeGroup(String title, List<NoticeObject> items) {
		super(title, items);
	}
	
}

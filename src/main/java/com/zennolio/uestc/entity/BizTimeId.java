/*
 * Wraps a list of TempId values; the list is stored and returned by reference, not copied.
 */
package com.zennolio.uestc.entity;

import java.util.List;

public class BizTimeId  {

	private List<TempId> ids;

	public List<TempId> getIds() {
		return ids;
	}

	public void setIds(List<TempId> ids) {
		this.ids = ids;
	}

	@Override
	public String toString() {
		return "BizTimeId [ids=" + ids + "]";
	}
	
	
}

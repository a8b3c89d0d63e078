package com.obbemex.passwalletfree;

import com.obbemex.model.DBObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the main list: the localized title shown in the header, the fixed English type key
 * ("Web Logins", "Credit Cards", ...) the list dispatches on, and the group's records.
 */
public class Category {

	String name;
	String type;
	List<DBObject> items = new ArrayList<DBObject>();

	public Category() {
	}

	public List<DBObject> getItems() {
		return items;
	}

	public void setItems(List<DBObject> items) {
		this.items = items;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}

// Replacement for the UITableView library's ViewItem: a row given as a ready view.
package br.com.dina.ui.model;

import android.view.View;

public class ViewItem {
	private final View view;

	public ViewItem(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}

/*
 * Turns a toolbar view into a two-state bar that swaps a title for a text field and reports typed
 * queries. The static factory builds the instance and then wires listeners on views found inside
 * the given root. The root view's selected flag holds whether search mode is on: isSearchMode
 * reads it, and clicks on the search icon or the title toggle it. Each text edit goes to the
 * QueryListener unless it repeats the last non-empty query, and home clicks are passed to the
 * activity's back handling.
 */
package com.valdevo.kubattery.function.save.whitelist.search;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valdevo.kubattery.R;

public class SearchBar implements View.OnClickListener {
	private View rootView;

	private QueryListener listener;
	private TextView title;
	private EditText searchText;
	private FragmentActivity activity;
	/**
	 * Last text sent to the listener, kept so that the same non-empty text arriving again is not
	 * reported twice.
	 */
	private String lastQuery;

	private SearchBar(FragmentActivity activity, View rootView) {
		this.activity = activity;
		this.rootView = rootView;
	}

	private View findView(@IdRes int id) {
		return rootView.findViewById(id);
	}

	/**
	 * The title, search field, home and search ids must already exist in rootView, because
	 * bindListener looks them up, casts them and attaches listeners at once.
	 */
	public static SearchBar create(FragmentActivity activity, View rootView,
								   QueryListener listener) {
		SearchBar searchBar = new SearchBar(activity, rootView);
		searchBar.bindListener(listener);
		return searchBar;
	}

	private void bindListener(QueryListener listener) {
		this.listener = listener;
		this.title = (TextView) findView(android.R.id.title);
		this.searchText = (EditText) findView(R.id.search_src_text);
		findView(android.R.id.home).setOnClickListener(this);
		findView(R.id.search).setOnClickListener(this);
		title.setOnClickListener(this);
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (SearchBar.this.listener != null) {
					String queryString = s != null ? s.toString() : null;
					// Example: with lastQuery "ab", new text "ab" is skipped, while new text "abc"
					// is reported. Empty text always passes, so clearing the field reports an
					// empty query even if it was already empty.
					if (TextUtils.isEmpty(lastQuery) || TextUtils.isEmpty(queryString) ||
							!lastQuery.equals(queryString)) {
						lastQuery = queryString;
						SearchBar.this.listener.onQueryChanged(queryString);
					}
				}
			}
		});
	}

	/**
	 * Both branches end by updating the selected flag and clearing the field. Clearing fires
	 * afterTextChanged, so every mode switch reports an empty query to the listener.
	 */
	private void setSearchMode(boolean enabled) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context
				.INPUT_METHOD_SERVICE);
		if (enabled) {
			title.setVisibility(View.GONE);
			searchText.setVisibility(View.VISIBLE);
			searchText.requestFocus();
			imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			searchText.clearFocus();
			searchText.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
			// After clearFocus no view may hold focus, and without a focused view there is no
			// window token to hide the keyboard with.
			if (activity.getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager
						.HIDE_NOT_ALWAYS);
			}
		}
		rootView.setSelected(enabled);
		searchText.setText("");
	}

	public boolean isSearchMode() {
		return rootView.isSelected();
	}

	public void collapse() {
		setSearchMode(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search:
			case android.R.id.title:
				// The title and the search icon both toggle the mode, and the root's selected flag
				// serves as the current state.
				setSearchMode(!rootView.isSelected());
				break;
			case android.R.id.home:
				activity.onBackPressed();
				break;
		}
	}

	public interface QueryListener {
		void onQueryChanged(String query);
	}
}

/*
 * Provides a search bar over the home comic list. Each text change stores the current text as the
 * keyword and starts a new AsyntaskSearch with the activity and the full list. Cancel hides the
 * bar, restores the adapter to the full list, hides the soft keyboard and asks HomeActivity to
 * hide the search view.
 */
package com.welbeno.manga.bookstore.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welbeno.manga.bookstore.R;
import com.welbeno.manga.bookstore.activity.HomeActivity;
import com.welbeno.manga.bookstore.adapter.ComicHomeAdapter;
import com.welbeno.manga.bookstore.asyntask.AsyntaskSearch;
import com.welbeno.manga.bookstore.model.Comic;

import java.util.ArrayList;

public class SearchView extends LinearLayout implements
		android.view.View.OnClickListener {

	/**
	 * Starts empty and is updated on text changes, on non-Enter key events and on cancel.
	 */
	String mKeyword = "";
	HomeActivity activity;

	EditText mTxtSearch;
	ImageButton mBtnCancel;
	ImageButton mBtnSearch;
	ArrayList<Comic> list;
	ArrayList<Comic> rawList;
	ComicHomeAdapter adapter;
	AsyntaskSearch asyntaskSearch;

	public SearchView(HomeActivity activity, ArrayList<Comic> list,
			ComicHomeAdapter adapter) {
		super(activity);
		this.activity = activity;
		this.list = list;
		this.adapter = adapter;
		LayoutInflater.from(activity).inflate(R.layout.view_search, this, true);

		mTxtSearch = (EditText) findViewById(R.id.txt_search);
		mBtnCancel = (ImageButton) findViewById(R.id.btn_cancel);
		mBtnSearch = (ImageButton) findViewById(R.id.btn_search);

		initListeners();

	}

	private void initListeners() {
		mTxtSearch.addTextChangedListener(createTxtSearchTextChangedListener());
		mTxtSearch.setOnKeyListener(createTxtSearchOnKeyListener());
		mBtnSearch.setOnClickListener(createBtnSearchOnClickListener());
		mBtnCancel.setOnClickListener(createBtnCancelOnClickListener());
	}

	private TextWatcher createTxtSearchTextChangedListener() {
		return new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mKeyword = mTxtSearch.getText().toString();
				// A new task object is created each time because an AsyncTask can be executed only
				// once. Clearing the field also triggers a search.
				asyntaskSearch = new AsyntaskSearch(activity, list);
				asyntaskSearch.execute(mKeyword);
			}
		};
	}

	private OnKeyListener createTxtSearchOnKeyListener() {
		return new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter is consumed; other keys only refresh the keyword
				boolean isEnterKey = false;
				// onKey sees both the down and up events, and returning true for each keeps Enter
				// from reaching the field's default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					isEnterKey = true;
				} else {
					mKeyword = mTxtSearch.getText().toString();
				}
				return isEnterKey;
			}
		};
	}

	private OnClickListener createBtnCancelOnClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchView.this.setVisibility(View.GONE);
				// Restores the list given at construction, replacing whatever a search displayed.
				adapter.setList(list);
				adapter.notifyDataSetChanged();

				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Flag 0 puts no restriction on the hide, so the keyboard closes however it was
				// opened.
				imm.hideSoftInputFromWindow(mTxtSearch.getWindowToken(), 0);

				activity.hideSearchView();

				mKeyword = mTxtSearch.getText().toString();
			}
		};
	}

	private OnClickListener createBtnSearchOnClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		};
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Replaces the adapter that cancel updates. rawList is stored, but list, which cancel
	 * restores, is left unchanged.
	 */
	public void setAdapter(ArrayList<Comic> rawList, ComicHomeAdapter adapter) {
		this.rawList = rawList;
		this.adapter = adapter;
	}

}

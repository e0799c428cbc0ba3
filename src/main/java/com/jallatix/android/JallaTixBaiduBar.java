/*
 * Builds a one-row search bar: an icon button, a stretching single-line text field, and a clear
 * button that shows only while the field holds text. Icons load from the app's assets and fall
 * back to platform drawables when an asset cannot be opened. The three inner listeners all act on
 * this bar's own fields, so typing, pressing Enter and tapping clear work on the same text field.
 * Pressing Enter passes the typed text to JallaTixActivity in an Intent.
 */
package com.jallatix.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.IOException;

public final class JallaTixBaiduBar extends LinearLayout {
	/**
	 * Kept so onStartBaiduSearch can start the activity from the same context the bar was built
	 * with.
	 */
	private final Context context;
	
	private final ImageButton baiduButton;
	private final EditText inputField;
	private final InputTextWatcher textWatcher;
	private final SearchKeyListener keyListener;
	
	private final ImageButton clearButton;
	private final ClearClickListener clearListener;

	/**
	 * Creates a new {@code JallaTixBaiduBar} instance.
	 * 
	 * @param context the application's context
	 */
	public JallaTixBaiduBar(Context context) {
		// Used when the bar is built in code: white background and 20-pixel outer margins on both
		// buttons, unlike the XML constructor below.
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		this.context = context;
		setBackgroundColor(Color.WHITE);
		
		baiduButton = new ImageButton(context);
		try {
			baiduButton.setScaleType(ImageButton.ScaleType.CENTER_INSIDE);
			// If opening the asset throws IOException, the catch clears the background and shows
			// the platform search icon as the image instead.
			baiduButton.setBackgroundDrawable(Drawable.createFromStream(context.getAssets().open("jallatix/baidu.png"), null));
		} catch (IOException e1) {
			baiduButton.setBackgroundDrawable(null);
			baiduButton.setImageResource(android.R.drawable.ic_search_category_default);
		}
		LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels: 20 on the icon's left here and 20 on the clear button's right
		// below, keeping both off the bar's edges.
		buttonLayout.setMargins(20, 0, 0, 0);
		buttonLayout.gravity = Gravity.CENTER_VERTICAL;
		baiduButton.setLayoutParams(buttonLayout);
		addView(baiduButton);
		
		inputField = new EditText(context);
		LinearLayout.LayoutParams editLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Weight 1 gives the field all width left after the two wrap_content buttons, so the clear
		// button stays at the right end.
		editLayout.weight = 1;
		// Removing the field's own frame lets it blend into the bar's background.
		inputField.setBackgroundDrawable(null);
		inputField.setLayoutParams(editLayout);
		inputField.setSingleLine(true);
		inputField.setHint("百度一下");
		addView(inputField);
		textWatcher = new InputTextWatcher();
		inputField.addTextChangedListener(textWatcher);
		keyListener = new SearchKeyListener();
		inputField.setOnKeyListener(keyListener);
		
		clearButton = new ImageButton(context);
		try {
			clearButton.setScaleType(ImageButton.ScaleType.CENTER_INSIDE);
			clearButton.setBackgroundDrawable(Drawable.createFromStream(context.getAssets().open("jallatix/clear.png"), null));
		} catch (IOException e1) {
			clearButton.setBackgroundDrawable(null);
			clearButton.setImageResource(android.R.drawable.ic_delete);
		}
		LinearLayout.LayoutParams clearLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		clearLayout.setMargins(0, 0, 20, 0);
		clearLayout.gravity = Gravity.CENTER_VERTICAL;
		clearButton.setLayoutParams(clearLayout);
		// Starts hidden because the field starts empty and the watcher only reacts to later edits.
		clearButton.setVisibility(View.GONE);
		clearListener = new ClearClickListener();
		clearButton.setOnClickListener(clearListener);
		addView(clearButton);
	}

	/**
	 * Creates a new {@code JallaTixBaiduBar} instance.
	 * 
	 * @param context the application's context
	 * @param attrs a group of attributes.
	 */
	public JallaTixBaiduBar(Context context, AttributeSet attrs) {
		// Used when inflated from XML: same children and listeners, but the bar takes the platform
		// edit_text frame, the buttons get no margins, and the field fills the bar's height.
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		this.context = context;
		setBackgroundResource(android.R.drawable.edit_text);
		
		baiduButton = new ImageButton(context);
		try {
			baiduButton.setScaleType(ImageButton.ScaleType.CENTER_INSIDE);
			baiduButton.setBackgroundDrawable(Drawable.createFromStream(context.getAssets().open("jallatix/baidu.png"), null));
		} catch (IOException e1) {
			baiduButton.setBackgroundDrawable(null);
			baiduButton.setImageResource(android.R.drawable.ic_search_category_default);
		}
		LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonLayout.gravity = Gravity.CENTER_VERTICAL;
		baiduButton.setLayoutParams(buttonLayout);
		addView(baiduButton);
		
		inputField = new EditText(context);
		LinearLayout.LayoutParams editLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		editLayout.weight = 1;
		inputField.setBackgroundDrawable(null);
		inputField.setLayoutParams(editLayout);
		inputField.setSingleLine(true);
		inputField.setHint("百度一下");
		addView(inputField);
		textWatcher = new InputTextWatcher();
		inputField.addTextChangedListener(textWatcher);
		keyListener = new SearchKeyListener();
		inputField.setOnKeyListener(keyListener);
		
		clearButton = new ImageButton(context);
		try {
			clearButton.setScaleType(ImageButton.ScaleType.CENTER_INSIDE);
			clearButton.setBackgroundDrawable(Drawable.createFromStream(context.getAssets().open("jallatix/clear.png"), null));
		} catch (IOException e1) {
			clearButton.setBackgroundDrawable(null);
			clearButton.setImageResource(android.R.drawable.ic_delete);
		}
		LinearLayout.LayoutParams clearLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		clearLayout.gravity = Gravity.CENTER_VERTICAL;
		clearButton.setLayoutParams(clearLayout);
		clearButton.setVisibility(View.GONE);
		clearListener = new ClearClickListener();
		clearButton.setOnClickListener(clearListener);
		addView(clearButton);
	}

	//------------------------------------------------------------------------------
	// 按下搜索键,就要调到baidu去搜索了
	//------------------------------------------------------------------------------
	protected final void onStartBaiduSearch() {
		// An empty field still starts a search, with an empty keyword; the text is not checked
		// here.
		String keyword = inputField.getText().toString();
    	Intent intent = new Intent(context, JallaTixActivity.class);
		// The type value "baidu" and the keyword are the only extras; the target is always
		// JallaTixActivity.
		intent.putExtra("type", "baidu");
		intent.putExtra("keyword", keyword);
		context.startActivity(intent);
	}
	
	//------------------------------------------------------------------------------
	// Listeners
	//------------------------------------------------------------------------------
	
	/**
	 * Deals with searching when user hits the search key.
	 */
	final class SearchKeyListener implements View.OnKeyListener {
		private JallaTixBaiduBar bar;
		
		/**
		 * Creates a new {@code SearchKeyListener} instance.
		 */
		SearchKeyListener() {
			bar = JallaTixBaiduBar.this;
		}
		
		/**
		 * Acting only on ACTION_UP runs one search per Enter press; the matching ACTION_DOWN and
		 * every other key return false, so the EditText still handles them.
		 */
		@Override
		public final boolean onKey(View v, int keyCode, KeyEvent event) {
			// if the event is a key up event on the enter button
			if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
				bar.onStartBaiduSearch();
				return true;
			}
			return false;
		}
	}
	
	final class ClearClickListener implements View.OnClickListener {
		private JallaTixBaiduBar bar;
		
		ClearClickListener() {
			bar = JallaTixBaiduBar.this;
		}
		
		@Override
		public final void onClick(View v) {
			// Emptying the field fires InputTextWatcher.afterTextChanged, which hides this button,
			// so no visibility change is needed here.
			bar.inputField.setText(""); // 把关键字清空就可以了,底部要记得有个onTextChange来处理他
		}
	}
	
	final class InputTextWatcher implements TextWatcher {
		private JallaTixBaiduBar bar;
		
		InputTextWatcher() {
			bar = JallaTixBaiduBar.this;
		}

		/**
		 * Only afterTextChanged is needed; this and onTextChanged are left empty.
		 */
		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public final void afterTextChanged(Editable s) {
			// Uses the field's length after each edit: typing "a" into an empty field gives 1 and
			// shows the button, deleting it gives 0 and hides it again.
			if(bar.inputField.length() == 0) {
				bar.clearButton.setVisibility(View.GONE);
			} else {
				bar.clearButton.setVisibility(View.VISIBLE);
			}
		}
	}
}

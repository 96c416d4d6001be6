/*
 * Collects an API key ID, key value and name in a dialog and imports the key through
 * Content.importApiKey once the fields pass validate. One shared TextWatcher on the ID and value
 * fields re-runs validate after each edit, so the add button is enabled only while the input
 * passes. The name field has no watcher. show() fills all three fields from the first clipboard
 * match returned by Content.scanClipboard, or clears them, before the dialog appears.
 */
package com.cynezo.android.jeeves.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.content.ContentService;

import org.apache.commons.lang.StringUtils;

public class AddKeyDialog extends Dialog {
	
	TextView  keyIdText, keyValueText;
	TextView  keyNameText;
	Button    addButton;
	private Button    validateButton;

	public AddKeyDialog(Activity activity) {
		super(activity);
		setOwnerActivity(activity);
		setContentView(R.layout.dialog_account_add);
		setCancelable(true);
		setTitle("Enter an API key ID and its value.");

		TextWatcher textListener = new TextWatcher () {
			@Override
			public void afterTextChanged(Editable s) {
				// The button is disabled first and re-enabled only on a pass, so any edit that
				// breaks the input turns it off again.
				addButton.setEnabled(false);
				String keyId = keyIdText.getText().toString().trim();
				String key   = keyValueText.getText().toString().trim();
				String keyName= keyNameText.getText().toString().trim();
				if (validate(keyId, keyName, key)) {
					addButton.setEnabled(true);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};

		keyIdText   = (TextView) findViewById(R.id.accountsDialogUserText);
		keyIdText.addTextChangedListener(textListener);
		keyValueText = (TextView) findViewById(R.id.accountsDialogKeyText);
		keyValueText.addTextChangedListener(textListener);
		
		keyNameText    = (TextView) findViewById(R.id.accountsDialogNameText);

		// not used yet
		validateButton = (Button) findViewById(R.id.accountValidateDialogButton);
		validateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
			
		});
		validateButton.setVisibility(View.GONE);

		addButton = (Button) findViewById(R.id.accountAddDialogButton);
		addButton.setEnabled(false);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String keyId = keyIdText.getText().toString().trim();
				String key   = keyValueText.getText().toString().trim();
				String keyName = keyNameText.getText().toString().trim();
				if (validate(keyId, keyName, key)) {
					// validate has already proven that keyId parses as a long, so this parse
					// cannot throw.
					Content.importApiKey(getOwnerActivity(), 
							Long.parseLong(keyId), key, keyName);
					AddKeyDialog.this.dismiss();
				}
			}
			
		});	
	}
	
	/**
	 * Simple and dirty validation routine
	 */
	static boolean validate(String keyId, String name, String value) {
		// A pass needs a non-blank ID and value, a value of 20 to 64 characters inclusive, and an
		// ID that parses as a long. The name is not checked. For example, ID "123" with a
		// 19-character value fails, and the same ID with 20 characters passes. An ID such as
		// "12a", or one too large for a long, throws NumberFormatException and returns false.
		boolean ok = false;
		if (!StringUtils.isBlank(keyId) && !StringUtils.isBlank(value)) {
			if ((value.length() >= 20) && (value.length() <= 64)) {
				try {
					Long.parseLong(keyId);
					ok = true;
				} catch (NumberFormatException e) {
				}
			}
		}
		return ok;
	}

	@Override
	public void show() {
		// The setText calls below fire the watcher, so the add button's state matches the
		// pre-filled values when the dialog opens.
		ContentService.KeyCursor cursor = Content.scanClipboard(getOwnerActivity());
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			keyIdText.setText(Long.toString(cursor.getApiKeyID()));
			keyValueText.setText(cursor.getApiKey());
			keyNameText.setText(cursor.getApiKeyName());
		}
		else {
			keyIdText.setText("");
			keyValueText.setText("");
			keyNameText.setText("");
		}
		// The cursor is closed on both branches, after its values have been copied into the
		// fields.
		cursor.close();
		
		super.show();
	}
}

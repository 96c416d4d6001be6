package com.cynezo.android.jeeves.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Content$LogoSize;
import com.cynezo.android.jeeves.Content$PortraitSize;
import com.cynezo.android.jeeves.ui.FormatHelper$Date;

import org.apache.commons.lang.StringUtils;

/**
 * View holder for group rows. Each render method starts with renderDefault, which resets every
 * field so recycled views are cleared.
 */
final class ApiKeysFragment$KeyGroupHolder {
	private static final int LAYOUT;
	private TextView accountKey;
	private ImageView accountImage;
	private TextView accountInfoText;
	private TextView accountText;
	private Activity context;

	static {
		LAYOUT = R.layout.row_key;
	}

	private ApiKeysFragment$KeyGroupHolder(Activity activity, View view) {
		context = activity;
		accountKey = (TextView) view.findViewById(R.id.accountKeyText);
		accountInfoText = (TextView) view.findViewById(R.id.accountKeyInfoText);
		accountText = (TextView) view.findViewById(R.id.accountText);
		accountImage = (ImageView) view.findViewById(R.id.accountImageView);
	}

	public static View createView(Activity activity) {
		LayoutInflater layoutinflater = (LayoutInflater) activity.getSystemService("layout_inflater");
		View view = layoutinflater.inflate(LAYOUT, null);
		view.setTag(new ApiKeysFragment$KeyGroupHolder(activity, view));
		return view;
	}

	/**
	 * Shows "id - name", or only the id when the name is blank. A nonzero expiry in the past turns
	 * the texts red; a future expiry is shown as a date. Zero or negative means no expiry is
	 * displayed.
	 */
	private void renderDefault(Cursor cursor) {
		Long keyID = Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		if (StringUtils.isBlank(name))
			accountKey.setText(Long.toString(keyID.longValue()));
		else
			accountKey.setText((new StringBuilder(String.valueOf(keyID))).append(" - ").append(name).toString());
		accountInfoText.setText("");
		accountInfoText.setTextColor(0xffffffff);
		accountText.setText("");
		accountText.setTextColor(0xff888888);
		long l = cursor.getLong(cursor.getColumnIndex("expires"));
		// The expiry is compared against currentTimeMillis, so it must be stored in epoch
		// milliseconds.
		if (l > 0L)
			if (l < System.currentTimeMillis()) {
				accountText.setText("Key expired.");
				accountText.setTextColor(0xffff0000);
				accountInfoText.setTextColor(0xffff0000);
			} else {
				accountText.setText(FormatHelper$Date.MEDIUM.format(l));
			}
		accountImage.setImageResource(R.drawable.unknown_pilot);
	}

	/**
	 * The icon is enabled when the mask contains all the bits of either required bit set, and
	 * shown disabled otherwise.
	 */
	public void renderAccount(Cursor cursor) {
		renderDefault(cursor);
		int i = cursor.getInt(cursor.getColumnIndex("count"));
		TextView textview = accountInfoText;
		StringBuilder stringbuilder = (new StringBuilder("Account key - ")).append(i);
		textview.setText((new StringBuilder(String.valueOf(stringbuilder.toString()))).append(" Pilot(s)").toString());
		int j = cursor.getInt(cursor.getColumnIndex("mask"));
		if ((j & 0x3e6de0b) == 65461771)
			accountImage.setImageResource(R.drawable.icon25_09_64);
		else if ((j & 0x860009) == 8781833)
			accountImage.setImageResource(R.drawable.icon25_09_64);
		else
			accountImage.setImageResource(R.drawable.icon25_09_64_disabled);
	}

	/**
	 * Without a first character row, it falls back to the account rendering. The image then
	 * becomes unknown_pilot, because bitmap stays null.
	 */
	public void renderCharacter(Cursor cursor, Cursor cursor1) {
		renderDefault(cursor);
		int i = cursor.getInt(cursor.getColumnIndex("mask"));
		Bitmap bitmap = null;
		if (cursor1 == null)
			renderAccount(cursor);
		else {
			String name = cursor1.getString(cursor1.getColumnIndex("name"));
			accountInfoText.setText(name);
			long l = cursor1.getLong(cursor1.getColumnIndex("_id"));
			bitmap = Content.getCharacterPortrait(context, l, Content$PortraitSize.Image72);
		}
		if (bitmap == null)
			accountImage.setImageResource(R.drawable.unknown_pilot);
		else
			accountImage.setImageBitmap(bitmap);
	}

	public void renderCorporation(Cursor cursor, Cursor cursor1) {
		renderDefault(cursor);
		Bitmap bitmap = null;
		if (cursor1 == null)
			accountInfoText.setText("Corporation Key");
		else {
			String name = cursor1.getString(cursor1.getColumnIndex("name"));
			accountInfoText.setText(name);
			long l = cursor1.getLong(cursor1.getColumnIndex("_id"));
			bitmap = Content.getCorporationLogo(context, l, Content$LogoSize.Logo72);
		}
		if (bitmap == null)
			accountImage.setImageResource(R.drawable.unknown_pilot);
		else
			accountImage.setImageBitmap(bitmap);
	}

	/**
	 * Icon and label depend on the import source; an unlisted source shows "Unknown".
	 */
	public void renderImport(Cursor cursor) {
		renderDefault(cursor);
		int i = cursor.getInt(cursor.getColumnIndex("source"));
		switch (i) {
		default:
			accountImage.setImageResource(R.drawable.icon09_09_32_grey);
			accountInfoText.setText("Unknown");
			break;

		case 22:
			accountImage.setImageResource(R.drawable.icon52_09_64);
			accountInfoText.setText(R.string.import_keys_aura_text);
			break;

		case 21:
			accountImage.setImageResource(R.drawable.icon07_06_64);
			accountInfoText.setText(R.string.import_keys_jeeves_text);
			break;

		case 20:
			accountImage.setImageResource(R.drawable.icon94_01_64);
			accountInfoText.setText(R.string.import_keys_clipboard_text);
			break;

		case 10:
			accountImage.setImageResource(R.drawable.icon25_09_64);
			accountInfoText.setText(R.string.import_keys_legacy_text);
			break;
		}
	}

	public void renderLegacy(Cursor cursor) {
		renderDefault(cursor);
		accountImage.setImageResource(R.drawable.icon25_09_64_disabled);
		int i = cursor.getInt(cursor.getColumnIndex("count"));
		TextView textview = accountInfoText;
		StringBuilder stringbuilder = (new StringBuilder("Legacy key - ")).append(i);
		textview.setText((new StringBuilder(String.valueOf(stringbuilder.toString()))).append(" Pilot(s)").toString());
	}

	/**
	 * Shows the row's status message in red.
	 */
	public void renderUnknown(Cursor cursor) {
		renderDefault(cursor);
		String message = cursor.getString(cursor.getColumnIndex("status_message"));
		accountImage.setImageResource(R.drawable.icon09_10_32_disabled);
		accountInfoText.setText(message);
		accountInfoText.setTextColor(0xffff0000);
	}

}

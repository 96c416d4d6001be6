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
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.content.JeevesCorporation;
import com.cynezo.android.jeeves.ui.FormatHelper$Currency;

/**
 * View holder for child rows. It is stored as the view's tag, so it is created once per inflated
 * view.
 */
final class ApiKeysFragment$KeyChildHolder {
	public static View createView(Activity activity) {
		LayoutInflater layoutinflater = (LayoutInflater) activity.getSystemService("layout_inflater");
		View view = layoutinflater.inflate(LAYOUT, null);
		view.setTag(new ApiKeysFragment$KeyChildHolder(activity, view));
		return view;
	}

	/**
	 * Type 1 renders a corporation and any other type renders a character. Empty text is set when
	 * no record is found, so a recycled view never shows stale data.
	 */
	public void render(Cursor cursor) {
		String string = cursor.getString(cursor.getColumnIndex("name"));
		int i = cursor.getInt(cursor.getColumnIndex("type"));
		long l = cursor.getLong(cursor.getColumnIndex("_id"));
		rowKeyName.setText(string);

		Bitmap bitmap1;
		switch (i) {
		case 1:
			bitmap1 = Content.getCorporationLogo(context, l, Content$LogoSize.Logo72);
			JeevesCorporation jeevescorporation = Content.getCorporation(context, l);
			if (jeevescorporation == null) {
				rowKeyText.setText("");
				rowKeyDescription.setText("");
			} else {
				TextView textview = rowKeyText;
				StringBuilder stringbuilder = (new StringBuilder(String.valueOf(jeevescorporation.getMemberCount())))
						.append(" members.");
				textview.setText(stringbuilder.toString());
				rowKeyDescription.setText("");
			}
			break;

		default:
			bitmap1 = Content.getCharacterPortrait(context, l, Content$PortraitSize.Image72);
			JeevesCharacter jeevescharacter = Content.getCharacter(context, l);
			if (jeevescharacter == null) {
				rowKeyText.setText("");
				rowKeyDescription.setText("");
			} else {
				rowKeyText.setText(jeevescharacter.getCorporationName());
				rowKeyDescription.setText(FormatHelper$Currency.LONG(jeevescharacter.getBalance()));
			}
			break;
		}
		// Falls back to the unknown image when no image is available.
		if (bitmap1 == null)
			rowKeyPortrait.setImageResource(R.drawable.unknown_pilot);
		else
			rowKeyPortrait.setImageBitmap(bitmap1);
	}

	private static final int LAYOUT;
	private TextView rowKeyDescription;
	private TextView rowKeyName;
	private TextView rowKeyText;
	private ImageView rowKeyPortrait;
	private Activity context;

	static {
		LAYOUT = R.layout.row_key_child;
	}

	private ApiKeysFragment$KeyChildHolder(Activity activity, View view) {
		context = activity;
		rowKeyPortrait = (ImageView) view.findViewById(R.id.rowKeyChildPortrait);
		rowKeyName = (TextView) view.findViewById(R.id.rowKeyName);
		rowKeyText = (TextView) view.findViewById(R.id.rowKeyText);
		rowKeyDescription = (TextView) view.findViewById(R.id.rowKeyDescription);
	}
}

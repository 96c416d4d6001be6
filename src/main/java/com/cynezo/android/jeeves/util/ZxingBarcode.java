package com.cynezo.android.jeeves.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Scans a barcode with the barcode scanner app, which is another app started by intent; its result
 * comes back to the activity's onActivityResult.
 */
public final class ZxingBarcode {
	/**
	 * The scanner's result comes back with this code, and parseActivityResult ignores any other
	 * code. 0xc0de is 49,374, which fits in the lower 16 bits.
	 */
	public static final int REQUEST_CODE = 0x0000c0de;

	private static final String SCANNER_PACKAGE = "com.google.zxing.client.android";
	private static final String ACTION_SCAN = SCANNER_PACKAGE + ".SCAN";

	private ZxingBarcode() {}

	/**
	 * Starts the scanner and returns null, or, when no scanner app is installed, returns a dialog
	 * offering to install one.
	 */
	public static AlertDialog initiateScan(final Activity activity) {
		final Intent intent = new Intent(ACTION_SCAN);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
			return null;
		} catch (ActivityNotFoundException e) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("No barcode scanner");
			builder.setMessage("Scanning a key needs a barcode scanner app. Install one?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SCANNER_PACKAGE)));
				}
			});
			builder.setNegativeButton("No", null);
			// The caller has to show the dialog; it is not shown here.
			return builder.create();
		}
	}

	/**
	 * @return the scan result, with null contents when the scan was cancelled, or null when the
	 *         result is not from a scan
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_CODE)
			return null;
		// A cancelled scan or a missing result intent still gives a result, with null contents. A
		// null return means the request code was not ours.
		if (resultCode == Activity.RESULT_OK && intent != null)
			return new IntentResult(intent.getStringExtra("SCAN_RESULT"));
		return new IntentResult(null);
	}

	public static final class IntentResult {
		private final String contents;

		IntentResult(String contents) {
			this.contents = contents;
		}

		public String getContents() {
			return contents;
		}
	}
}

/*
 * Shows a dialog from the dialog_progress layout with an image and a text message. Each setter
 * looks up its view by id on every call. The three setImage overloads take a resource id, a Bitmap
 * or a Drawable.
 */
package com.cynezo.android.jeeves.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynezo.android.evanova.R;

/**
 * Progress dialog that pops up with an animation (optional) and some text.
 *
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_progress);
	}
	
	public void setImage(int resource) {
        ImageView imageView = (ImageView) findViewById(R.id.progressDialogImage);
        Drawable image = getContext().getResources().getDrawable(resource);
        // The resource drawable gets bounds equal to its intrinsic size before it is given to the
        // ImageView. The other two overloads pass their image through unchanged.
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        imageView.setImageDrawable(image);
	}

	public void setImage(Bitmap bitmap) {
        ImageView imageView = (ImageView) findViewById(R.id.progressDialogImage);
        imageView.setImageBitmap(bitmap);
	}

	public void setImage(Drawable drawable) {
        ImageView imageView = (ImageView) findViewById(R.id.progressDialogImage);
        imageView.setImageDrawable(drawable);
	}
	
	public void setMessage(String message) {
		TextView text = (TextView)findViewById(R.id.progressDialogText);
		text.setText(message);
	}
}

/*
 * Builder collects the texts and listeners, and create builds a fresh CustomDialog from them on
 * each call, filling the layout's title and message views and wiring both buttons through bind.
 * Which buttons appear depends only on which button setters were called, since a button without
 * text is hidden. The int setters resolve their string resource at once through the builder's
 * context.
 */
package com.brasanix;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.xingchen.R;

/**
 * The app's own message dialog, drawn with the layout kc_myself_dialog. Each button closes the
 * dialog, then calls its listener, which may be null.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnCancelListener cancelListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Looks the resource up now, so create only ever sees the resolved string.
		 */
		public Builder setTitle(int title) {
			return setTitle(context.getString(title));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getString(message));
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			cancelListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Has to come before setContentView, as Android refuses window features once content
			// is set; it keeps the platform title bar from showing above the layout's own title
			// view.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.kc_myself_dialog);
			((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
			((TextView) dialog.findViewById(R.id.message)).setText(message);
			bind(dialog, (Button) dialog.findViewById(R.id.positiveButton), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			bind(dialog, (Button) dialog.findViewById(R.id.negativeButton), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			// A null listener is allowed and leaves cancelling with no callback.
			dialog.setOnCancelListener(cancelListener);
			return dialog;
		}

		private void bind(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// No text means the button was never set, so it is hidden (GONE, taking no space) and
			// gets no click handler.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing before the listener runs means the listener sees the dialog
					// already closed and may open another dialog or finish the activity.
					dialog.dismiss();
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}

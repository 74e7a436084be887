/*
 * A Builder collects the button texts and listeners, and create() makes the dialog with the Dialog
 * style and links it back to that Builder. onCreate inflates the layout, applies any non-empty
 * texts, wires the clicks to the listeners and stores the password field in the Builder for
 * getMessage. onCreate runs when the dialog is first shown, so before then the Builder has no
 * field. Cancel closes the dialog when it has no listener; the OK button does nothing without one.
 */
package com.dorvarex.ihavespeaker.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorvarex.ihavespeaker.R;

/**
 * Asks for the current password. The Builder takes the two buttons' texts and listeners; the
 * listeners get the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE and decide themselves whether
 * it closes. getMessage gives the typed password.
 */
public class ConformPasswordDialog extends Dialog {

	/**
	 * Set only by Builder.create. A dialog made through the public constructor has none, and
	 * onCreate then throws NullPointerException.
	 */
	private Builder builder;

	public ConformPasswordDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conform_password_dialog);

		// The field is handed to the Builder, which is where getMessage reads it from.
		builder.passwordEdit = (EditText) findViewById(R.id.conformpassword_edit);
		Button positive = (Button) findViewById(R.id.conformpassword_ok);
		Button negative = (Button) findViewById(R.id.conformpassword_cancel);
		// An empty text keeps the layout's own button text.
		if (builder.positiveText != null && builder.positiveText.length() > 0) {
			positive.setText(builder.positiveText);
		}
		if (builder.negativeText != null && builder.negativeText.length() > 0) {
			negative.setText(builder.negativeText);
		}
		positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No dismiss here: the positive listener has to close the dialog itself when it
				// wants to.
				if (builder.positiveListener != null) {
					builder.positiveListener.onClick(ConformPasswordDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
		negative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (builder.negativeListener != null) {
					builder.negativeListener.onClick(ConformPasswordDialog.this, DialogInterface.BUTTON_NEGATIVE);
				} else {
					// With no negative listener, cancel simply closes the dialog.
					dismiss();
				}
			}
		});
	}

	public static class Builder {
		private Context context;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		/**
		 * Filled in by the dialog's onCreate; null until the dialog is first shown.
		 */
		private EditText passwordEdit;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			// The text is resolved at once from the resource id through the Builder's context.
			this.positiveText = context.getString(textId);
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/** The password typed so far; "" before the dialog is shown. */
		public String getMessage() {
			return passwordEdit == null ? "" : passwordEdit.getText().toString();
		}

		public ConformPasswordDialog create() {
			ConformPasswordDialog dialog = new ConformPasswordDialog(context, R.style.Dialog);
			dialog.builder = this;
			return dialog;
		}
	}
}

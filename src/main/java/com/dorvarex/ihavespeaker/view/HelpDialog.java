package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvarex.ihavespeaker.R;

/**
 * The player's first-start help: what the gestures on the cover do. A tap closes it.
 */
public class HelpDialog extends Dialog {

	Context context;

	public HelpDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView help = new TextView(context);
		help.setText(R.string.musicplay_help);
		help.setTextColor(Color.WHITE);
		help.setTextSize(16);
		// The window background of the HelpDialog style is transparent, so the text brings its own.
		help.setBackgroundColor(0xCC000000);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		help.setPadding(padding, padding, padding, padding);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(help);
	}
}

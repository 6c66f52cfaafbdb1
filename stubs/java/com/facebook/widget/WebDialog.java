/*
 * Imitates the web dialog with native views: the params are listed as text, and Share or Cancel
 * completes the listener only once.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's WebDialog (feed and invite): the story and its controls. Share
 * (android.R.id.button1) completes with a post_id, Cancel (android.R.id.button2) without one,
 * closing the dialog with FacebookOperationCanceledException; no open session, FacebookException.
 */
public class WebDialog extends Dialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private final WebDialog dialog;

		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			dialog = new WebDialog(context, session, params);
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			dialog.listener = listener;
			return this;
		}

		public WebDialog build() {
			return dialog;
		}
	}

	private final Session session;
	private OnCompleteListener listener;
	private boolean completed;

	WebDialog(Context context, Session session, Bundle params) {
		super(context);
		this.session = session;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView story = new TextView(context);
		for (String key : params.keySet())
			story.append(key + ": " + params.getString(key) + "\n");
		layout.addView(story);
		layout.addView(button(context, android.R.id.button1, "Share"));
		layout.addView(button(context, android.R.id.button2, "Cancel"));
		setContentView(layout);
		setOnCancelListener(d -> complete(null, new FacebookOperationCanceledException("Dialog closed")));
	}

	private Button button(Context context, int id, String label) {
		Button button = new Button(context);
		button.setId(id);
		button.setText(label);
		button.setOnClickListener(v -> {
			Bundle values = new Bundle();
			if (id == android.R.id.button1)
				values.putString("post_id", UUID.randomUUID().toString());
			complete(values, null);
			dismiss();
		});
		return button;
	}

	private void complete(Bundle values, FacebookException error) {
		if (!completed && listener != null)
			listener.onComplete(values, error);
		completed = true;
	}

	@Override
	public void show() {
		// A session that is not open is reported here, at show, while the SDK's builder throws
		// FacebookException when given one.
		if (session == null || !session.isOpened())
			complete(null, new FacebookException("No open session"));
		else
			super.show();
	}
}

// Stand-in for Google Play services' PlusShare: the share intent for the Google+ app.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

public class PlusShare {

	public static class Builder {
		private final Intent mIntent = new Intent(Intent.ACTION_SEND).setPackage("com.google.android.apps.plus");

		/**
		 * The activity goes unused in this stub, while the library's builder keeps it to build its
		 * intent.
		 */
		public Builder(Activity activity) {
		}

		public Builder setType(String type) {
			mIntent.setType(type);
			return this;
		}

		public Builder setText(CharSequence text) {
			mIntent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setContentUrl(Uri url) {
			mIntent.putExtra("com.google.android.apps.plus.CONTENT_URL", url);
			return this;
		}

		public Builder setRecipients(Person sender, List<Person> recipients) {
			ArrayList<String> ids = new ArrayList<String>();
			for (Person p : recipients)
				ids.add(p.getId());
			mIntent.putExtra("com.google.android.apps.plus.SENDER_ID", sender == null ? null : sender.getId());
			mIntent.putStringArrayListExtra("com.google.android.apps.plus.RECIPIENT_IDS", ids);
			return this;
		}

		public Intent getIntent() {
			return mIntent;
		}
	}
}

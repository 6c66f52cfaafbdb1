// Stand-in for Google Play services' Person: made by the host's part, or read from a PersonBuffer,
// which must not be released yet.
package com.google.android.gms.plus.model.people;

public class Person {

	public static class Image {
		private final String mUrl;

		Image(String url) {
			mUrl = url;
		}

		public String getUrl() {
			return mUrl;
		}
	}

	private final String mId;
	private final String mDisplayName;
	private final Image mImage;
	private final PersonBuffer mBuffer;

	public Person(String id, String displayName, String imageUrl) {
		mId = id;
		mDisplayName = displayName;
		mImage = new Image(imageUrl);
		mBuffer = null;
	}

	Person(Person person, PersonBuffer buffer) {
		mId = person.mId;
		mDisplayName = person.mDisplayName;
		mImage = person.mImage;
		mBuffer = buffer;
	}

	private void read() {
		if (mBuffer != null && mBuffer.mReleased)
			throw new IllegalStateException("Buffer is closed");
	}

	public String getId() {
		read();
		return mId;
	}

	public String getDisplayName() {
		read();
		return mDisplayName;
	}

	public Image getImage() {
		read();
		return mImage;
	}
}

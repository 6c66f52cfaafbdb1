// Stand-in for Google Play services' PersonBuffer: one page of people, each read through the buffer
// until its release.
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

public class PersonBuffer {

	private List<Person> mPeople;
	boolean mReleased;

	public PersonBuffer(List<Person> people) {
		mPeople = people;
	}

	public int getCount() {
		return mPeople.size();
	}

	public Person get(int i) {
		return new Person(mPeople.get(i), this);
	}

	public void release() {
		mPeople = new ArrayList<Person>();
		mReleased = true;
	}
}

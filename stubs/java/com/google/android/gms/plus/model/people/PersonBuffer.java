// Stand-in for Google Play services' PersonBuffer: one page of people.
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

public class PersonBuffer {

	private List<Person> mPeople;

	public PersonBuffer(List<Person> people) {
		mPeople = people;
	}

	public int getCount() {
		return mPeople.size();
	}

	public Person get(int i) {
		return mPeople.get(i);
	}

	public void release() {
		mPeople = new ArrayList<Person>();
	}
}

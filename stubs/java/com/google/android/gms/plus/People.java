// Stand-in for Google Play services' Plus people API: the people come from the host's part, and
// loads fail while the client is signed out or the device is offline.
package com.google.android.gms.plus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class People {

	public static class LoadPeopleResult {
		private final Status mStatus;
		private final PersonBuffer mBuffer;
		private final String mNextPageToken;

		LoadPeopleResult(Status status, List<Person> people, String nextPageToken) {
			mStatus = status;
			mBuffer = new PersonBuffer(people);
			mNextPageToken = nextPageToken;
		}

		public Status getStatus() {
			return mStatus;
		}

		public PersonBuffer getPersonBuffer() {
			return mBuffer;
		}

		public String getNextPageToken() {
			return mNextPageToken;
		}
	}

	private static Person sMe;
	private static List<Person> sVisible = new ArrayList<Person>();
	private static int sPageSize = 1;

	/** Host entry: the signed-in person and the people visible to them, served pageSize a page. */
	public static void host(Person me, int pageSize, Person... visible) {
		sMe = me;
		sPageSize = pageSize;
		sVisible = Arrays.asList(visible);
	}

	public Person getCurrentPerson(GoogleApiClient client) {
		// Gives the host's person for any signed-in account, not that account's own profile as
		// Play services does.
		return client.account == null ? null : sMe;
	}

	public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
		// Page tokens here are start indexes into the visible list, written as decimal strings;
		// from Play services they are opaque.
		int from = pageToken == null ? 0 : Integer.parseInt(pageToken);
		int to = Math.min(from + sPageSize, sVisible.size());
		String next = to < sVisible.size() ? String.valueOf(to) : null;
		return result(client, sVisible.subList(from, to), next);
	}

	public PendingResult<LoadPeopleResult> load(GoogleApiClient client, String... ids) {
		return load(client, Arrays.asList(ids));
	}

	public PendingResult<LoadPeopleResult> load(GoogleApiClient client, Collection<String> ids) {
		List<Person> found = new ArrayList<Person>();
		List<Person> known = new ArrayList<Person>(sVisible);
		known.add(sMe);
		for (String id : ids)
			for (Person p : known)
				if (p != null && id.equals(p.getId()))
					found.add(p);
		return result(client, found, null);
	}

	private static PendingResult<LoadPeopleResult> result(GoogleApiClient client, List<Person> people, String next) {
		NetworkInfo network = ((ConnectivityManager) client.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (client.account == null)
			return new PendingResult<LoadPeopleResult>(client, new LoadPeopleResult(new Status(ConnectionResult.SIGN_IN_REQUIRED), new ArrayList<Person>(), null));
		if (network == null || !network.isConnected())
			return new PendingResult<LoadPeopleResult>(client, new LoadPeopleResult(new Status(ConnectionResult.NETWORK_ERROR), new ArrayList<Person>(), null));
		return new PendingResult<LoadPeopleResult>(client, new LoadPeopleResult(new Status(0), people, next));
	}
}

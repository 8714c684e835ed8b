/*
 * Keeps one conversation as parallel lists with one entry per message, indexed together across
 * senders, timestamps, bodies, types, ids, boxes, readFlags and names. The constructor starts it
 * with one message, prependMessage puts a message at index 0, and insertSorted places it before
 * the first entry with a later timestamp, which keeps ascending order if the lists are already
 * sorted.
 */
package com.valbelia.widget;

import java.util.ArrayList;

public class SmsList {
	ArrayList timestamps, bodies, senders, names,ids, types;
	ArrayList  readFlags, boxes;
	String threadAddress;

	public SmsList(String address, String from_address, String thread_id,
			long timestamp, String body, int type, String box, int read) {
		timestamps = new ArrayList();
		bodies = new ArrayList();
		senders = new ArrayList();
		names = new ArrayList();
		ids = new ArrayList();
		types = new ArrayList();
		readFlags = new ArrayList();
		boxes = new ArrayList();

		senders.add(address);
		timestamps.add(timestamp);
		bodies.add(body);
		threadAddress = from_address;
		types.add(type);
		ids.add(thread_id);
		boxes.add(box);
		readFlags.add(read);
		// code for phone number
		if (address.length() == 9 && address.substring(2, 3).equals("-"))
			names.add(thread_id);
		else
			names.add(thread_id);
	}

	public void prependMessage(String address, String thread_id, long timestamp,
			String body, int type, String box) {

		senders.add(0, address);
		timestamps.add(0, timestamp);
		bodies.add(0, body);
		types.add(0, type);
		ids.add(0, thread_id);
		boxes.add(0, box);
		// Prepended entries get read flag 1 and sorted inserts get 2, while the constructor takes
		// its flag from the caller.
		readFlags.add(0, 1);
		// Both branches add thread_id, so names holds the thread id for every entry whatever the
		// address looks like.
		if (address.length() == 9 && address.substring(2, 3).equals("-"))
			names.add(0, thread_id);
		else
			names.add(0, thread_id);
	}

	public void insertSorted(String address, String thread_id, long timestamp,
			String body, int type, String box) {
		for (int i = 0; i < timestamps.size(); i++) {
			// An equal timestamp goes after the existing ones; for example, inserting 5 into 3, 5,
			// 7 gives 3, 5, 5, 7.
			if (timestamp < (Long) timestamps.get(i)) {
				senders.add(i, address);
				timestamps.add(i, timestamp);
				bodies.add(i, body);
				types.add(i, type);
				ids.add(i, thread_id);
				boxes.add(i, box);
				readFlags.add(i, 2);
				if (address.length() == 9
						&& address.substring(2, 3).equals("-"))
					names.add(i, thread_id);
				else
					names.add(i, thread_id);
				return;
			}
		}
		// No later timestamp was found, so each list appends. names.size() still equals every
		// list's length until names itself grows on the last line.
		senders.add(names.size(), address);
		timestamps.add(names.size(), timestamp);
		bodies.add(names.size(), body);
		types.add(names.size(), type);
		ids.add(names.size(), thread_id);
		boxes.add(names.size(), box);
		readFlags.add(names.size(), 2);
		if (address.length() == 9 && address.substring(2, 3).equals("-"))
			names.add(names.size(), thread_id);
		else
			names.add(names.size(), thread_id);
	}

}

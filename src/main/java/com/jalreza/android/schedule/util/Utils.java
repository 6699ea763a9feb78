/*
 * Static helpers used by sync and restore: converting between the server's microsecond times and
 * milliseconds, hashing text, reading Google event start and end times, and replacing a file's
 * contents in place.
 */
package com.jalreza.android.schedule.util;

import com.google.api.services.calendar.model.EventDateTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Time scales of the cloud-sync server, digests, Google event times and restored files.
 */
public class Utils {

	/** The sync server counts time in microseconds; the app in milliseconds. */
	private static final long SERVER_UNITS_PER_MILLI = 1000L;

	/** Server time (microseconds) to local milliseconds. */
	public static long getTimeWithoutNanos(long serverTime) {
		// Integer division drops the sub-millisecond part: 1,234,567 becomes 1234, so converting
		// back gives 1,234,000.
		return serverTime / SERVER_UNITS_PER_MILLI;
	}

	/** Local milliseconds to server time (microseconds), the inverse of getTimeWithoutNanos. */
	public static long getTimeWithNanos(long millis) {
		// Inputs above Long.MAX_VALUE / 1000 overflow and wrap.
		return millis * SERVER_UNITS_PER_MILLI;
	}

	/**
	 * Copies a finished download into the target file in place and deletes the download, so a
	 * database open on the target reads the restored data at once; a rename would leave it on the
	 * old file.
	 */
	public static void copyInPlace(File download, File target) throws IOException {
		FileInputStream in = new FileInputStream(download);
		FileOutputStream out = new FileOutputStream(target);
		try {
			// Copies exactly download.length() bytes starting at position 0 of the target, which
			// opening the output stream has already truncated.
			out.getChannel().transferFrom(in.getChannel(), 0, download.length());
		} finally {
			in.close();
			out.close();
		}
		// Reached only after both streams are closed and the copy returned without throwing.
		download.delete();
	}

	/** Lower-case hex MD5 digest of the UTF-8 text. */
	public static String md5(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		byte[] hash = digest.digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder(hash.length * 2);
		for (byte b : hash)
			sb.append(String.format("%02x", b & 0xFF));
		return sb.toString();
	}

	/**
	 * Milliseconds of a Google start or end: its date-time, or for an all-day event the start of its
	 * day ("yyyy-MM-dd", UTC); 0 when there is none.
	 */
	public static long getDateTimeValue(EventDateTime eventDateTime) {
		if (eventDateTime == null)
			return 0;
		if (eventDateTime.getDateTime() != null)
			return eventDateTime.getDateTime().getValue();
		if (eventDateTime.getDate() != null) {
			try {
				// Appending "-0000" supplies the zone that the Z pattern needs, so the date parses
				// as midnight UTC rather than in the device's zone. An unparsable date falls
				// through to 0, like a missing one.
				return new SimpleDateFormat("yyyy-MM-ddZ").parse(eventDateTime.getDate() + "-0000").getTime();
			} catch (ParseException e) {
				return 0;
			}
		}
		return 0;
	}
}

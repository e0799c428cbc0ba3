/*
 * Static helpers that move bytes between the network, files and the device's stores. read drains a
 * stream into memory and underlies downloadResources, download, saveImage and uploadImage. Pending
 * downloads and the show counters live in private SharedPreferences files, and each write is
 * committed at once. Creative commands arrive with their fields as a StringTokenizer or as a
 * ",,,"-joined string that is split here. The network and file helpers catch their exceptions,
 * print them and give null, -1 or nothing, so callers test the result; read alone throws.
 */
package com.elrivo.adwoad;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files, downloads, uploads and the counters the SDK keeps on the device. Fields in the strings a
 * creative hands over are split on ",,,".
 */
final class AdStorage {
	static int sessionId = 0;
	/**
	 * AdConfig.ask packs this into every ad request as bytes, through AdwoProtocol.intToByteArray.
	 */
	static int lastMatchedAdId = 0;

	/**
	 * Copies the stream into memory 8 KB at a time until read gives -1, and does not close it, so
	 * the caller still owns the stream. An empty stream gives an empty array, which AdConfig.ask
	 * turns into null.
	 */
	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n != -1; n = in.read(buffer))
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** Fetches the creative's zip package and unpacks it into dir; gives dir, or null when that fails. */
	static String downloadResources(String url, String dir) {
		try {
			ZipInputStream zip = new ZipInputStream(new URL(url).openStream());
			// Each entry is read fully into memory and then written; a folder entry only creates
			// folders.
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are made here because a zip need not list a folder entry before
				// the files inside it.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				out.write(read(zip));
				out.close();
			}
			zip.close();
			return dir;
		} catch (Exception e) {
			e.printStackTrace();
			// Files unpacked before the failure stay in dir; only the null result reports it.
			return null;
		}
	}

	static void saveAdInfo(AdInfo info, String path) {
		try {
			// Serializes the whole AdInfo, its lists included; a failure is only printed, so the
			// file may be missing or partial.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(info);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static void deleteFile(File file) {
		// Children go first because File.delete fails on a non-empty folder; for a plain file
		// listFiles gives null and only the file is deleted.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteFile(child);
		file.delete();
	}

	/**
	 * Downloads url into folder through a .tmp file. The arguments are kept under the .tmp path until
	 * the file is complete, so that CacheCleaner can start an unfinished download again.
	 */
	static void download(String url, Context context, boolean notify, int adId, boolean install, String folder, short type) {
		// The name is everything after the last slash; for a url ending in /app.apk the files are
		// app.apk.tmp and then app.apk.
		String name = url.substring(url.lastIndexOf('/') + 1);
		File tmp = new File(folder, name + ".tmp");
		SharedPreferences downloads = context.getSharedPreferences("adwo_downloads", Context.MODE_PRIVATE);
		// The record, keyed by the .tmp's absolute path, reads
		// url,,,notify,,,adId,,,install,,,folder,,,type with booleans as 1 or 0. commit writes it
		// before the slow transfer starts.
		downloads.edit().putString(tmp.getAbsolutePath(), url + ",,," + (notify ? 1 : 0) + ",,," + adId + ",,,"
				+ (install ? 1 : 0) + ",,," + folder + ",,," + type).commit();
		// runOnUiThread needs an Activity, so a plain Context downloads without the toast.
		if (notify && context instanceof Activity)
			((Activity) context).runOnUiThread(new DownloadToastTask((Activity) context, url, folder));
		try {
			new File(folder).mkdirs();
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(read(new URL(url).openStream()));
			} finally {
				out.close();
			}
			File file = new File(folder, name);
			// The rename and the record's removal happen only after a complete write, so a failed
			// transfer leaves both the .tmp and its record behind.
			tmp.renameTo(file);
			downloads.edit().remove(tmp.getAbsolutePath()).commit();
			if (install) {
				// FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Starts download on a worker thread, with its toast, for a creative's fields: install (0|1),,,url. */
	static void startDownload(final Context context, StringTokenizer fields, final int adId) {
		// Tokens are taken in the order install, then url; a missing one throws
		// NoSuchElementException on the caller's thread, before any thread starts.
		final boolean install = fields.nextToken().equals("1");
		final String url = fields.nextToken();
		new Thread(new Runnable() {
			public void run() {
				// These downloads always show the toast and go to the media cache with type 0.
				download(url, context, true, adId, install, AdConfig.mediaCacheDir, (short) 0);
			}
		}).start();
	}

	static String readDownloadInfo(Context context, String path) {
		// Gives the pending record for a .tmp path, or null once it has finished.
		return context.getSharedPreferences("adwo_downloads", Context.MODE_PRIVATE).getString(path, null);
	}

	static int getDailyShowCount(Context context, String day) {
		// Counts are keyed by the day string, and a day with none gives 0.
		return context.getSharedPreferences("adwo_daily", Context.MODE_PRIVATE).getInt(day, 0);
	}

	static void resetDailyCounts(Context context) {
		// Clears the count of every day, not only today's.
		context.getSharedPreferences("adwo_daily", Context.MODE_PRIVATE).edit().clear().commit();
	}

	static void saveDailyShowCount(String day, int count, Context context) {
		context.getSharedPreferences("adwo_daily", Context.MODE_PRIVATE).edit().putInt(day, count).commit();
	}

	static int getAdShowCount(Context context, String adId) {
		// Counts per ad id kept in a separate file from the daily ones; an unknown id gives 0.
		return context.getSharedPreferences("adwo_shows", Context.MODE_PRIVATE).getInt(adId, 0);
	}

	static void saveAdShowCount(String adId, int count, Context context) {
		context.getSharedPreferences("adwo_shows", Context.MODE_PRIVATE).edit().putInt(adId, count).commit();
	}

	/** Whether the package named entry is installed. */
	static boolean isEntryPresent(Context context, String entry) {
		try {
			// getPackageInfo throws NameNotFoundException for a missing package, the only
			// exception turned into false.
			context.getPackageManager().getPackageInfo(entry, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Keeps a statistics record. */
	static void saveValue(String key, String value, Context context) {
		context.getSharedPreferences("adwo_stats", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** contact: name,,,phone,,,email; the phone and the email may be left out. */
	static void saveToAddressBook(Context context, String contact) {
		// split drops trailing empty strings, so "Ann,,," yields one field and only the name row
		// is written.
		String[] fields = contact.split(",,,");
		ContentResolver resolver = context.getContentResolver();
		// An empty raw contact is inserted first; its id ties the name, phone and email data rows
		// together.
		long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		insertContactData(resolver, id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, fields[0]);
		if (fields.length > 1)
			insertContactData(resolver, id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
					ContactsContract.CommonDataKinds.Phone.NUMBER, fields[1]);
		if (fields.length > 2)
			insertContactData(resolver, id, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
					ContactsContract.CommonDataKinds.Email.ADDRESS, fields[2]);
	}

	private static void insertContactData(ContentResolver resolver, long rawContactId, String mimeType, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.MIMETYPE, mimeType);
		values.put(column, value);
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
	}

	/** event: title,,,description,,,start,,,end, the times as yyyy-MM-dd HH:mm:ss. Gives the event's id, or -1. */
	static long saveToCalendar(Context context, String event) {
		try {
			// All four fields are required; with fewer, the index throws, which is caught and
			// gives -1.
			String[] fields = event.split(",,,");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ContentValues values = new ContentValues();
			// The event always goes into the calendar with id 1.
			values.put(CalendarContract.Events.CALENDAR_ID, 1);
			values.put(CalendarContract.Events.TITLE, fields[0]);
			values.put(CalendarContract.Events.DESCRIPTION, fields[1]);
			// Times are parsed in the default time zone, the same zone recorded as the event's.
			values.put(CalendarContract.Events.DTSTART, format.parse(fields[2]).getTime());
			values.put(CalendarContract.Events.DTEND, format.parse(fields[3]).getTime());
			values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			return ContentUris.parseId(context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values));
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** Saves the event as saveToCalendar does, with an alert the given minutes before it starts. */
	static void saveToReminder(Context context, int minutes, String event) {
		long id = saveToCalendar(context, event);
		// When the event insert fails, no reminder is added, so none is left without its event.
		if (id < 0)
			return;
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Reminders.EVENT_ID, id);
		values.put(CalendarContract.Reminders.MINUTES, minutes);
		values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
		context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
	}

	/** Downloads the image into dir and has the media scanner put it in the album. */
	static void saveImage(String url, Activity activity, String dir) {
		try {
			byte[] image = read(new URL(url).openStream());
			// The file name is the part of the url after the last slash.
			File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(image);
			out.close();
			// The scan broadcast is what makes the saved file appear in the album.
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Starts recording from the microphone, for its level only; null when that fails. */
	static MediaRecorder startRecorder() {
		// The setters must run in this order, source, format, encoder, file, prepare, start, or
		// MediaRecorder throws; writing to /dev/null keeps no audio.
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile("/dev/null");
			recorder.prepare();
			recorder.start();
			return recorder;
		} catch (Exception e) {
			e.printStackTrace();
			// Releasing on failure frees the microphone for other apps.
			recorder.release();
			return null;
		}
	}

	static Bitmap downloadBitmap(String url) {
		try {
			// decodeStream gives null when the bytes are not an image, so callers test for null
			// either way.
			return BitmapFactory.decodeStream(new URL(url).openStream());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Posts the image as multipart form data: the file under key, slot under param. Gives the answer, or null. */
	static String uploadImage(String path, String url, String slot, String key, String param) {
		try {
			// The boundary must not occur inside the image bytes; a time-based value makes a clash
			// unlikely.
			String boundary = "adwo" + System.currentTimeMillis();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = connection.getOutputStream();
			// Parts in order: slot as a plain field named param, then the file under key with its
			// name and image/jpeg type, each opened by --boundary and CRLF.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param + "\"\r\n\r\n" + slot
					+ "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"; filename=\""
					+ new File(path).getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			InputStream image = new FileInputStream(path);
			out.write(read(image));
			image.close();
			// The closing delimiter, --boundary--, ends the body.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// Reading the response completes the request; the answer is decoded as UTF-8.
			return new String(read(connection.getInputStream()), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}

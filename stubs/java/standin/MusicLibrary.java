/*
 * Stand-in for the songs on the phone (the host's part; the app reads them through the MediaStore):
 * install() adds a few tiny generated songs (WAV, 8 kHz 8-bit mono silence) as a media scanner and
 * a file copy would: a row each in the MediaStore's audio table (Music/<artist>/<title>.wav, with
 * title, artist and duration), the file at the path that the MediaStore gives it, and a media
 * entry each in Robolectric's MediaPlayer so that it plays the file.
 * The app reads the songs once a process (util.MusicUtils keeps the first list that has songs);
 * Robolectric's tests share one process's statics, so a later install() puts the same files back.
 */
package standin;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MusicLibrary {

	/** Artist, title and seconds of each song. */
	private static final String[][] SONGS = { { "Anna Rise", "Morning Light", "3" },
			{ "The Tide", "Blue River", "2" }, { "Anna Rise", "Calm Sea", "1" } };
	public static final int RATE = 8000;

	/** The files of the first install: the app keeps the list that it read first, for the process. */
	private static final List<File> installed = new ArrayList<File>();

	/** Adds the songs to the phone (again at their first files, once installed); returns their files. */
	public static List<File> install(Context context) throws IOException {
		if (!installed.isEmpty()) {
			for (int i = 0; i < installed.size(); i++) {
				int size = RATE * Integer.parseInt(SONGS[i][2]);
				write(installed.get(i), size);
				playable(installed.get(i).getPath(), size * 1000 / RATE);
			}
			return installed;
		}
		ContentResolver resolver = context.getContentResolver();
		for (String[] song : SONGS) {
			int size = RATE * Integer.parseInt(song[2]);
			ContentValues row = new ContentValues();
			row.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/" + song[0] + "/");
			row.put(MediaStore.Audio.Media.DISPLAY_NAME, song[1] + ".wav");
			row.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-wav");
			row.put(MediaStore.Audio.Media.TITLE, song[1]);
			row.put(MediaStore.Audio.Media.TITLE_KEY, song[1].toLowerCase());
			row.put(MediaStore.Audio.Media.ARTIST, song[0]);
			row.put(MediaStore.Audio.Media.ARTIST_KEY, song[0].toLowerCase());
			row.put(MediaStore.Audio.Media.ALBUM, song[0]);
			row.put(MediaStore.Audio.Media.DURATION, size * 1000 / RATE);
			row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
			Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
			Cursor cursor = resolver.query(uri, new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
			cursor.moveToFirst();
			File file = new File(cursor.getString(0));
			cursor.close();
			write(file, size);
			playable(file.getPath(), size * 1000 / RATE);
			installed.add(file);
		}
		return installed;
	}

	private static void write(File file, int size) throws IOException {
		file.getParentFile().mkdirs();
		byte[] wav = wav(size);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(wav);
		} finally {
			out.close();
		}
	}

	/** A song of size bytes of silence (RATE bytes a second) as a WAV file's bytes. */
	public static byte[] wav(int size) {
		byte[] wav = new byte[44 + size];
		for (int i = 44; i < wav.length; i++) {
			wav[i] = (byte) 0x80;
		}
		// RIFF header, "fmt " chunk (PCM, mono, rate, byte rate, block 1, 8 bits), "data" chunk
		int[] header = { 0x46464952, 36 + size, 0x45564157, 0x20746d66, 16, 1 | 1 << 16, RATE, RATE, 1 | 8 << 16,
				0x61746164, size };
		for (int i = 0; i < header.length; i++) {
			for (int b = 0; b < 4; b++) {
				wav[4 * i + b] = (byte) (header[i] >> 8 * b);
			}
		}
		return wav;
	}

	/** Robolectric's MediaPlayer plays only the sources it is told of (with their length in ms). */
	private static void playable(String path, int duration) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
	}
}

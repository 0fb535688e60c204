/*
 * Stand-in for Android's media store (content authority "media") and its scanner, which
 * Robolectric, this app's host here, does not have. It serves the video and audio files under the
 * folder it is given, read again at each query, with the columns the app asks for computed from
 * the files; a delete by _data=? removes the file, as the device's media store does. It also tells
 * Robolectric's MediaPlayer and MediaMetadataRetriever about each file it serves or is asked to
 * scan, so that they accept it.
 */
package host;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

public class MediaStoreStub extends ContentProvider {

    static final List<String> VIDEO = Arrays.asList("mp4", "m4v", "mkv", "3gp", "webm", "avi", "mov");
    static final List<String> AUDIO = Arrays.asList("mp3", "wav", "m4a", "ogg", "aac", "flac");
    static final String UNKNOWN = "<unknown>";
    static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DURATION,
            MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM};

    static File folder;

    /**
     * Serves the files under this folder on the "media" authority, the way the device's media
     * store would, and grants the storage permissions that a user would.
     */
    public static void install(File mediaFolder) {
        folder = mediaFolder;
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IntentFilter scanFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFilter.addDataScheme("file");
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                File file = new File(intent.getData().getPath());
                if (file.isFile()) {
                    register(file);
                }
            }
        }, scanFilter);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    static List<File> files(Uri uri) {
        List<String> extensions = uri.getPathSegments().contains("audio") ? AUDIO : VIDEO;
        List<File> found = new ArrayList<>();
        collect(folder, extensions, found);
        found.sort(null);
        return found;
    }

    static void collect(File dir, List<String> extensions, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            if (child.isDirectory()) {
                collect(child, extensions, found);
            } else if (extensions.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT))) {
                found.add(child);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        List<File> files = files(uri);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            long[] info = register(file);
            String[] tag = id3v1(file);
            List<Object> values = Arrays.asList(i + 1, file.getAbsolutePath(), file.getName(), file.length(),
                    info[0], tag[0], tag[1]);
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                int column = Arrays.asList(COLUMNS).indexOf(columns[c]);
                row[c] = column < 0 ? null : values.get(column);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        for (File file : files(uri)) {
            if (file.getAbsolutePath().equals(selectionArgs[0]) && file.delete()) {
                deleted++;
            }
        }
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Tells MediaPlayer and MediaMetadataRetriever the file's duration and, for a video, its size.
     * Returns {duration in ms, width, height}.
     */
    static long[] register(File file) {
        long[] info = headerInfo(file);
        String path = file.getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) info[0], 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(info[0]));
        if (info[1] > 0) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(info[1]));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(info[2]));
        }
        return info;
    }

    /**
     * Duration from an MP4's mvhd box, a WAV's RIFF header or an MP3's first frame, width and
     * height from an MP4's first visual tkhd box; zero where the file holds none of these.
     */
    static long[] headerInfo(File file) {
        long[] info = new long[3];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[12];
            if (in.read(head) == 12 && new String(head, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")) {
                wavDuration(in, info);
            } else if (new String(head, 0, 3, StandardCharsets.ISO_8859_1).equals("ID3")
                    || (head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0) {
                mp3Duration(in, head, info);
            } else {
                mp4Boxes(in, 0, in.length(), info);
            }
        } catch (IOException e) {
            // an unreadable file reports nothing, as the scanner would
        }
        return info;
    }

    static void wavDuration(RandomAccessFile in, long[] info) throws IOException {
        long byteRate = 0;
        long position = 12;
        while (position + 8 <= in.length()) {
            in.seek(position);
            String id = readType(in);
            long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            if (id.equals("fmt ")) {
                in.skipBytes(8);
                byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            } else if (id.equals("data") && byteRate > 0) {
                info[0] = size * 1000 / byteRate;
                return;
            }
            position += 8 + size + (size & 1);
        }
    }

    /** Bit rates in kbit/s by bit rate index 1 to 14, one row per MPEG version and layer. */
    static final int[][] MP3_KBPS = {
            {32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448}, // MPEG-1 Layer I
            {32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384}, // MPEG-1 Layer II
            {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}, // MPEG-1 Layer III
            {32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256}, // MPEG-2 and 2.5 Layer I
            {8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}}; // MPEG-2 and 2.5 Layers II, III

    /**
     * Skips an ID3v2 tag, reads the first frame header, then takes the frame count of a Xing or
     * Info header in that frame, or else the audio bytes (without the tags) at the frame's bit rate.
     */
    static void mp3Duration(RandomAccessFile in, byte[] head, long[] info) throws IOException {
        long start = 0;
        if (head[0] == 'I') {
            int tagSize = (head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14 | (head[8] & 0x7f) << 7 | (head[9] & 0x7f);
            start = 10 + tagSize + ((head[5] & 0x10) != 0 ? 10 : 0);
        }
        in.seek(start);
        int header = in.readInt();
        int version = header >>> 19 & 3; // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
        int layer = 4 - (header >>> 17 & 3);
        int bitRateIndex = header >>> 12 & 15;
        int rateIndex = header >>> 10 & 3;
        if (header >>> 21 != 0x7ff || version == 1 || layer == 4 || bitRateIndex == 0 || bitRateIndex == 15 || rateIndex == 3) {
            return;
        }
        boolean mpeg1 = version == 3;
        int sampleRate = new int[]{44100, 48000, 32000}[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
        int kbps = MP3_KBPS[mpeg1 ? layer - 1 : layer == 1 ? 3 : 4][bitRateIndex - 1];
        int samplesPerFrame = layer == 1 ? 384 : layer == 3 && !mpeg1 ? 576 : 1152;
        boolean mono = (header >>> 6 & 3) == 3;
        if (layer == 3) {
            in.seek(start + 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17)));
            String id = readType(in);
            if ((id.equals("Xing") || id.equals("Info")) && (in.readInt() & 1) != 0) {
                info[0] = (in.readInt() & 0xffffffffL) * samplesPerFrame * 1000 / sampleRate;
                return;
            }
        }
        long end = in.length();
        if (end >= start + 128) {
            in.seek(end - 128);
            end -= readType(in).startsWith("TAG") ? 128 : 0;
        }
        info[0] = (end - start) * 8 / kbps;
    }

    static void mp4Boxes(RandomAccessFile in, long start, long end, long[] info) throws IOException {
        long position = start;
        while (position + 8 <= end) {
            in.seek(position);
            long size = in.readInt() & 0xffffffffL;
            String type = readType(in);
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - position;
            }
            if (size < header) {
                return;
            }
            if (type.equals("moov") || type.equals("trak")) {
                mp4Boxes(in, position + header, position + size, info);
            } else if (type.equals("mvhd")) {
                int version = in.read();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = in.readInt() & 0xffffffffL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                info[0] = timescale > 0 ? duration * 1000 / timescale : 0;
            } else if (type.equals("tkhd") && info[1] == 0) {
                int version = in.read();
                // times, track id, duration, then reserved, layer, group, volume and the matrix
                in.skipBytes(3 + (version == 1 ? 32 : 20) + 52);
                info[1] = in.readInt() >>> 16;
                info[2] = in.readInt() >>> 16;
            }
            position += size;
        }
    }

    static String readType(RandomAccessFile in) throws IOException {
        byte[] type = new byte[4];
        in.readFully(type);
        return new String(type, StandardCharsets.ISO_8859_1);
    }

    /**
     * Artist and album from an MP3's ID3v1 tag, the last 128 bytes; "<unknown>" as Android reports
     * where there is none.
     */
    static String[] id3v1(File file) {
        String[] tag = {UNKNOWN, UNKNOWN};
        if (!file.getName().toLowerCase(Locale.ROOT).endsWith(".mp3") || file.length() < 128) {
            return tag;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] block = new byte[128];
            in.seek(file.length() - 128);
            in.readFully(block);
            if (new String(block, 0, 3, StandardCharsets.ISO_8859_1).equals("TAG")) {
                tag[0] = field(block, 33);
                tag[1] = field(block, 63);
            }
        } catch (IOException e) {
            // an unreadable tag reports unknown
        }
        return tag;
    }

    static String field(byte[] block, int offset) {
        String value = new String(block, offset, 30, StandardCharsets.ISO_8859_1).replace('\0', ' ').trim();
        return value.isEmpty() ? UNKNOWN : value;
    }
}

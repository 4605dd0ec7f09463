/*
 * Downloads the bytes at a URL on a background thread and stores them, with the given timestamp
 * and keyed by the same URL, through NotificationDbHelper.upsertImage. doInBackground reads the
 * whole response into memory and returns null on an empty URL or on any URL or I/O failure.
 * onPostExecute then receives that value and writes only non-null data, so a failed download
 * leaves the stored image unchanged.
 */
package app.notice;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import util.StringUtils;
import line.notice.LineNoticeConfig;
import app.net.CustomAsyncTask;
import app.net.Logger;
import app.notification.db.NotificationDbHelper;

/**
 * 指定されたURLから画像データを読み込んでbyte配列に変換し、保存するタスクです。
 *
 *
 */
public class ImageDownloadTask extends CustomAsyncTask<Void, Void, byte[]> {

    public static Logger log = new Logger("LAN-ImageDownloadTask");

    /**
     * Passed unchanged to upsertImage along with url; nothing else here reads it.
     */
    public long timestamp;
    public String url;

    /**
     * constructor
     * @param url リソースを特定するURL
     */
    public ImageDownloadTask(String url, long timestamp) {
        this.url = url;
        this.timestamp = timestamp;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public byte[] doInBackground(Void... voids) {
        log.info("downloadImage imageUrl:" + url);
        // A null or empty URL ends the task before any connection is made, and onPostExecute then
        // skips the write.
        if (StringUtils.isNullOrEmpty(url)) {
            return null;
        }

        long startTime = System.currentTimeMillis();

        HttpURLConnection conn = null;
        final int bufSize = 1024 * 1024;
        InputStream in = null;
        ByteArrayOutputStream baos = null;
        byte[] result = null;
        try {
            // Surrounding whitespace is trimmed before parsing; a malformed string throws
            // MalformedURLException and leaves result null.
            URL urlobj = new URL(url.trim());

            conn = (HttpURLConnection) urlobj.openConnection();
            in = new BufferedInputStream(conn.getInputStream());
            baos = new ByteArrayOutputStream();

            byte[] buf = new byte[bufSize];

            int bufLen;
            // read returns -1 at end of stream; until then each chunk of up to 1 MiB is appended,
            // so the whole body ends up in one array.
            while ((bufLen = in.read(buf)) > 0) {
                baos.write(buf, 0 ,bufLen);
            }
            result = baos.toByteArray();

        } catch (MalformedURLException e) {
            String message = "ImageDownloadTask e1:" + e;
        } catch (IOException e2){
            String message = "ImageDownloadTask e2:" + e2;
        } finally {
            // The streams are closed and the connection is dropped whether or not the read
            // succeeded; a failing close does not change result.
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    String message = "ImageDownloadTask e3:" + e;
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    String message = "ImageDownloadTask e4:" + e;
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Elapsed time is logged only when LineNoticeConfig.cacheEnabled is set.
        if (LineNoticeConfig.cacheEnabled) {
            long endTime = System.currentTimeMillis();
            log.info("downloadImage time:" + (endTime - startTime));
        }

        return result;
    }

    @Override
    public void onPostExecute(byte[] bytes) {
        if (bytes != null) {
            // requireContext is reached only when there is data to store.
            Context ctx = LineNoticeConfig.requireContext();
            new NotificationDbHelper(ctx).upsertImage(url, timestamp, bytes);
        }
        super.onPostExecute(bytes);
    }

}

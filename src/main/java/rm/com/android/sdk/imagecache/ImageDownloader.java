/*
 * Fetches images and raw files over HTTP or HTTPS and keeps them on device storage, with
 * ImageStorage as the on-disk index. Bitmaps go from downloadBitmap through decodeBitmap into
 * ImageStorage.saveImage, while cacheImage streams raw bytes into an "ads" folder under the files
 * or cache dir. Both kinds of file are named by HashUtil.sha1 of the full URL, which is how
 * getCachedPath and getBitmap find them later. Each HTTPS request first installs
 * ReportingTrustManager as the process-wide default, and most failures are reported through
 * ErrorReport and end as null, an empty string or an AdSdkException.
 */
package rm.com.android.sdk.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.exception.AdSdkException;
import rm.com.android.sdk.network.HashUtil;

public class ImageDownloader {

    /**
     * The platform default verifier, read once when the class loads and set on the connections
     * opened by downloadHttps and downloadVideoHttps.
     */
    static final HostnameVerifier HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    private final String errorMessage = "Failed to download image from url";

    private Context context;
    private ImageStorage storage;

    public ImageDownloader(Context context) {
        this.context = context;
        storage = new ImageStorage(context);
    }

    /**
     * Free space the app can use on path's filesystem, in whole MiB: available blocks times block
     * size, each cast to long before multiplying so large volumes cannot overflow int, then
     * divided by 1048576 with truncation. For example 500000 blocks of 4096 bytes give 2048000000
     * bytes, which is 1953; 1.9 MiB free gives 1.
     */
    public static long availableMegabytes(File path) {
        StatFs fileStats = new StatFs(path.getAbsolutePath());
        long bytesAvailable = (long) fileStats.getAvailableBlocks() *
                (long) fileStats.getBlockSize();
        return bytesAvailable / (1024 * 1024);
    }

    /**
     * Decodes the body into a Bitmap, or returns null if BitmapFactory cannot decode it. After
     * each OutOfMemoryError the stream is rewound and decoded again with inSampleSize 4, then 8,
     * dividing each side by that factor: a 2000x1000 image becomes 500x250, then 250x125. A third
     * OutOfMemoryError is reported and gives null.
     */
    private Bitmap decodeBitmap(URL spec, InputStream stream) throws IOException {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // kept so that a retry decodes the image from its start
        stream = new BufferedInputStream(stream);
        // A mark limit of Integer.MAX_VALUE keeps every byte read in the buffer. With a smaller
        // limit, reset() after a large failed decode would throw IOException instead of rewinding.
        stream.mark(Integer.MAX_VALUE);

        try {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (OutOfMemoryError oom) {
            try {
                options.inSampleSize = 4;
                stream.reset();
                bitmap = BitmapFactory.decodeStream(stream, null, options);
            } catch (OutOfMemoryError oom2) {
                try {
                    options.inSampleSize = 8;
                    stream.reset();
                    bitmap = BitmapFactory.decodeStream(stream, null, options);
                } catch (OutOfMemoryError oom3) {
                    new ErrorReport.Builder(oom3)
                            .setLocation("createBitmapFromInputStream")
                            .setUrl(spec.toString())
                            .build()
                            .report();
                }
            }
        }
        return bitmap;
    }

    /**
     * Builds a TLS SSLContext around ReportingTrustManager and makes its socket factory the
     * default for every HttpsURLConnection created afterwards in the process. Callers run it
     * before openConnection because a connection takes the default factory when it is created. On
     * failure the error is printed and reported, and the previous default stays in place.
     */
    private static void installTrustManager() {
        // Create a trust manager that reports invalid server certificates and validates the chain
        TrustManager[] trustManagers = new TrustManager[]{new ReportingTrustManager()};

        // Install it as the default for https connections
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReport.Builder(e)
                    .setAdUnit(Rm.AdUnit.BANNER)
                    .setLocation("trustAllHosts")
                    .build()
                    .report();
        }
    }

    /**
     * Reads the whole stream as text, ending each line with \n. As a result \r\n endings become
     * \n, and a final newline is added even when the body had none. The stream is closed in every
     * case, and a read error discards what was read and yields an empty string.
     */
    private static String readAsString(InputStream input) {
        StringBuilder content = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(input));
        String line;
        try {
            while ((line = in.readLine()) != null) {
                content.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content.toString();
    }

    /**
     * Creates only the last directory level. If that fails, the later createNewFile or
     * FileOutputStream call throws IOException, which the download methods catch.
     */
    private void ensureDirectory(File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdir();
        }
    }

    private static InputStream openHttpStream(URL spec) throws IOException {
        HttpURLConnection con = (HttpURLConnection) spec.openConnection();
        return con.getInputStream();
    }

    private static InputStream openHttpsStream(URL spec) throws IOException {
        installTrustManager();

        HttpsURLConnection con = (HttpsURLConnection) spec.openConnection();
        return con.getInputStream();
    }

    /**
     * Fetches and decodes an image over plain HTTP, returning null on any failure. If
     * getResponseCode throws, response stays 0, so the request is reported under the status tag
     * with ":0" appended rather than decoded. Any other non-200 status, for example 404, is
     * reported with that code.
     */
    private Bitmap downloadHttp(URL spec) {
        int response = 0;
        HttpURLConnection con = null;

        try {
            con = (HttpURLConnection) spec.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e)
                    .setLocation("downloadHttp1")
                    .setUrl(spec.toString())
                    .build()
                    .report();
            return null;
        }

        try {
            response = con.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e)
                    .setLocation("downloadHttp2")
                    .setUrl(spec.toString())
                    .build()
                    .report();
        }

        if (response == HttpURLConnection.HTTP_OK) {
            try {
                return decodeBitmap(spec, con.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
                new ErrorReport.Builder(e)
                        .setLocation("downloadHttp3")
                        .setUrl(spec.toString())
                        .build()
                        .report();
            }
        } else {
            new ErrorReport.Builder(new Exception())
                    .setLocation("AWSIMAGEHTTP:" + response)
                    .setUrl(spec.toString())
                    .build()
                    .report();
        }
        return null;
    }

    /**
     * Downloads the raw file into the first of the files dir and cache dir whose
     * availableMegabytes exceeds 1, which after truncation means at least 2 MiB free. When neither
     * has room, nothing is downloaded. Every path returns true, so cacheImage judges success by
     * looking the file up again.
     */
    private boolean saveToAvailableStorage(String url) {
        File toDirectory;

        // prefer the files dir when it has more than 1 MB free
        if (availableMegabytes(context.getFilesDir()) > 1) {
            toDirectory = context.getFilesDir();
        } else {
            // otherwise use the cache dir if it has more than 1 MB free
            if (availableMegabytes(context.getCacheDir()) > 1) {
                toDirectory = context.getCacheDir();
            } else {
                return true;
            }
        }

        downloadVideo(url, toDirectory);
        return true;
    }

    private Bitmap loadCachedBitmap(String url) {
        return storage.loadImage(url);
    }

    /**
     * The HTTPS counterpart of downloadHttp, with the same rules for null on failure and status
     * reports. It installs the trust manager before opening the connection and sets the verifier
     * before getResponseCode, which is the call that connects.
     */
    private Bitmap downloadHttps(URL spec) {
        int response = 0;
        HttpsURLConnection con = null;

        try {
            installTrustManager();

            con = (HttpsURLConnection) spec.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e)
                    .setLocation("downloadHttps1")
                    .setUrl(spec.toString())
                    .build()
                    .report();
            return null;
        }

        con.setHostnameVerifier(HOSTNAME_VERIFIER);

        try {
            response = con.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e)
                    .setLocation("downloadHttps2")
                    .setUrl(spec.toString())
                    .build()
                    .report();
        }

        if (response == HttpURLConnection.HTTP_OK) {
            try {
                return decodeBitmap(spec, con.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
                new ErrorReport.Builder(e)
                        .setLocation("downloadHttps3")
                        .setUrl(spec.toString())
                        .build()
                        .report();
            }
        } else {
            new ErrorReport.Builder(new Exception())
                    .setLocation("AWSIMAGEHTTPS:" + response)
                    .setUrl(spec.toString())
                    .build()
                    .report();
        }

        return null;
    }

    /**
     * Parses url and picks the transport by protocol: exactly "https" goes to downloadHttps, and
     * any other protocol goes to downloadHttp. A malformed url is reported and gives null.
     */
    private Bitmap downloadBitmap(String url) {
        URL spec = null;

        try {
            spec = new URL(url);

            return spec.getProtocol().equals("https") ? downloadHttps(spec) : downloadHttp(spec);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e)
                    .setLocation("download")
                    .setUrl(url)
                    .build()
                    .report();
        }

        return null;
    }

    public void downloadImage(String url) throws AdSdkException {
        downloadAndSaveImage(url, false);
    }

    /**
     * Dispatches a raw file download by protocol, like downloadBitmap. Only MalformedURLException
     * is handled here, because the two helpers catch their own IOExceptions and return nothing.
     */
    public void downloadVideo(String url, File directory) {
        URL spec = null;
        try {
            spec = new URL(url);

            if (spec.getProtocol().equals("https")) {
                downloadVideoHttps(url, directory);
            } else {
                downloadVideoHttp(url, directory);
            }
            return;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e)
                    .setLocation("download")
                    .setUrl(url)
                    .build()
                    .report();
            return;
        }
    }

    /**
     * Downloads the bitmap unless it is already cached and saves it to app storage
     *
     * @param url       address of the image
     * @param shareable whether the saved image is also added to the media store
     * @throws AdSdkException if the image could not be downloaded or saved
     */
    public void downloadAndSaveImage(String url, boolean shareable) throws AdSdkException {
        // check if bitmap is already cached
        Bitmap bitmap = loadCachedBitmap(url);
        // A cached bitmap ends the call with no network access and no save.
        if (bitmap == null) {
            bitmap = downloadBitmap(url);
            if (bitmap != null) {
                storage.saveImage(bitmap, url, shareable);
            } else {
                // A null download covers malformed URLs, connection errors, non-200 statuses and
                // undecodable or oversized images. Each of these was already reported where it
                // happened; this adds a report for the whole step before throwing.
                new ErrorReport.Builder(new Exception())
                        .setLocation("downloadAndSaveImage")
                        .setUrl(url)
                        .build()
                        .report();

                throw new AdSdkException(errorMessage);
            }
        }
    }

    /**
     * Makes sure the raw file for url is stored, downloading it only when getCachedPath finds
     * nothing. The second lookup is the success test: the helpers swallow errors and delete
     * partial files, so a file still missing means the attempt failed, including when no directory
     * had room.
     */
    public void cacheImage(String url) throws AdSdkException {
        String path = getCachedPath(url);
        if (path == null) {
            saveToAvailableStorage(url);
            if (getCachedPath(url) == null) {
                throw new AdSdkException(errorMessage);
            }
        }
    }

    /**
     * Streams the HTTPS body into directory/ads/ under the hash of url, overwriting any earlier
     * file of that name, in 1024-byte chunks until read returns -1. The file is opened before the
     * status is known, so it is deleted again on a non-200 status or on any IOException.
     */
    public void downloadVideoHttps(String url, File directory) {
        try {
            String hash = HashUtil.sha1(url);
            URL spec = new URL(url);

            installTrustManager();

            HttpsURLConnection con = (HttpsURLConnection) spec.openConnection();
            con.setHostnameVerifier(HOSTNAME_VERIFIER);
            con.setRequestMethod("GET");
            con.connect();

            File videoFolder = new File(directory + "/ads");
            ensureDirectory(videoFolder);

            File file = new File(videoFolder.getAbsolutePath(), hash);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fileOutput = new FileOutputStream(file.getAbsolutePath());
            // Only 200 counts as success, so a 204 or 206 response also deletes the file.
            int response = con.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = con.getInputStream();
                byte[] buffer = new byte[1024];
                int bytesRead = 0;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    fileOutput.write(buffer, 0, bytesRead);
                }
                inputStream.close();
            } else {
                new ErrorReport.Builder(new Exception())
                        .setLocation("AWSVIDEOHTTPS:" + response)
                        .setUrl(spec.toString())
                        .build()
                        .report();
                file.delete();
            }
            fileOutput.close();
        } catch (IOException e) {
            e.printStackTrace();
            // a broken download leaves no part of the video behind
            new File(directory + "/ads", HashUtil.sha1(url)).delete();
        }
    }

    public String getCachedPath(String url) {
        return storage.getPathFor(url);
    }

    /**
     * Plain-HTTP twin of downloadVideoHttps, with the same file naming, status handling and
     * cleanup, and no TLS setup.
     */
    public void downloadVideoHttp(String url, File toDirectory) {
        try {
            String hash = HashUtil.sha1(url);
            URL spec = new URL(url);
            HttpURLConnection con = (HttpURLConnection) spec.openConnection();
            con.setRequestMethod("GET");
            con.connect();

            File videoFolder = new File(toDirectory + "/ads");
            ensureDirectory(videoFolder);

            File file = new File(videoFolder.getAbsolutePath(), hash);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fileOutput = new FileOutputStream(file.getAbsolutePath());
            int response = con.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = con.getInputStream();
                byte[] buffer = new byte[1024];
                int bytesRead = 0;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    fileOutput.write(buffer, 0, bytesRead);
                }
                inputStream.close();
            } else {
                new ErrorReport.Builder(new Exception())
                        .setLocation("AWSVIDEOHTTP:" + response)
                        .setUrl(spec.toString())
                        .build()
                        .report();
                file.delete();
            }
            fileOutput.close();
        } catch (IOException e) {
            e.printStackTrace();
            // a broken download leaves no part of the video behind
            new File(toDirectory + "/ads", HashUtil.sha1(url)).delete();
        }
    }

    /**
     * Fetches a page's body as text on a background thread and passes it to the callback on the
     * main thread. Failures are reported and delivered as an empty string.
     */
    public static class PageDownloadTask extends AsyncTask<Void, Void, String> {

        public PageCallback callback;
        public String url;

        public PageDownloadTask(String url, PageCallback callback) {
            this.callback = callback;
            this.url = url;
        }

        @Override
        protected String doInBackground(Void... params) {
            URL spec = null;
            try {
                spec = new URL(url);
                return spec.getProtocol().equals("https") ? readAsString(openHttpsStream(spec)) : readAsString(openHttpStream(spec));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                new ErrorReport.Builder(e)
                        .setLocation("downloadPageMalformed")
                        .setUrl(url)
                        .build()
                        .report();
            } catch (IOException e) {
                // MalformedURLException is a subclass of IOException and is caught first. This
                // branch therefore runs only after new URL succeeded, so spec is non-null here.
                e.printStackTrace();
                new ErrorReport.Builder(e)
                        .setLocation("downloadPageIOException")
                        .setUrl(spec.toString())
                        .build()
                        .report();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                callback.onPageLoaded(result);
            }
        }

        public interface PageCallback {
            void onPageLoaded(String result);
        }
    }

    /**
     * Looks only in storage and never downloads; returns null when no stored copy decodes.
     */
    public Bitmap getBitmap(String url) {
        return loadCachedBitmap(url);
    }
}

/*
 * Stores and finds downloaded bitmaps on the device, each in an "ads" folder under a storage root
 * and named by HashUtil.sha1 of its URL. getPathFor and loadImage first set the shared subPath
 * field to "/" plus that hash, then walk StorageLocation in declaration order, so every private
 * lookup depends on one of those calls having run first. Saving compresses the bitmap to PNG and
 * tries the files dir, then the cache dir. ImageDownloader writes raw downloads in the same
 * layout, which is why getPathFor finds those files too.
 */
package rm.com.android.sdk.imagecache;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.exception.AdSdkException;
import rm.com.android.sdk.network.HashUtil;

public class ImageStorage {

    private final String errorMessage = "Failed to save downloaded image";

    /**
     * Declaration order is lookup order: findStoragePath and findBitmap stop at the first location
     * that yields a result.
     */
    enum StorageLocation {
        EXTERNAL,
        INTERNAL,
        CACHE
    }

    private Context context;
    /**
     * Always "/" followed by a URL hash. It is written by getPathFor and loadImage and read by
     * every location lookup, so it holds the key of the latest such call.
     */
    private String subPath;

    public ImageStorage(Context context) {
        this.context = context;
    }

    /**
     * Joins the directory and subPath by plain concatenation, which is why subPath starts with
     * "/", giving e.g. ".../files/ads/<hash>". Returns null when the directory is missing, but
     * does not check that the file exists.
     */
    private File resolveFile(String directory, String subPath) {
        File path = new File(directory);
        if (!path.exists()) {
            return null;
        }
        return new File(path.getPath() + subPath);
    }

    private String findStoragePath() {
        String path = null;

        for (StorageLocation s : StorageLocation.values()) {
            path = pathOf(s);
            if (path != null) {
                return path;
            }
        }

        return path;
    }

    /**
     * EXTERNAL yields no path, so getPathFor only returns files under the files dir or the cache
     * dir.
     */
    private String pathOf(StorageLocation location) {
        switch (location) {
            case EXTERNAL: {
                // external storage is not looked up for paths
                break;
            }
            case INTERNAL: {
                return internalPath();
            }
            case CACHE: {
                return cachePath();
            }
        }
        return null;
    }

    private void ensureDirectory(File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdir();
        }
    }

    /**
     * Registers the saved file as an image in the shared MediaStore. The bucket id is the hashCode
     * of the lower-cased parent path and the bucket name is the lower-cased folder name, so these
     * images are grouped in one "ads" bucket. The PNG MIME type matches saveBitmap's output.
     */
    private void insertIntoMediaStore(File file, String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.DATE_ADDED, new Date().getTime());
        values.put(MediaStore.Images.Media.DATE_TAKEN, new Date().getTime());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.ImageColumns.DATA, file.toString());
        values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        File parent = file.getParentFile();
        String path = parent.toString().toLowerCase();
        String parentDir = parent.getName().toLowerCase();
        values.put(MediaStore.Images.Media.BUCKET_ID, path.hashCode());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, parentDir);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private boolean saveToFilesDir(Bitmap bitmap, String url, Context context) {
        return saveInDirectory(context.getFilesDir(), url, bitmap, context);
    }

    private boolean saveToExternal(Bitmap bitmap, String url, Context context, boolean shareable) {
        Environment.getExternalStorageDirectory();
        return false;
    }

    private boolean saveInDirectory(File dir, String url, Bitmap bitmap, Context context) {
        return saveBitmap(dir, url, bitmap, context, false);
    }

    /**
     * Writes the bitmap as PNG to dir/ads/ under the hash of url, replacing any earlier file. The
     * URL's last path segment, e.g. "a.png" for ".../img/a.png", or "default.png" when there is no
     * slash, serves only as the MediaStore title. Each failing step reports under its own location
     * tag, with the hash in the URL field, and returns false so that saveImage can try the next
     * directory.
     */
    private boolean saveBitmap(File dir, String url, Bitmap bitmap, Context context, boolean shareable) {
        String fileName = "";
        int slashIndex = url.lastIndexOf("/");
        if (slashIndex != -1) {
            fileName = url.substring(slashIndex + 1);
        } else {
            fileName = "default.png";
        }
        String hash = HashUtil.sha1(url);
        File photoFolder = new File(dir + "/ads");

        ensureDirectory(photoFolder);

        File file = new File(photoFolder.getAbsolutePath(), hash);
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            new ErrorReport.Builder(new Exception())
                    .setAdUnit(Rm.AdUnit.BANNER)
                    .setLocation("save1")
                    .setUrl(hash)
                    .build()
                    .report();
            return false;
        }
        // PNG is lossless, so the quality argument of 100 does not change the output.
        if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
            try {
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
                new ErrorReport.Builder(e)
                        .setAdUnit(Rm.AdUnit.BANNER)
                        .setLocation("save2")
                        .setUrl(hash)
                        .build()
                        .report();
                return false;
            }
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                new ErrorReport.Builder(e)
                        .setAdUnit(Rm.AdUnit.BANNER)
                        .setLocation("save3")
                        .setUrl(hash)
                        .build()
                        .report();
                return false;
            }
        } else {
            new ErrorReport.Builder(new Exception())
                    .setAdUnit(Rm.AdUnit.BANNER)
                    .setLocation("compressed")
                    .setUrl(hash)
                    .build()
                    .report();
            return false;
        }

        if (shareable) {
            insertIntoMediaStore(file, fileName);
        }
        return true;
    }

    /**
     * Unlike findStoragePath, this also tries the ads folder on external storage before the files
     * and cache dirs.
     */
    private Bitmap findBitmap() {
        Bitmap bitmap = null;
        for (ImageStorage.StorageLocation s : ImageStorage.StorageLocation.values()) {
            bitmap = loadBitmapAt(s);
            if (bitmap != null) {
                return bitmap;
            }
        }
        return bitmap;
    }

    /**
     * Returns null for a null file, and decodeFile itself returns null when the file is missing or
     * is not an image. Out-of-memory retries use inSampleSize 4, then 8, as
     * ImageDownloader.decodeBitmap does, and a third failure is reported and gives null.
     */
    private Bitmap loadBitmapFromFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (file == null) {
            return null;
        }
        String path = file.getAbsolutePath();
        if (path == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError oom) {
            try {
                options.inSampleSize = 4;
                return BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError oom2) {
                try {
                    options.inSampleSize = 8;
                    return BitmapFactory.decodeFile(path, options);
                } catch (OutOfMemoryError oom3) {
                    new ErrorReport.Builder(oom3)
                            .setUrl(path)
                            .setLocation("getBitmapFromFile")
                            .build()
                            .report();
                }
            }
        }
        return null;
    }

    private Bitmap loadBitmapAt(ImageStorage.StorageLocation location) {
        switch (location) {
            case EXTERNAL: {
                return loadExternalBitmap();
            }
            case INTERNAL: {
                return loadInternalBitmap();
            }
            case CACHE: {
                return loadCacheBitmap();
            }
            default: {
                return null;
            }
        }
    }

    private boolean saveToCacheDir(Bitmap bitmap, String url, Context context) {
        return saveInDirectory(context.getCacheDir(), url, bitmap, context);
    }

    private Bitmap loadExternalBitmap() {
        return loadBitmapFromFile(resolveFile(adsPath(android.os.Environment.getExternalStorageDirectory().toString()), subPath));
    }

    /**
     * Existence is checked here rather than in resolveFile. A directory that is present but lacks
     * the hashed file gives null, and the search moves on.
     */
    private String absolutePathOrNull(File file) {
        if (file == null || !file.exists()) {
            return null;
        } else {
            return file.getAbsolutePath();
        }
    }

    private String adsPath(String directory) {
        return new File(directory + "/ads").toString();
    }

    private String internalPath() {
        return absolutePathOrNull(
                resolveFile(adsPath(context.getFilesDir().toString()), subPath)
        );
    }

    private String cachePath() {
        return absolutePathOrNull(
                resolveFile(adsPath(context.getCacheDir().toString()), subPath)
        );
    }

    private Bitmap loadInternalBitmap() {
        return loadBitmapFromFile(
                resolveFile(adsPath(context.getFilesDir().toString()), subPath)
        );
    }

    private Bitmap loadCacheBitmap() {
        return loadBitmapFromFile(
                resolveFile(adsPath(context.getCacheDir().toString()), subPath)
        );
    }

    /**
     * Returns the absolute path of the first existing file for url, checking the files dir before
     * the cache dir, or null.
     */
    public String getPathFor(String url) {
        subPath = "/" + HashUtil.sha1(url);
        return findStoragePath();
    }

    /**
     * Stops at the first save that succeeds, and throws AdSdkException only when the cache-dir
     * save, the last option, also fails.
     */
    public void saveImage(Bitmap bitmap, String url, boolean shareable) throws AdSdkException {
        if (saveToExternal(bitmap, url, context, shareable)) {
            return;
        }
        if (saveToFilesDir(bitmap, url, context)) {
            return;
        }
        if (saveToCacheDir(bitmap, url, context)) {
            return;
        } else {
            throw new AdSdkException(errorMessage);
        }
    }

    /**
     * Sets subPath for url, then returns the first stored copy that decodes, in location order, or
     * null.
     */
    public Bitmap loadImage(String url) {
        subPath = "/" + HashUtil.sha1(url);
        return findBitmap();
    }
}

/*
 * Returns a File for a name inside a folder under external storage, making the folder first when
 * needed.
 */
package app.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    /**
     * The file name in folder under the external storage root, the folder made when missing;
     * null when it can't be made.
     */
    public static File getExternalFile(String folder, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // An existing folder is reused; when mkdirs fails, for instance because a plain file has
        // that name, the caller gets null and must check for it.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, name);
    }
}

/*
 * Turns a bitmap upright by the EXIF orientation tag of the file it was decoded from, returning
 * either the same bitmap or a new transformed copy.
 */
package zennetro.watermarkaddtexttopictures;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ExifUtil {

    /**
     * Turns the decoded picture upright by the EXIF orientation of the file at src. A picture
     * that is upright already, or whose tags cannot be read, comes back as the same bitmap.
     */
    public static Bitmap rotateBitmap(String src, Bitmap bitmap) {
        int orientation;
        try {
            // A missing tag reads as ORIENTATION_NORMAL and falls to the default branch, so an
            // untagged picture comes back unchanged.
            orientation = new ExifInterface(src).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // The turn is applied first and postScale mirrors the turned picture; preScale
                // would mirror before turning and give a different result.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        // Turning about the origin moves pixels to negative coordinates, and createBitmap shifts
        // the mapped bounds back to 0,0, so a 40x20 picture turned 90 degrees comes out 20x40;
        // true asks for filtered resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

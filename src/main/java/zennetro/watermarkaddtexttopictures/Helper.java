/*
 * Static utilities that share no state, each reading only its arguments, the display metrics or
 * the app assets. They convert between pixels and sp, and map a TextView's position into bitmap
 * pixels through the ImageView's image matrix. They also build fixed color and font lists whose
 * order defines index positions, and create JPEG files and remove their MediaStore rows.
 */
package zennetro.watermarkaddtexttopictures;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Helper {

    /**
     * Divides by the scaled density, which includes the user's font-size setting; for example, 48
     * px at a scaled density of 3.0 gives 16 sp.
     */
    public static float pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    /**
     * Ratio of the bitmap's pixel width to the view's on-screen width: a 3000 px bitmap in a 1000
     * px view gives 3.0. A view not yet laid out has width 0, and float division then yields
     * Infinity instead of throwing.
     */
    public static float getScaleFactor(Bitmap bitmap, View view) {
        return (float) bitmap.getWidth() / view.getWidth();
    }

    /**
     * Applies the inverse of the matrix the ImageView draws its image with, turning the TextView's
     * top-left corner into bitmap pixels. The TextView's x and y are treated as ImageView
     * coordinates, so both views need a common origin. For example, a matrix that scales by 0.5
     * and shifts down by 100 maps (50, 300) to (100, 400).
     */
    public static float[] getPosition(ImageView imageView, TextView textView) {
        Matrix matrix = new Matrix();
        // If the image matrix cannot be inverted, invert returns false and leaves matrix as the
        // identity, so the view coordinates come back unchanged.
        imageView.getImageMatrix().invert(matrix);
        float[] pts = {textView.getX(), textView.getY()};

        matrix.mapPoints(pts);

        return pts;
    }

    /**
     * Builds a new list of 21 colors on each call; callers select by index, so the order is the
     * contract.
     */
    public static List<Integer> createColorArray() {
        List<Integer> color = new ArrayList<Integer>();

        color.add(Color.parseColor("#000000"));
        color.add(Color.parseColor("#ffffff"));
        color.add(Color.parseColor("#f44336"));
        color.add(Color.parseColor("#e91e63"));
        color.add(Color.parseColor("#9c27b0"));
        color.add(Color.parseColor("#673ab7"));
        color.add(Color.parseColor("#3f51b5"));
        color.add(Color.parseColor("#2196f3"));
        color.add(Color.parseColor("#03a9f4"));
        color.add(Color.parseColor("#00bcd4"));
        color.add(Color.parseColor("#009688"));
        color.add(Color.parseColor("#4caf50"));
        color.add(Color.parseColor("#8bc34a"));
        color.add(Color.parseColor("#cddc39"));
        color.add(Color.parseColor("#ffeb3b"));
        color.add(Color.parseColor("#ffc107"));
        color.add(Color.parseColor("#ff9800"));
        color.add(Color.parseColor("#ff5722"));
        color.add(Color.parseColor("#795548"));
        color.add(Color.parseColor("#9e9e9e"));
        color.add(Color.parseColor("#607d8b"));

        return color;
    }

    /**
     * Loads 43 typefaces from the app's assets on each call, in a fixed order that callers index
     * by position. Typeface.createFromAsset throws a RuntimeException for a missing asset, so
     * every name here must match a file in assets exactly.
     */
    public static List<Typeface> createFontArray(Activity activity) {
        List<Typeface> fontist = new ArrayList<Typeface>();

        fontist.add(Typeface.createFromAsset(activity.getAssets(), "AA_Haymaker.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "AmazOOSTROV.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "Anaktoria.otf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "atlantis.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "Avdira_J.otf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "BadScript.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "BambooGothic.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "BukhariScript.otf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "Carnet_de_voyage.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "CUPOU.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "cuprum.otf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "Dan.otf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "FakinGwenhwyfar.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "foo.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "Geisha.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "GOGOIA.otf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "haxrcorp.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "Insektofobiya.otf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "Jingleberry.otf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "Kankin.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "leaguegothic.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "Lobster.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "NK_Mono.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "Pecita.otf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "Perfograma.otf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "resagokr.otf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "Skyscraper.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "Steamy.otf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "suwikisu.otf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "szlichta07.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "UKIJDiT.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "UKIJDiY.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "ukijqolyazma.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "Veselka.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "yiggivoo.otf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "ZnikomitNo24.otf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "Bemount.otf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "Galaktika.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "koliko.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "Swistblnk.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "Tsarevich.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "Xiomara.ttf"));
        fontist.add(Typeface.createFromAsset(activity.getAssets(), "xlitol.ttf"));

        return fontist;
    }

    /**
     * Converts a size in a TypedValue unit to pixels using the system display metrics, not an app
     * context. For example, COMPLEX_UNIT_SP with 16 at a scaled density of 3.0 returns 48.
     */
    public static float getPixels(int unit, float size) {
        Resources r = Resources.getSystem();
        return TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
    }

    public static File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The trailing underscore separates the timestamp from the random digits that
        // createTempFile inserts before the ".jpg" suffix.
        String imageFileName = "Watermark_img_" + timeStamp + "_";
        // Resolves a Watermarks folder directly under the public external storage root. mkdir
        // creates only that last level and its result is not checked, so if the folder cannot be
        // made, createTempFile throws IOException.
        File storageDir = Environment.getExternalStoragePublicDirectory("Watermarks");
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
        // createTempFile creates the empty file on disk and picks a name not already in the
        // folder, even when two calls fall in the same second.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * Deletes the MediaStore row whose DATA column equals the file's canonical path. If that
     * removes no row and the absolute path is a different string, a second delete is tried with
     * the absolute path.
     */
    public static void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            // With the absolute path standing in, the equality check below skips a second,
            // identical delete.
            canonicalPath = file.getAbsolutePath();
        }
        // The external Files table spans all media types, so the row is matched by path alone.
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[] {canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[] {absolutePath});
            }
        }
    }
}

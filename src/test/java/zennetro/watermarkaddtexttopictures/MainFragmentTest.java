/*
 * Drives MainFragment through its ring button. A tap on the upper half must make a file under
 * Pictures/Watermarks, start a capture into it through a content URI, and show PreviewFragment
 * with the picture once the result comes back; a cancel must delete that file. A tap on the lower
 * half starts a gallery pick, and the result's URI is turned into a path through the DATA column
 * of MediaStoreProvider, which is registered under the media authority. Its static fields carry
 * state between the test and the app. The last test lays out MenuAdapter rows and checks the label
 * and icon of each row, a recycled row included.
 */
package zennetro.watermarkaddtexttopictures;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    /**
     * The gallery's media store: answers the DATA column with the path of the picked picture, or
     * has no DATA column when the picture has no file, and keeps the path of the last row deleted.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Set by the test before the app queries; null makes query return a cursor with no DATA
         * column.
         */
        static String path;
        /**
         * Written by delete and read by SaveShareLoadTest to check which file the app removed from
         * the media store.
         */
        static String deleted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The single row holds one value, and MatrixCursor rejects a row whose length differs
            // from its column count, so the caller's projection must name exactly one column.
            MatrixCursor cursor = new MatrixCursor(path == null ? new String[] {MediaStore.Images.Media._ID} : projection);
            cursor.addRow(new Object[] {path});
            return cursor;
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
        public int delete(Uri uri, String selection, String[] args) {
            // Keeps only the first selection argument; the count reported is always 1, whatever
            // matches.
            deleted = args[0];
            return 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Taps at the horizontal centre; y picks the half, so height/4 lands in the upper half and
     * 3*height/4 in the lower one.
     */
    static void tap(View view, float y) {
        PreviewFragmentTest.touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y);
        PreviewFragmentTest.touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, y);
    }

    /**
     * The cast needs main_image to hold a BitmapDrawable.
     */
    static Bitmap shownPicture(MainActivity activity) {
        ImageView image = activity.findViewById(R.id.main_image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void upperHalfTakesPhotoIntoWatermarksAndCancelLeavesNoFile() throws Exception {
        // mountStorage points external storage at the parent of Pictures, so Watermarks sits next
        // to Pictures and that is where the capture file must appear.
        File watermarks = new File(Pictures.mountStorage(), "Watermarks");
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "host.camera";
        camera.activityInfo.name = "host.camera.Capture";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Makes ACTION_IMAGE_CAPTURE resolve to an activity in the package manager, so the capture
        // intent has a target.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        View ring = activity.findViewById(R.id.ringButton);

        tap(ring, ring.getHeight() / 4f);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent capture = started.intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The output must be a content URI from the app's FileProvider authority, not a file URI.
        assertEquals("zennetro.watermarkaddtexttopictures.fileprovider", output.getAuthority());
        File[] made = watermarks.listFiles();
        // Exactly one file already exists before any result arrives.
        assertEquals(1, made.length);
        assertTrue(made[0].getName().matches("Watermark_img_.*\\.jpg"));
        // Writes a 64x48 JPEG through the content URI, so the result has a real picture to decode.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the app was stopped while the camera was in front and starts again for the result
        activity = controller.recreate().get();
        // The result carries an empty intent, so the photo's location must come through the
        // recreation and not from the result.
        shadowOf(activity).callOnActivityResult(started.requestCode, Activity.RESULT_OK, new Intent());
        // Idling commits the fragment transaction before PreviewFragment is looked up.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PreviewFragment);
        assertEquals(64, shownPicture(activity).getWidth());
        assertEquals(48, shownPicture(activity).getHeight());

        // Removes the first file so that the counts below see only the second capture's file.
        made[0].delete();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        View ring2 = again.findViewById(R.id.ringButton);
        tap(ring2, ring2.getHeight() / 4f);
        // getNextStartedActivity also returns intents started for a result, and receiveResult
        // needs this one to route the cancel back.
        Intent cancelled = shadowOf(again).getNextStartedActivity();
        assertEquals(1, watermarks.listFiles().length);
        shadowOf(again).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        // A cancelled capture deletes the empty file made before the camera started.
        assertEquals(0, watermarks.listFiles().length);
    }

    @Test
    public void lowerHalfPicksFromGalleryByDataColumn() throws Exception {
        // A 40x30 red JPEG whose path the provider reports in DATA.
        String picked = Pictures.jpeg(new File(Pictures.mountStorage(), "picked.jpg"), 40, 30, Color.RED).getPath();
        // Registers MediaStoreProvider under the media authority, so queries and deletes on
        // MediaStore.Images URIs reach it.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View ring = activity.findViewById(R.id.ringButton);

        MediaStoreProvider.path = null;
        tap(ring, ring.getHeight() * 3 / 4f);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8")));
        // With no DATA column the app stays on MainFragment and shows the no_file toast.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MainFragment);
        assertEquals(activity.getString(R.string.no_file), ShadowToast.getTextOfLatestToast());

        MediaStoreProvider.path = picked;
        tap(ring, ring.getHeight() * 3 / 4f);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick intent targets the external images collection, whose row URIs the result then
        // carries.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        shadowOf(getMainLooper()).idle();
        assertEquals(40, shownPicture(activity).getWidth());
        assertEquals(30, shownPicture(activity).getHeight());
        // JPEG shifts channel values slightly, so red is checked by a threshold; it shows the
        // file's content was loaded and not just a bitmap of the same size.
        assertTrue(Color.red(shownPicture(activity).getPixel(20, 15)) > 200);
    }

    @Test
    public void menuRowsShowLabelWithCameraThenGalleryIcon() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = new ListView(activity);
        list.setAdapter(new MenuAdapter(activity, R.layout.main_menu_item, new String[] {"Take", "Pick"}));
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
        assertRow(list.getChildAt(0), "Take", Color.parseColor("#2196f3"));
        assertRow(list.getChildAt(1), "Pick", Color.parseColor("#4caf50"));
        // a recycled row gets the label and icon of its new position
        View row = list.getChildAt(0);
        // Passing the row as convertView must hand back the same view, rebound to position 1.
        assertSame(row, list.getAdapter().getView(1, row, list));
        assertRow(row, "Pick", Color.parseColor("#4caf50"));
    }

    private static void assertRow(View row, String label, int iconColor) {
        assertEquals(label, ((TextView) row.findViewById(R.id.menu_text_item)).getText().toString());
        ImageView icon = row.findViewById(R.id.item_image);
        // The icon is sampled at 24,24, so its bitmap must be at least 25 pixels wide and high.
        assertEquals(iconColor, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(24, 24));
    }
}

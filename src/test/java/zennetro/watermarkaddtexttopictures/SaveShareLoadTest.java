/*
 * Covers PreviewFragment's save, share, load and Back paths on mounted external storage. setUp
 * points external storage at the parent of Pictures and runs AsyncTask work inline, so a save
 * finishes within the click, and tearDown restores the default executor. Saving with no texts
 * writes nothing and shows no dialog. With texts it writes a PNG into Watermarks at the picture's
 * full size, stores the texts in the activity's preferences for the load button, and shows a
 * dialog with either a share panel or a fail panel.
 */
package zennetro.watermarkaddtexttopictures;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zennetro.watermarkaddtexttopictures.PreviewFragmentTest.addText;
import static zennetro.watermarkaddtexttopictures.PreviewFragmentTest.click;
import static zennetro.watermarkaddtexttopictures.PreviewFragmentTest.dialog;
import static zennetro.watermarkaddtexttopictures.PreviewFragmentTest.open;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SaveShareLoadTest {
    private File pictures;
    private File watermarks;

    @Before
    public void setUp() {
        pictures = Pictures.mountStorage();
        // Robolectric's Environment creates this folder when it is asked for, so list() below
        // returns an array and not null.
        watermarks = Environment.getExternalStoragePublicDirectory("Watermarks");
        // AsyncTask work runs at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Resets the executor so the inline running does not reach other tests.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    private PreviewFragment openWhite() throws Exception {
        // A 300x600 white picture in Pictures, opened as a gallery pick and not a camera photo.
        return open(Pictures.jpeg(new File(pictures, "white.jpg"), 300, 600, Color.WHITE).getPath(), false);
    }

    private static void save(PreviewFragment preview) {
        click(preview.getView().findViewById(R.id.save_watermark));
    }

    @Test
    public void saveDrawsTextsIntoPngAndSharePanelSharesIt() throws Exception {
        PreviewFragment preview = openWhite();
        save(preview);
        assertNull(dialog());
        // With no texts, nothing is written and no dialog is shown.
        assertEquals(0, watermarks.list().length);

        TextView text = addText(preview, "Top", 0, 0);
        save(preview);
        File[] saved = watermarks.listFiles();
        assertEquals(1, saved.length);
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(300, png.getWidth());
        // The PNG keeps the picture's full 300x600, not the size it is shown at on screen.
        assertEquals(600, png.getHeight());
        // the text's rectangle in the picture, by the scale the picture is drawn at on screen
        Matrix toPicture = new Matrix();
        // The inverse of the image matrix maps view coordinates to picture pixels: at half scale,
        // a 100-pixel-wide text box covers 200 picture pixels.
        preview.imageView.getImageMatrix().invert(toPicture);
        RectF box = new RectF(text.getX(), text.getY(), text.getX() + text.getWidth(), text.getY() + text.getHeight());
        toPicture.mapRect(box);
        int right = 0, below = 0;
        for (int x = 0; x < png.getWidth(); x++) {
            for (int y = 0; y < png.getHeight(); y++) {
                if (Color.red(png.getPixel(x, y)) < 80) {
                    right = Math.max(right, x);
                    // Pixels with red under 80 count as text against the white picture; right
                    // keeps the furthest one to the right, and below counts those more than a
                    // pixel under the mapped box.
                    below += y > box.bottom + 1 ? 1 : 0;
                }
            }
        }
        // The text's right edge must fall within a tenth of the box's width of its mapped right
        // edge.
        assertEquals(box.right, right, box.width() / 10);
        assertEquals(0, below);
        // The top-left corner stays white, above the text.
        assertEquals(Color.WHITE, png.getPixel(10, 10));
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.ll_share).getVisibility());
        // After the save the share panel is shown and the loading panel is hidden.
        assertEquals(View.GONE, dialog().findViewById(R.id.ll_loading).getVisibility());
        assertEquals(preview.getString(R.string.saved_in) + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
        // Texts go to the activity's preferences under indexed keys, text0 for the first.
        assertEquals("Top", preview.getActivity().getPreferences(Context.MODE_PRIVATE).getString("text0", null));

        click(dialog().findViewById(R.id.share));
        Intent chooser = shadowOf(preview.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Share wraps an ACTION_SEND that carries the saved file's file URI as its stream inside a
        // chooser.
        assertEquals(Uri.fromFile(saved[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * The device's Environment, which names a public folder without making it (Robolectric's
     * makes it, and throws where a file stands in its place).
     */
    @Implements(Environment.class)
    public static class DeviceEnvironment extends ShadowEnvironment {
        @Implementation
        protected static File getExternalStoragePublicDirectory(String type) {
            // Only builds the path and creates nothing, so a file already at Watermarks stays a
            // file.
            return new File(Environment.getExternalStorageDirectory(), type);
        }
    }

    @Test
    @Config(shadows = DeviceEnvironment.class)
    public void saveWhereWatermarksFolderCannotBeMadeShowsFailPanel() throws Exception {
        // A plain file at the Watermarks path keeps the folder from being made there.
        assertTrue(watermarks.createNewFile());
        PreviewFragment preview = openWhite();
        addText(preview, "Hi", 0, 0);
        save(preview);
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.ll_fail).getVisibility());
        assertEquals(View.GONE, dialog().findViewById(R.id.ll_share).getVisibility());
        // The failed save shows the fail panel in place of the share panel, and the error toast.
        assertEquals(preview.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadBringsBackLastSavedTextsClampedIntoView() throws Exception {
        PreviewFragment preview = openWhite();
        click(preview.getView().findViewById(R.id.load_prev));
        // Before any save, load finds nothing and shows the no_saved toast.
        assertEquals(preview.getString(R.string.no_saved), ShadowToast.getTextOfLatestToast());

        TextView text = addText(preview, "Back", 4, 7);
        text.setAlpha(0.3f);
        text.setX(12);
        // Font row 4 and colour row 7, with alpha and position set directly, so the load must
        // restore each of them.
        text.setY(34);
        save(preview);
        FrameLayout root = preview.root;
        // The view is removed first, so the text after load must be a new view built from
        // preferences.
        root.removeView(text);
        click(preview.getView().findViewById(R.id.load_prev));
        assertEquals(2, root.getChildCount());
        TextView loaded = (TextView) root.getChildAt(1);
        assertEquals("Back", loaded.getText().toString());
        assertEquals(text.getTextSize(), loaded.getTextSize(), 0.01f);
        assertEquals(text.getTag(), loaded.getTag());
        assertSame(preview.fontsList.get(4), loaded.getTypeface());
        assertEquals(Color.parseColor("#2196f3"), loaded.getCurrentTextColor());
        assertEquals(0.3f, loaded.getAlpha(), 0.001f);
        assertEquals(12f, loaded.getX(), 0.01f);
        assertEquals(34f, loaded.getY(), 0.01f);

        preview.getActivity().getPreferences(Context.MODE_PRIVATE).edit()
                .putFloat("x0", 5000).putFloat("y0", 5000).commit();
        click(preview.getView().findViewById(R.id.load_prev));
        // Loading again replaces the earlier loaded text rather than adding another, so root still
        // has two children.
        assertEquals(2, root.getChildCount());
        loaded = (TextView) root.getChildAt(1);
        assertTrue(loaded.getX() > 0 && loaded.getX() < root.getWidth());
        assertTrue(loaded.getY() > 0 && loaded.getY() < root.getHeight());
    }

    @Test
    public void backDeletesCameraPhotoOnlyFromDiskAndMediaStore() throws Exception {
        // Registers the media store provider so the app's delete reaches it and records its
        // argument.
        Robolectric.buildContentProvider(MainFragmentTest.MediaStoreProvider.class).create("media");
        File photo = Pictures.jpeg(new File(pictures, "camera.jpg"), 40, 30, Color.WHITE);
        PreviewFragment preview = open(photo.getPath(), true);
        preview.getActivity().onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertFalse(photo.exists());
        // Back on a camera photo deletes the file and the media store row, passing the canonical
        // path as the first selection argument.
        assertEquals(photo.getCanonicalPath(), MainFragmentTest.MediaStoreProvider.deleted);

        File picked = Pictures.jpeg(new File(pictures, "picked.jpg"), 40, 30, Color.WHITE);
        preview = open(picked.getPath(), false);
        preview.getActivity().onBackPressed();
        shadowOf(getMainLooper()).idle();
        // A picked picture is kept when Back is pressed.
        assertTrue(picked.exists());
    }
}

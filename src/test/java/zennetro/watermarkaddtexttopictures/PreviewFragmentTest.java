/*
 * Exercises PreviewFragment, which shows the picture at the path in its arguments and lets the
 * user place text views over it in its FrameLayout root. The static helpers open the fragment in a
 * new MainActivity, click views, work the latest AlertDialog and send touch events; each idles the
 * main looper so that posted work is done before the asserts, and MainFragmentTest and
 * SaveShareLoadTest reuse them. The tests cover EXIF orientation, a decode that runs short of
 * memory, ExifUtil on its own, the add and edit dialogs, and dragging a text.
 */
package zennetro.watermarkaddtexttopictures;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNativeBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class PreviewFragmentTest {
    /**
     * A fresh folder per test holds the files that photo and the low-memory test write.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the preview of the picture at path as MainFragment does. */
    static PreviewFragment open(String path, boolean fromCamera) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("link", path);
        // The keys link and fromCamera must be those the fragment reads; fromCamera decides
        // whether Back deletes the photo, as SaveShareLoadTest checks.
        bundle.putBoolean("fromCamera", fromCamera);
        PreviewFragment preview = new PreviewFragment();
        preview.setArguments(bundle);
        activity.replaceFragment(preview);
        // Runs the replace transaction, so the fragment's view exists on return.
        shadowOf(getMainLooper()).idle();
        return preview;
    }

    static void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        // The latest dialog stays the same object until another is shown, so tests compare it by
        // identity to tell whether a new dialog opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) {
        click(dialog().getButton(button));
    }

    /** Adds a text through the add dialog, with the font and colour at the given spinner rows. */
    static TextView addText(PreviewFragment preview, String text, int font, int color) {
        fillAddDialog(preview, text, font, color);
        press(DialogInterface.BUTTON_POSITIVE);
        // The new text is taken as root's last child, so the add dialog must append it at the end.
        return (TextView) preview.root.getChildAt(preview.root.getChildCount() - 1);
    }

    /** Opens the add dialog and types the text and picks the spinner rows, without pressing OK. */
    static void fillAddDialog(PreviewFragment preview, String text, int font, int color) {
        click(preview.getView().findViewById(R.id.add_watermark));
        ((EditText) dialog().findViewById(R.id.editTextDialogUserInput)).setText(text);
        ((Spinner) dialog().findViewById(R.id.text_font)).setSelection(font);
        ((Spinner) dialog().findViewById(R.id.text_color)).setSelection(color);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment and metaState is 0; each call idles, so the
        // fragment's handling has finished on return.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** A 40x20 white JPEG whose top-left 20x10 quarter is red, with the given EXIF orientation. */
    private String photo(int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The red block covers x 0 to 19 and y 0 to 9, so 5,5 is red upright; a 90-degree turn
        // into 20x40 moves it to x 10 to 19 and y 0 to 19, so 15,5 is red and 5,35 is not.
        new Canvas(bitmap).drawRect(0, 0, 20, 10, red);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Zero writes no tag at all, which ExifUtil treats as upright.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file.getPath();
    }

    private static boolean red(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        // The thresholds allow for JPEG colour shifts, and the green bound keeps white, whose red
        // is also high, from counting.
        return Color.red(pixel) > 200 && Color.green(pixel) < 60;
    }

    @Test
    public void showsPictureUprightByItsExifOrientation() throws Exception {
        // oriented is the decoded bitmap after its EXIF turn.
        Bitmap turned = open(photo(ExifInterface.ORIENTATION_ROTATE_90), false).oriented;
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        assertTrue(red(turned, 15, 5));
        assertFalse(red(turned, 5, 35));

        PreviewFragment upright = open(photo(0), false);
        assertEquals(40, upright.oriented.getWidth());
        assertTrue(red(upright.oriented, 5, 5));
        // imageView must be on screen once the fragment has opened.
        assertTrue(upright.imageView.isShown());
    }

    /** A device short of memory: a full-size decode of a file fails, a half-size one is served. */
    @Implements(value = BitmapFactory.class, callNativeMethodsByDefault = true)
    public static class LowMemoryBitmapFactory extends ShadowNativeBitmapFactory {
        @Implementation
        protected static Bitmap decodeFile(String path, BitmapFactory.Options options) throws IOException {
            // A decode with no options, or with inSampleSize below 2, throws; otherwise the file's
            // bytes are decoded with the same options, so an 800x600 file at inSampleSize 2 comes
            // out 400x300.
            if (options == null || options.inSampleSize < 2) {
                throw new OutOfMemoryError();
            }
            byte[] bytes = Files.readAllBytes(Paths.get(path));
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        }
    }

    @Test
    @Config(shadows = LowMemoryBitmapFactory.class)
    public void lowMemoryShowsHalfSizePictureWithRootSizedToIt() throws Exception {
        PreviewFragment preview = open(Pictures.jpeg(folder.newFile(), 800, 600, Color.WHITE).getPath(), false);
        // 400x300 shows the fragment decoded again at inSampleSize 2 after the full decode failed,
        // and the oops toast tells the user.
        assertEquals(400, preview.oriented.getWidth());
        assertEquals(300, preview.oriented.getHeight());
        assertEquals(preview.getString(R.string.oops), ShadowToast.getTextOfLatestToast());
        FrameLayout root = preview.root;
        assertTrue(root.getWidth() > 0);
        // root takes imageView's laid-out size, so texts placed in root line up with the picture.
        assertEquals(preview.imageView.getWidth(), root.getWidth());
        assertEquals(preview.imageView.getHeight(), root.getHeight());
    }

    @Test
    public void rotateBitmapTurnsAndFlipsByOrientation() throws Exception {
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        String path = photo(ExifInterface.ORIENTATION_ROTATE_180);
        Bitmap half = ExifUtil.rotateBitmap(path, BitmapFactory.decodeFile(path));
        // ROTATE_180 maps x,y to 39-x,19-y, moving the red block to x 20 to 39 and y 10 to 19.
        assertTrue(red(half, 35, 15));
        assertFalse(red(half, 5, 5));

        path = photo(ExifInterface.ORIENTATION_ROTATE_270);
        // ROTATE_270 turns counterclockwise into 20x40, putting the red block at x 0 to 9 and y 20
        // to 39.
        Bitmap left = ExifUtil.rotateBitmap(path, BitmapFactory.decodeFile(path));
        assertEquals(20, left.getWidth());
        assertTrue(red(left, 5, 35));

        path = photo(ExifInterface.ORIENTATION_FLIP_HORIZONTAL);
        // The mirror maps x to 39-x and keeps the size, so red moves to x 20 to 39.
        Bitmap mirrored = ExifUtil.rotateBitmap(path, BitmapFactory.decodeFile(path));
        assertEquals(40, mirrored.getWidth());
        assertTrue(red(mirrored, 35, 5));

        // With no tag the very same object comes back, not a copy; the bitmap passed need not come
        // from the file, since only the file's tags are read.
        assertSame(source, ExifUtil.rotateBitmap(photo(0), source));
    }

    @Test
    public void addDialogAddsTextWithChosenLookAndCancelAddsNone() throws Exception {
        PreviewFragment preview = open(photo(0), false);
        // Font row 7 and colour row 2; the checks below tie them to fontsList and the parsed
        // colour.
        fillAddDialog(preview, "Hello", 7, 2);
        ((SeekBar) dialog().findViewById(R.id.text_opacity)).setProgress(5);
        SeekBar size = dialog().findViewById(R.id.text_size);
        size.setProgress(25);
        // setProgress fires only onProgressChanged, so the stop-tracking callback is called by
        // hand, as a finished drag would call it.
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        shadowOf(getMainLooper()).idle();
        press(DialogInterface.BUTTON_POSITIVE);

        // root holds one child before any text is added, so the new text is child 1.
        assertEquals(2, preview.root.getChildCount());
        TextView text = (TextView) preview.root.getChildAt(1);
        assertEquals("Hello", text.getText().toString());
        assertSame(preview.fontsList.get(7), text.getTypeface());
        assertEquals(Color.parseColor("#f44336"), text.getCurrentTextColor());
        assertEquals(0.5f, text.getAlpha(), 0.001f);
        // Progress 25 must end as a 40 sp text size, and the same 40 is kept as the view's tag.
        assertEquals(40f, Helper.pixelsToSp(preview.getContext(), text.getTextSize()), 0.01f);
        assertEquals(40f, text.getTag());
        assertEquals(preview.imageView.getHeight() / 2, text.getY(), 0.5f);
        // The text's top lies at the picture's vertical middle and its centre at the horizontal
        // middle, within 4 pixels.
        assertEquals(preview.imageView.getWidth() / 2f, text.getX() + text.getWidth() / 2f, 4);
        assertEquals(View.VISIBLE, preview.hint.getVisibility());

        // Text made only of a space is replaced by Example.
        assertEquals("Example", addText(preview, " ", 0, 0).getText().toString());
        click(preview.getView().findViewById(R.id.add_watermark));
        press(DialogInterface.BUTTON_NEGATIVE);
        // Cancel adds nothing, so root keeps the picture's child and the two texts.
        assertEquals(3, preview.root.getChildCount());
    }

    @Test
    public void dragMovesTextAndOnlyQuickSecondTapOpensEditDialog() throws Exception {
        PreviewFragment preview = open(photo(0), false);
        TextView text = addText(preview, "Drag", 0, 0);
        AlertDialog addDialog = dialog();
        float x = text.getX(), y = text.getY();

        touch(text, MotionEvent.ACTION_DOWN, 100, 100);
        touch(text, MotionEvent.ACTION_MOVE, 130, 80);
        touch(text, MotionEvent.ACTION_UP, 130, 80);
        assertEquals(x + 30, text.getX(), 0.01f);
        // A move of +30,-20 in touch coordinates shifts the view by the same amounts, so the drag
        // follows the finger's deltas, not its position.
        assertEquals(y - 20, text.getY(), 0.01f);
        // A drag opens no dialog, so the latest dialog is still the add one.
        assertSame(addDialog, dialog());

        // the app reads the wall clock, so the slow tap really waits
        Thread.sleep(250);
        touch(text, MotionEvent.ACTION_DOWN, 130, 80);
        touch(text, MotionEvent.ACTION_UP, 130, 80);
        // 250 ms after the drag's tap this tap is too slow to count as a second tap, so still no
        // dialog opens.
        assertSame(addDialog, dialog());

        touch(text, MotionEvent.ACTION_DOWN, 130, 80);
        // This down comes right after the previous up, so it counts as the quick second tap and
        // opens the edit dialog on ACTION_DOWN, before any UP.
        assertNotSame(addDialog, dialog());
        // The edit dialog starts with the text's current words.
        assertEquals("Drag", ((EditText) dialog().findViewById(R.id.editTextDialogUserInput)).getText().toString());
    }

    @Test
    public void editDialogChangesDeletesOrKeepsText() throws Exception {
        PreviewFragment preview = open(photo(0), false);
        TextView text = addText(preview, "Old", 0, 0);
        FrameLayout root = preview.root;

        // performClick runs the text's click listener, which opens the edit dialog without any
        // touch events.
        click(text);
        TextView future = dialog().findViewById(R.id.future_text);
        assertEquals("Old", future.getText().toString());
        // future_text previews the words at the text's current size.
        assertEquals(text.getTextSize(), future.getTextSize(), 0.01f);
        ((EditText) dialog().findViewById(R.id.editTextDialogUserInput)).setText("New");
        ((Spinner) dialog().findViewById(R.id.text_color)).setSelection(11);
        // Spinner selection is delivered through the looper, so it is idled before OK is pressed.
        shadowOf(getMainLooper()).idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("New", text.getText().toString());
        assertEquals(Color.parseColor("#4caf50"), text.getCurrentTextColor());
        // The size bar was not moved, and the tag holds 15, the size the text got when it was
        // added.
        assertEquals(15f, text.getTag());

        click(text);
        ((EditText) dialog().findViewById(R.id.editTextDialogUserInput)).setText("Other");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("New", text.getText().toString());
        // Cancel leaves the words unchanged and the view in root.
        assertSame(root, text.getParent());

        click(text);
        press(DialogInterface.BUTTON_NEUTRAL);
        // The neutral button removes the text from root, which goes back to its single child.
        assertNull(text.getParent());
        assertEquals(1, root.getChildCount());
    }
}

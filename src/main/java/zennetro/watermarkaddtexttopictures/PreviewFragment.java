/*
 * Lets the user place text over a picture loaded from the path in the fragment arguments, edit or
 * drag that text, and save the result as a new PNG. onCreateView decodes and orients the bitmap
 * into imageView, wires the three buttons through onClick and creates textClick. addWatermarkText
 * and loadPrev build draggable TextViews with makeTv inside the root FrameLayout, and textClick
 * reopens a dialog to edit one of them. saveWatermarkText turns each TextView child of root into a
 * DrawTextArray in bundles and into SharedPreferences keys. AsyncDraw then draws bundles onto a
 * copy of oriented off the main thread and writes the file.
 */
package zennetro.watermarkaddtexttopictures;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alertdialogpro.AlertDialogPro;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.victor.loading.rotate.RotateLoading;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Acts as its own click listener for the add, save and load buttons; watermark views use the
 * separate textClick listener instead.
 */
public class PreviewFragment extends Fragment implements View.OnClickListener {
    ImageView imageView;
    TextView hint;
    /**
     * Filled by saveWatermarkText just before AsyncDraw starts and read by doInBackground on the
     * worker thread; it is cleared at the start of each save, so it holds only the texts of the
     * latest save.
     */
    ArrayList<DrawTextArray> bundles;
    /**
     * File path from the "link" argument; it is decoded here and is also the file removed in
     * onDestroyView when fromCamera is set.
     */
    String path;
    FrameLayout root;
    Button saveWatermark;
    Button addWatermark;
    Button loadWatermark;
    /**
     * Set from the "fromCamera" argument; when true the source file at path is removed once the
     * view is destroyed.
     */
    boolean fromCamera = false;

    /**
     * Edit-dialog listener that makeTv attaches to every watermark view; it is created in
     * onCreateView, so views made before that would get a null listener.
     */
    View.OnClickListener textClick;
    
    /**
     * Decoded, EXIF-rotated source bitmap shown in imageView; both save branches draw on a copy of
     * it, and saveWatermarkText passes it to Helper.getScaleFactor.
     */
    Bitmap oriented;

    /**
     * When the picture came from the camera, the file at path is deleted and
     * Helper.deleteFileFromMediaStore is given the same file; the exists check makes a repeated
     * call do nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (fromCamera){
            File photoFile = new File(path);
            if (photoFile.exists()){
                photoFile.delete();
                Helper.deleteFileFromMediaStore(getContext().getContentResolver(), photoFile);
            }
        }
    }

    public PreviewFragment() {
        // Required empty public constructor
    }

    /**
     * Decodes the picture, prepares the interstitial ad, wires the buttons, loads the font and
     * color lists that both dialogs index by spinner position, and creates textClick.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.preview_fragment, container, false);
        random = new Random();
        sizeScale = getResources().getDisplayMetrics().density;
        root = (FrameLayout) rootView.findViewById(R.id.root);
        Bundle data = this.getArguments();
        
        imageView = (ImageView) rootView.findViewById(R.id.main_image);
        
        bundles = new ArrayList<>();
        if (data != null) {
            path = data.getString("link");
            fromCamera = data.getBoolean("fromCamera", false);
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A mutable decode is tried first, and the result goes through
                // ExifUtil.rotateBitmap with the same path before it is shown.
                options.inMutable = true;
                oriented = ExifUtil.rotateBitmap(path, BitmapFactory.decodeFile(path, options));
                imageView.setImageBitmap(oriented);
            }catch (OutOfMemoryError e){
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Retry after OutOfMemoryError: inSampleSize 2 keeps every other pixel in each
                    // direction, so a 4000x3000 photo decodes as 2000x1500, a quarter of the
                    // memory.
                    options.inSampleSize = 2;
                    oriented = ExifUtil.rotateBitmap(path, BitmapFactory.decodeFile(path, options));
                    imageView.setImageBitmap(oriented);

                    // Posted so it runs after layout, when imageView has its size; root, which
                    // holds the text views, is then given the displayed image's width and height.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            root.getLayoutParams().height = imageView.getHeight();
                            root.getLayoutParams().width = imageView.getWidth();
                            root.requestLayout();
                        }
                    });
                    // The toast is shown only when this reduced decode succeeds.
                    Toast.makeText(getActivity(), R.string.oops, Toast.LENGTH_LONG).show();
                }catch (Exception eo){
                    // An Exception from the retry is only logged, and oriented keeps whatever
                    // value it had.
                    eo.printStackTrace();
                }
            }
        }
        
        // The interstitial is created once per view, and its first load starts right away so an ad
        // may be ready by the first successful save.
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Closing an ad starts loading the next one, so each later save can show a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        saveWatermark = (Button) rootView.findViewById(R.id.save_watermark);
        saveWatermark.setOnClickListener(this);
        addWatermark = (Button) rootView.findViewById(R.id.add_watermark);
        addWatermark.setOnClickListener(this);
        loadWatermark = (Button) rootView.findViewById(R.id.load_prev);
        loadWatermark.setOnClickListener(this);
        // Both dialogs pass these lists to their spinner adapters next to the R.array.fonts and
        // R.array.colors names and look entries up by position, and savePreference stores a font
        // as its index here.
        fontsList = Helper.createFontArray(getActivity());
        colors = Helper.createColorArray();
        
        hint = (TextView) rootView.findViewById(R.id.hint);
        
        // Opens an edit dialog for a tapped watermark; v must be a TextView made by makeTv. A
        // preview, futureText, takes the view's text, size, font, alpha and color. The controls
        // change only the preview, and OK copies the preview back onto the tapped view. Cancel
        // leaves the view as it was, and Delete removes it from root.
        textClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.preview_dialog, null);

                AlertDialogPro.Builder alertDialogBuilder = new AlertDialogPro.Builder(getContext());
                alertDialogBuilder.setView(promptsView);

                final TextView futureText = (TextView) promptsView.findViewById(R.id.future_text);

                final TextView textView = (TextView) v;
                // The view's pixel size converted back to sp, the unit makeTv used and the unit of
                // the size bar.
                float sp = Helper.pixelsToSp(getContext(), textView.getTextSize());
                
                futureText.setTextSize(sp);
                futureText.setText(textView.getText().toString());
                futureText.setTypeface(textView.getTypeface());
                futureText.setAlpha(textView.getAlpha());
                futureText.setTextColor(textView.getCurrentTextColor());
                Log.d("Text color ", "" + textView.getCurrentTextColor());

                SeekBar sizeSeekBar = (SeekBar) promptsView.findViewById(R.id.text_size);
                // Progress 0 on the size bar stands for 15 sp, so a 25 sp text starts at progress
                // 10, and a text below 15 sp sits at 0, since SeekBar clamps negative progress.
                sizeSeekBar.setProgress((int) sp - 15);
                sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    int number = 0;
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                        number = progress;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The size is applied only when the drag ends, not on every step.
                        futureText.setTextSize(number + 15);
                        // Also written to the shared size field, so a later add dialog whose size
                        // bar is left untouched uses this size.
                        size = number + 15;
                    }
                });
                SeekBar opacitySeekBar = (SeekBar) promptsView.findViewById(R.id.text_opacity);
                opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                        // Maps progress 0 to 9 onto alpha 1.0 down to 0.1 in steps of 0.1, so
                        // progress 3 gives 0.7; any other value falls back to fully opaque.
                        switch (progress) {
                            case 0:
                                futureText.setAlpha(1.0f);
                                break;
                            case 1:
                                futureText.setAlpha(0.9f);
                                break;
                            case 2:
                                futureText.setAlpha(0.8f);
                                break;
                            case 3:
                                futureText.setAlpha(0.7f);
                                break;
                            case 4:
                                futureText.setAlpha(0.6f);
                                break;
                            case 5:
                                futureText.setAlpha(0.5f);
                                break;
                            case 6:
                                futureText.setAlpha(0.4f);
                                break;
                            case 7:
                                futureText.setAlpha(0.3f);
                                break;
                            case 8:
                                futureText.setAlpha(0.2f);
                                break;
                            case 9:
                                futureText.setAlpha(0.1f);
                                break;
                            default:
                                futureText.setAlpha(1.0f);
                                break;
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                // The input starts with the view's current text, and each edit is mirrored into
                // the preview.
                final EditText mEditText = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
                mEditText.setText(textView.getText());
                mEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        futureText.setText(editable.toString());
                    }
                });
                final Spinner fonts = (Spinner) promptsView.findViewById(R.id.text_font);

                String[] fontNames = getResources().getStringArray(R.array.fonts);
                CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), R.layout.spinner_layout, Arrays.asList(fontNames), fontsList);
                fonts.setAdapter(customSpinnerAdapter);
                // A one-element array lets the anonymous listener count calls. The spinner reports
                // its initial position once it is set up, and skipping that first call keeps the
                // view's current typeface instead of replacing it with the first font.
                final int[] checkFont = {0};
                fonts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        checkFont[0]++;
                        if (checkFont[0] > 1) {
                            futureText.setTypeface(fontsList.get(position));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                final Spinner color = (Spinner) promptsView.findViewById(R.id.text_color);

                String[] colorNames = getResources().getStringArray(R.array.colors);
                CustomSpinnerColorAdapter customSpinnerColorAdapter = new CustomSpinnerColorAdapter(getActivity(), R.layout.spinner_layout, Arrays.asList(colorNames), colors);
                color.setAdapter(customSpinnerColorAdapter);
                // Same first-call skip for color, so the view keeps its current color until the
                // user picks one.
                final int[] checkColor = {0};
                color.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        checkColor[0]++;
                        if (checkColor[0] > 1) {
                            futureText.setTextColor(colors.get(position));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Copies each preview attribute back onto the tapped view,
                                        // so Cancel can simply drop the preview.
                                        textView.setText(futureText.getText().toString());
                                        textView.setTypeface(futureText.getTypeface());
                                        textView.setTextColor(futureText.getCurrentTextColor());
                                        textView.setAlpha(futureText.getAlpha());
                                        textView.setTextSize(Helper.pixelsToSp(getContext(), futureText.getTextSize()));
                                        // The tag keeps the size in sp as a Float;
                                        // saveWatermarkText casts it back with (float), so it must
                                        // stay a Float on every watermark view.
                                        textView.setTag(Helper.pixelsToSp(getContext(), futureText.getTextSize()));
                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                        .setNeutralButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removing the view from root is enough to leave it out of the
                                // next save, which collects text only from root's children.
                                root.removeView(textView);
                            }
                        });

                AlertDialogPro alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        };

        
        
        return rootView;
    }

    /**
     * Renders the watermarks onto the picture and writes it out. onPreExecute shows a progress
     * dialog on the main thread, doInBackground draws bundles and writes the PNG, and
     * onPostExecute switches the dialog to the share or failure panel. success and filePath carry
     * the outcome from the worker thread to onPostExecute.
     */
    public class AsyncDraw extends AsyncTask<Void, Void, Void> {

        AlertDialogPro.Builder alertDialogBuilder;
        LinearLayout llSaving;
        LinearLayout llShare;
        LinearLayout llFail;
        RotateLoading loading;
        Button ok_dialog;
        Button fail;
        View promptsView;
        Button share;
        /**
         * Absolute path of the written PNG, set only after the file has been written; the share
         * button reads it.
         */
        String filePath;
        File file = null;
        /**
         * Stays false unless the file is written, including when the bitmap copy runs out of
         * memory.
         */
        boolean success = false;

        /**
         * The dialog ignores back presses and outside taps; it is closed only by the ok and fail
         * buttons wired below.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            promptsView = LayoutInflater.from(getContext()).inflate(R.layout.loading_dialog, null);

            alertDialogBuilder = new AlertDialogPro.Builder(getContext());

            alertDialogBuilder.setCancelable(false);
            
            alertDialogBuilder.setView(promptsView);
            llSaving = (LinearLayout) promptsView.findViewById(R.id.ll_loading);
            llShare = (LinearLayout) promptsView.findViewById(R.id.ll_share);
            llFail = (LinearLayout) promptsView.findViewById(R.id.ll_fail);
            loading = (RotateLoading) promptsView.findViewById(R.id.rotateloading);
            ok_dialog = (Button) promptsView.findViewById(R.id.ok);
            share = (Button) promptsView.findViewById(R.id.share);
            fail = (Button) promptsView.findViewById(R.id.fail);
            loading.start();
            final AlertDialogPro alertDialog = alertDialogBuilder.create();

            alertDialog.show();
            
            ok_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    // Builds a file Uri from filePath and hands it to a chooser as the PNG stream
                    // to share.
                    Uri uri = Uri.fromFile(new File(filePath));
                    share.setType("image/png");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(share, getString(R.string.share_using)));
                }
            });
            
            fail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        }

        /**
         * Draws each DrawTextArray onto a copy of oriented and writes the copy as a PNG. Both
         * branches take the same steps, and either return hands null to onPostExecute, which reads
         * success instead.
         */
        @Override
        protected Void doInBackground(Void... params) {

            if (fromCamera){
                Bitmap copyOri;
                try {
                    // Texts are drawn onto a mutable copy, so the bitmap shown in imageView stays
                    // clean and a repeated save does not draw texts twice; if the copy runs out of
                    // memory, success stays false and the dialog shows the failure panel.
                    copyOri = oriented.copy(oriented.getConfig(), true);
                } catch (OutOfMemoryError e) {
                    return null;
                }

                // saveWatermarkText starts this task only when bundles is not empty, so at least
                // one text is drawn.
                for (int i = 0; i < bundles.size(); i++) {
                    // A new Canvas per item starts with no transform, so each translate below
                    // moves from the bitmap origin instead of adding to the previous text's
                    // offset.
                    Canvas canvas = new Canvas(copyOri);
                    DrawTextArray item = bundles.get(i);
                    String text = item.getText();
                    
                    float[] coord = item.getCoord();

                    TextPaint textPaint = new TextPaint();
                    textPaint.setAntiAlias(true);
                    textPaint.setTypeface(item.getFont());
                    // Pixel size times the item's scale factor; with a scale of 2.5, a 40 px size
                    // becomes 100 px on the bitmap.
                    textPaint.setTextSize(item.getSize() * item.getScale());
                    textPaint.setColor(item.getColor());
                    // Opacity 0.0 to 1.0 becomes paint alpha 0 to 255, so 0.7 gives (int) 178.5 =
                    // 178. It is set after setColor, because setColor also sets alpha from the
                    // color.
                    textPaint.setAlpha((int)(item.getOpacity() * 255));

                    // Puts the layout's top-left at the item's coordinates.
                    canvas.translate(coord[0], coord[1]);
                    // The width is the text's desired width rounded up, so the text fits on one
                    // line without wrapping; a spacing multiplier of 1.0 with 0.0 extra keeps the
                    // normal line height.
                    StaticLayout textLayout = new StaticLayout(
                            text, textPaint, (int) Math.ceil(StaticLayout.getDesiredWidth(text, textPaint)), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                    textLayout.draw(canvas);
                }
                

                try {
                    // Any IOException from creating, writing or closing the file leaves success
                    // false.
                    file = Helper.createImageFile();
                    FileOutputStream ostream = new FileOutputStream(file);
                    // PNG is lossless, so the quality value 100 has no effect; the file keeps the
                    // copy's full resolution.
                    copyOri.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                    ostream.close();
                    
                    // The media scanner broadcast asks the system to index the new file so gallery
                    // apps can list it.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(file);
                    mediaScanIntent.setData(contentUri);
                    getActivity().sendBroadcast(mediaScanIntent);

                    success = true;
                    filePath = file.getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                }
            } else {
                Bitmap copyOri;
                // Same copy, draw and write steps as the camera branch, with the same early return
                // on OutOfMemoryError.
                try {
                    copyOri = oriented.copy(oriented.getConfig(), true);
                } catch (OutOfMemoryError e) {
                    return null;
                }

                for (int i = 0; i < bundles.size(); i++) {

                    DrawTextArray item = bundles.get(i);
                    String text = item.getText();
                    
                    Canvas canvas = new Canvas(copyOri);

                    float[] coord = item.getCoord();

                    TextPaint textPaint = new TextPaint();
                    textPaint.setAntiAlias(true);
                    textPaint.setTypeface(item.getFont());
                    textPaint.setTextSize(item.getSize() * item.getScale());
                    textPaint.setColor(item.getColor());
                    textPaint.setAlpha((int) (item.getOpacity() * 255));
                    
                    canvas.translate(coord[0], coord[1]);
                    StaticLayout textLayout = new StaticLayout(
                            text, textPaint, (int) Math.ceil(StaticLayout.getDesiredWidth(text, textPaint)), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                    textLayout.draw(canvas);
                    
                }
                
                try {

                    file = Helper.createImageFile();
                    FileOutputStream ostream = new FileOutputStream(file);
                    copyOri.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                    ostream.close();

                    filePath = file.getAbsolutePath();
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(file);
                    mediaScanIntent.setData(contentUri);
                    getActivity().sendBroadcast(mediaScanIntent);
                    success = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                }
            }
            return null;
        }

        /**
         * Receives null from either return in doInBackground; the outcome comes from success.
         */
        @Override
        protected void onPostExecute(Void value) {
            super.onPostExecute(value);

            // onPostExecute runs on the main thread, so the panels and the toast are updated here;
            // filePath is set only on success.
            if (success) {
                // The ad is shown only if one has finished loading; otherwise the save completes
                // without it.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                llSaving.setVisibility(View.GONE);
                llShare.setVisibility(View.VISIBLE);

                String add = getContext().getResources().getString(R.string.saved_in);
                Toast.makeText(getContext(), add + filePath, Toast.LENGTH_LONG).show();
            } else {
                llSaving.setVisibility(View.GONE);
                llFail.setVisibility(View.VISIBLE);
                String add = getContext().getResources().getString(R.string.error);
                Toast.makeText(getContext(), add, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Filled in onCreateView; the same lists back the spinners in both dialogs.
     */
    List<Typeface> fontsList;
    List<Integer> colors;
    float sizeScale;
    
    /**
     * Last values from the add dialog, passed to makeTv by addWatermarkText; size is in sp and
     * opacity runs from 0.0 to 1.0. They are not reset between dialogs, so size and opacity carry
     * over until a control changes them, and size is also written by the edit dialog.
     */
    float size = 15;
    float opacity = 1;
    /**
     * color holds an ARGB int from colors, and font an index into fontsList; both are set from the
     * spinners' selections.
     */
    int color;
    int font;
    Random random;
    
    /**
     * Dispatches the three buttons by view id; other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_watermark:
                addWatermarkText();
                break;
            case R.id.save_watermark:
                saveWatermarkText();
                break;
            case R.id.load_prev:
                loadPrev();
                break;
        }
    }

    /**
     * Shows a dialog with a live preview whose controls write straight into size, opacity, color
     * and font. OK builds a new TextView with makeTv from those fields and adds it near the middle
     * of root, and Cancel adds nothing.
     */
    public void addWatermarkText() {
        View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.preview_dialog, null);

        AlertDialogPro.Builder alertDialogBuilder = new AlertDialogPro.Builder(getContext());
        alertDialogBuilder.setView(promptsView);

        final TextView futureText = (TextView) promptsView.findViewById(R.id.future_text);
        // The preview starts at 15 sp, the size that progress 0 on the size bar stands for.
        futureText.setTextSize(15);
        futureText.setText("Example");

        SeekBar sizeSeekBar = (SeekBar) promptsView.findViewById(R.id.text_size);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int number = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                number = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                futureText.setTextSize(number + 15);
                size = number + 15;
            }
        });
        SeekBar opacitySeekBar = (SeekBar) promptsView.findViewById(R.id.text_opacity);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Same 0-to-9 mapping as the edit dialog, but the value is also stored in opacity
                // for makeTv; progress 4 gives 0.6.
                switch (progress) {
                    case 0:
                        futureText.setAlpha(1.0f);
                        opacity = 1.0f;
                        break;
                    case 1:
                        futureText.setAlpha(0.9f);
                        opacity = 0.9f;
                        break;
                    case 2:
                        futureText.setAlpha(0.8f);
                        opacity = 0.8f;
                        break;
                    case 3:
                        futureText.setAlpha(0.7f);
                        opacity = 0.7f;
                        break;
                    case 4:
                        futureText.setAlpha(0.6f);
                        opacity = 0.6f;
                        break;
                    case 5:
                        futureText.setAlpha(0.5f);
                        opacity = 0.5f;
                        break;
                    case 6:
                        futureText.setAlpha(0.4f);
                        opacity = 0.4f;
                        break;
                    case 7:
                        futureText.setAlpha(0.3f);
                        opacity = 0.3f;
                        break;
                    case 8:
                        futureText.setAlpha(0.2f);
                        opacity = 0.2f;
                        break;
                    case 9:
                        futureText.setAlpha(0.1f);
                        opacity = 0.1f;
                        break;
                    default:
                        futureText.setAlpha(1.0f);
                        opacity = 1.0f;
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                futureText.setText(editable.toString());
            }
        });
        final Spinner fonts = (Spinner) promptsView.findViewById(R.id.text_font);

        String[] fontNames = getResources().getStringArray(R.array.fonts);
        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), R.layout.spinner_layout, Arrays.asList(fontNames), fontsList);
        fonts.setAdapter(customSpinnerAdapter);
        // No first call is skipped here: the spinner's initial report sets font to 0, so a new
        // text uses the first font unless another one is picked.
        fonts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                futureText.setTypeface(fontsList.get(position));
                font = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        final Spinner color = (Spinner) promptsView.findViewById(R.id.text_color);

        String[] colorNames = getResources().getStringArray(R.array.colors);
        CustomSpinnerColorAdapter customSpinnerColorAdapter = new CustomSpinnerColorAdapter(getActivity(), R.layout.spinner_layout, Arrays.asList(colorNames), colors);
        color.setAdapter(customSpinnerColorAdapter);
        color.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                futureText.setTextColor(colors.get(position));
                // The spinner's initial report also sets color, here to the first entry of colors.
                PreviewFragment.this.color = colors.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the first color is used.
                futureText.setTextColor(colors.get(0));
                PreviewFragment.this.color = colors.get(0);
            }
        });
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Blank or whitespace-only input falls back to the word "Example";
                                // any other input is used untrimmed.
                                if (userInput.getText().toString().trim().length() > 0) {
                                    final TextView textView = makeTv(userInput.getText().toString(), size, fontsList.get(font), PreviewFragment.this.color, opacity);
                                    Rect bounds = new Rect();
                                    textView.getPaint().getTextBounds(textView.getText().toString(), 0, textView.getText().toString().length(), bounds);
                                    
                                    // Centers the text horizontally from its measured bounds using
                                    // integer halves: on a 1080 px wide image, a 200 px text gets
                                    // x = 540 - 100 = 440. y is half the image height, so the
                                    // text's top sits at the vertical middle.
                                    textView.setX(imageView.getWidth() / 2 - bounds.width() / 2);
                                    textView.setY(imageView.getHeight() / 2);

                                    root.addView(textView);
                                } else {
                                    final TextView textView = makeTv("Example", size, fontsList.get(font), PreviewFragment.this.color, opacity);
                                    Rect bounds = new Rect();
                                    textView.getPaint().getTextBounds(textView.getText().toString(), 0, textView.getText().toString().length(), bounds);
                                    
                                    textView.setX(imageView.getWidth() / 2 - bounds.width() / 2);
                                    textView.setY(imageView.getHeight() / 2);

                                    root.addView(textView);
                                }

                                // The hint becomes visible once a text has been added.
                                hint.setVisibility(View.VISIBLE);
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialogPro alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Creates one draggable watermark view without adding it to a parent. The tag holds the size
     * in sp, which saveWatermarkText reads back.
     */
    public TextView makeTv(String text, float size, Typeface font, int color, float opacity) {
        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.setMargins(0, 0, 0, 0);
        final TextView view = new TextView(getActivity());
        view.setLayoutParams(textViewLayoutParams);
        view.setText(text);
        view.setTextSize(size);
        view.setTag(size);
        view.setTextColor(color);
        view.setTypeface(font);
        view.setAlpha(opacity);
        // Zero font padding and zero padding leave no space between the view's edges and its text.
        view.setIncludeFontPadding(false);
        view.setPadding(0, 0, 0, 0);
        // A single line keeps the on-screen text the same shape as the unwrapped StaticLayout
        // drawn at save time.
        view.setSingleLine(true);
        // Each view gets its own instance, since OnTouchDrag keeps the drag offset and the last
        // release time in fields.
        view.setOnTouchListener(new OnTouchDrag());

        view.setOnClickListener(textClick);

        return view;
    }
    
    /**
     * Moves a view with the finger and turns a quick second tap into a click. Because onTouch
     * consumes every event, the view's normal click handling never runs, so performClick is the
     * only way textClick is reached.
     */
    public class OnTouchDrag implements View.OnTouchListener {
        float dx = 0, dy = 0, x = 0, y = 0;
        /**
         * Longest gap in milliseconds between a release and the next press that still counts as a
         * double tap; startTime starts at 0, so the first press never qualifies.
         */
        final static int MAX_DURATION = 200;
        long startTime;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = event.getRawX();
                    y = event.getRawY();
                    // Offset between the finger and the view's top-left in screen coordinates;
                    // keeping it fixed during MOVE stops the view from jumping so its corner sits
                    // under the finger.
                    dx = x - v.getX();
                    dy = y - v.getY();

                    // a second tap shortly after the previous release opens the edit dialog
                    if (System.currentTimeMillis() - startTime <= MAX_DURATION) {
                        v.performClick();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Only the release time is stored; the next press compares against it.
                    startTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Raw coordinates are used because the view itself moves during the drag; a
                    // finger at 500 with a 40 px offset puts X at 460.
                    v.setX(event.getRawX() - dx);
                    v.setY(event.getRawY() - dy);
                default:
                    break;
            }
            // Returning true claims the whole gesture, so MOVE and UP events keep arriving here.
            return true;
        }
    }

    /**
     * Replaces every TextView in root with the watermarks last stored by savePreference. "count"
     * holds the highest index written, and -1, the value when the key is absent, means nothing was
     * saved.
     */
    public void loadPrev() {
        SharedPreferences pref = getActivity().getPreferences(Context.MODE_PRIVATE);
        int count = pref.getInt("count", -1);
        if (count != -1) {
            int childCount = root.getChildCount();
            // Walks from childCount down to 0, so removing a child does not shift the ones not yet
            // checked; at index childCount, getChildAt returns null, which fails the instanceof
            // test.
            for (int i = childCount; i != -1; i--) {
                if (root.getChildAt(i) instanceof TextView) {
                    root.removeViewAt(i);
                }
            }
            // The bound is inclusive because count is the last index, not the number of entries;
            // count 2 restores entries 0, 1 and 2.
            for (int i = 0; i <= count; i++) {
                final TextView textView = makeTv(pref.getString("text" + i, "ERROR"),
                        pref.getFloat("size" + i, 20.0f),
                        fontsList.get(pref.getInt("font" + i, 0)),
                        pref.getInt("color" + i, Color.WHITE),
                        pref.getFloat("opacity" + i, 1.0f));
                
                // Stored positions are on-screen view coordinates. Values past root's right edge
                // are pulled back so the measured text ends at the edge, and negative values
                // become 0; for a 1080 px wide root, x 1200 with a 150 px text gives 930.
                float a = pref.getFloat("x" + i, 0);
                if (a > root.getWidth()){
                    Rect bounds = new Rect();
                    textView.getPaint().getTextBounds(textView.getText().toString(), 0, textView.getText().length(), bounds);
                    textView.setX(root.getWidth() - bounds.width());
                } else if (a < 0){
                    textView.setX(0);
                } else {
                    textView.setX(a);
                }
                // The same clamping is applied vertically, using the measured text height.
                a = pref.getFloat("y" + i, 0);
                if (a > root.getHeight()){
                    Rect bounds = new Rect();
                    textView.getPaint().getTextBounds(textView.getText().toString(), 0, textView.getText().length(), bounds);
                    textView.setY(root.getHeight() - bounds.height());
                } else if (a < 0){
                    textView.setY(0);
                }
                else {
                    textView.setY(a);
                }

                textView.setOnClickListener(textClick);
                root.addView(textView);
            }
        } else {
            Toast.makeText(getContext(), getString(R.string.no_saved), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds bundles and the stored watermarks from root's current TextView children in child
     * order, then starts AsyncDraw. When root holds no text, nothing is drawn or written to a
     * file, but the stored watermarks are still cleared.
     */
    public void saveWatermarkText() {
        int childCount = root.getChildCount();
        bundles.clear();
        int j = 0;
        SharedPreferences pref = getActivity().getPreferences(Context.MODE_PRIVATE);
        // Clearing first drops keys left by an earlier save with more texts before the new entries
        // are written.
        pref.edit().clear().apply();
        
        for (int i = 0; i < childCount; i++) {
            if (root.getChildAt(i) instanceof TextView) {
                TextView textView = (TextView) root.getChildAt(i);
                // Computed for each text, though it depends only on oriented and imageView, so
                // every item gets the same factor.
                float scaleFactor = Helper.getScaleFactor(oriented, imageView);
                // The drawn item gets its size converted from the tag's sp to pixels and its
                // position from Helper.getPosition. The preference below instead keeps the sp size
                // and raw view coordinates, which loadPrev feeds back to makeTv, setX and setY.
                DrawTextArray item = new DrawTextArray(
                        textView.getText().toString(),
                        Helper.getPixels(TypedValue.COMPLEX_UNIT_SP, (float) textView.getTag()),
                        textView.getTypeface(),
                        textView.getCurrentTextColor(),
                        textView.getAlpha(),
                        Helper.getPosition(imageView, textView),
                        scaleFactor);
                float[] coord = {textView.getX(), textView.getY()};
                savePreference(j,
                        textView.getText().toString(),
                        (float)textView.getTag(),
                        textView.getTypeface(),
                        textView.getCurrentTextColor(),
                        textView.getAlpha(),
                        coord,
                        scaleFactor);
                bundles.add(item);
                
                // j counts only TextView children, so the saved indexes stay contiguous when root
                // has other children.
                j++;
            }
        }

        // AsyncDraw runs only when at least one text was collected.
        if (!bundles.isEmpty()) {
            new AsyncDraw().execute();
        }
    }

    /**
     * Writes one watermark's values under keys ending in its index and sets "count" to that index.
     * After the save loop, "count" holds the last index, which loadPrev reads as an inclusive
     * bound; each call uses its own editor and apply().
     */
    public void savePreference(int count,
                               String text,
                               float size,
                               Typeface font,
                               int color,
                               float opacity,
                               float[] coord,
                               float scale){
        SharedPreferences.Editor pref = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        pref.putInt("count", count);
        pref.putString("text"+count, text);
        pref.putFloat("size"+count, size);
        // The font is stored as its position in fontsList, found by lastIndexOf, so loadPrev can
        // look the Typeface up again by index.
        pref.putInt("font"+count, fontsList.lastIndexOf(font));
        pref.putInt("color"+count, color);
        pref.putFloat("opacity"+count, opacity);
        pref.putFloat("x"+count, coord[0]);
        pref.putFloat("y"+count, coord[1]);
        pref.putFloat("scale"+count, scale);
        pref.apply();
    }
    
    /**
     * Created in onCreateView; onPostExecute shows it after a successful save if an ad has loaded.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Starts loading one ad with a default request; it is called once from onCreateView and again
     * from onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    
}

/*
 * Start screen that obtains a picture and passes its file path to PreviewFragment in the "link"
 * argument. The ring button's up action launches a camera app that writes into a fresh JPEG,
 * shared through a FileProvider URI. Its down action opens the gallery picker. onActivityResult
 * then either media-scans the captured file or resolves the picked URI to a path, and hands the
 * path on through the activity's replaceFragment. photoFile carries the capture target from launch
 * to result and is written to and read from the saved instance state.
 */
package zennetro.watermarkaddtexttopictures;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainFragment extends Fragment {

    RingButton ringButton;
    InterstitialAd mInterstitialAd;
    /**
     * Assigned only in the picker branch of onActivityResult, from the DATA column.
     */
    String picturePath = null;
    /**
     * Target of the current capture: created before the camera launches, read when an OK result
     * arrives, deleted by any other result.
     */
    File photoFile;
    /**
     * Request codes that onActivityResult uses to tell the camera result from the picker result.
     */
    static final int REQUEST_TAKE_PHOTO = 1;
    static final int PICK_IMAGE = 2;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_fragment, container, false);
        ringButton = (RingButton) rootView.findViewById(R.id.ringButton);
        // The camera's file is kept across a restart of the app while the camera is in front.
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
        }
        // Runs on every view creation; the prompt is asynchronous, so the button below is active
        // before the user answers.
        verifyStoragePermissions(getActivity());

        ringButton.setOnClickListener(new RingButton.OnClickListener() {
            @Override
            public void clickUp() {
                dispatchTakePictureIntent();
            }

            @Override
            public void clickDown() {
                // ACTION_PICK on the external images collection returns a content URI, which
                // onActivityResult turns into a file path.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_IMAGE);
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreateView reads back; a null photoFile is stored as
        // null.
        outState.putSerializable("photoFile", photoFile);
    }

    /**
     * When no app handles ACTION_IMAGE_CAPTURE, nothing happens. photoFile is reset first, so a
     * failed file creation leaves it null, shows the error toast and skips the launch.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                // Error occurred while creating the File
                Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Log.d("photoFile", photoFile.toURI().toString());
                // The authority must match this app's declared FileProvider, and the file must lie
                // under one of its configured paths, or getUriForFile throws
                // IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(getActivity(),
                        "zennetro.watermarkaddtexttopictures.fileprovider", photoFile);

                // Let every camera app that can handle the intent write to the file
                List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // With EXTRA_OUTPUT the camera writes the full image into photoFile rather than
                // returning it in the result Intent, which is why the result branch reads
                // photoFile and not data.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // The scan broadcast makes the new JPEG appear in gallery apps.
            galleryAddPic();
            Bundle bundle = new Bundle();
            bundle.putString("link", photoFile.getAbsolutePath());
            // Only the camera branch sets fromCamera; the picker branch leaves it out of the
            // arguments.
            bundle.putBoolean("fromCamera", true);
            PreviewFragment previewFragment = new PreviewFragment();
            previewFragment.setArguments(bundle);
            ((MainActivity) getActivity()).replaceFragment(previewFragment);
        } else if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            // Turns the picked content URI into a file path through the DATA column. This assumes
            // the provider returns a row; a picture with no column or no path there stays unopened.
            Uri selectedImage = data.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor c = getActivity().getContentResolver().query(selectedImage, filePath, null, null, null);
            try {
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                picturePath = columnIndex < 0 ? null : c.getString(columnIndex);
            } finally {
                c.close();
            }
            if (picturePath == null) {
                Toast.makeText(getActivity(), R.string.no_file, Toast.LENGTH_LONG).show();
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("link", picturePath);
            PreviewFragment previewFragment = new PreviewFragment();
            previewFragment.setArguments(bundle);
            ((MainActivity) getActivity()).replaceFragment(previewFragment);
        } else if (photoFile != null && photoFile.exists()) {
            photoFile.delete();
        }

    }

    /**
     * Same naming as Helper.createImageFile but under Pictures/Watermarks in public storage. mkdir
     * makes only the last level and its result is ignored, so a folder that cannot be created
     * surfaces as an IOException, shown as a toast by dispatchTakePictureIntent.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "Watermark_img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + "Watermarks");
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * Asks the media scanner to index photoFile through a file URI broadcast; photoFile is
     * non-null here because it is reached only after an OK capture.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(photoFile);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    /**
     * mInterstitialAd must already be assigned before this is called.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The check covers only the write permission, but both storage permissions are requested when
     * it is missing. The answer arrives later in the activity's permission callback with code
     * REQUEST_EXTERNAL_STORAGE, not in this method.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE

            );
        }
    }
}

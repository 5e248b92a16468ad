/*
 * Lets an Activity get an image from the camera or the gallery through a three-choice dialog. The
 * camera choice first checks camera and storage permissions. It then creates a temp jpg, records
 * it in photoFile and imageFilePath, and starts capture with request code 9873. The gallery choice
 * starts a pick with request code 1. Results reach the Activity's onActivityResult, so the caller
 * must keep this instance to read the saved file.
 */
package com.fennora.isop.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.fennora.isop.R;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {
    /**
     * Cast to Activity when an intent is started, so it must be an Activity for openCameraIntent
     * and openGalleryIntent.
     */
    private Context context;
    private String imageFilePath;
    private File photoFile = null;

    private FileUtil(Context context) {
        this.context = context;
    }

    /**
     * Matches the tapped label against the localized strings, so the three labels must differ, and
     * an item with no match does nothing.
     */
    private void handleChoice(CharSequence[] options, DialogInterface dialog, int item) {
        if (options[item].equals(context.getString(R.string.take_photo))) {
            requestCameraAndStorage();
        } else if (options[item].equals(context.getString(R.string.choose_gallery))) {
            openGalleryIntent();
        } else if (options[item].equals(context.getString(R.string.cancel))) {
            dialog.dismiss();
        }
    }

    /**
     * Returns a new object on each call, and nothing is cached.
     */
    public static FileUtil getInstance(Context context) {
        return new FileUtil(context);
    }

    /**
     * The authority must match a FileProvider declared in the app manifest, or getUriForFile
     * throws IllegalArgumentException.
     */
    private Uri getUriFromFileForN(File file) {
        //for api 24  & above
        return FileProvider.getUriForFile(context,
                context.getPackageName() + ".provider", file);
    }

    public File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds random digits between prefix and suffix, giving
        // IMG_yyyyMMdd_HHmmss_<digits>.jpg; if getExternalFilesDir returned null, the file goes to
        // the system temp directory instead.
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        imageFilePath = image.getAbsolutePath();
        return image;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    public File getPhotoFile() {
        return photoFile;
    }

    public Uri getUriFromFile(File file) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? getUriFromFileForN(file) : Uri.fromFile(file);
    }


    public void openCameraIntent() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app to handle the intent, the method returns silently.
        if (cameraIntent.resolveActivity(context.getPackageManager()) != null) {
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
                // On failure photoFile keeps its previous value, since the assignment never
                // happened, and no intent is started.
                return;
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getUriFromFile(photoFile));
            ((Activity) context).startActivityForResult(cameraIntent, 9873);
        }
    }

    public void openGalleryIntent() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) context).startActivityForResult(pickPhoto, 1);
    }

    public void requestCameraAndStorage() {
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // No rationale or options are given, and only onGranted is handled, so a denial leaves
        // nothing started.
        Permissions.check(context, permissions, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                openCameraIntent();
            }
        });

    }

    public void setPhotoFile(File photoFile) {
        this.photoFile = photoFile;
    }

    public void showFileChooserDialogue() {
        final CharSequence[] options = {context.getString(R.string.take_photo), context.getString(R.string.choose_gallery), context.getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.upload_photo));
        builder.setItems(options, (dialog, item) -> handleChoice(options, dialog, item));
        builder.show();
    }

    /**
     * After this, any method that uses context throws NullPointerException.
     */
    public void tearDown() {
        context = null;
    }
}

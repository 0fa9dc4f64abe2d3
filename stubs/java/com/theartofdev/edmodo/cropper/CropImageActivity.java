// Stand-in for Android-Image-Cropper's CropImageActivity (com.theartofdev.edmodo.cropper), which
// no registry serves. It shows the picture with its crop window (the centred square of the
// picture's shorter side); "Crop" writes that part to a JPEG in the cache and returns its file
// Uri, or CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        // A plain Crop button takes the place of the library's menu, so rotating is not offered.
        Button crop = new Button(this);
        crop.setText("Crop");
        layout.addView(crop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        try {
            // The picture is decoded as stored, without the EXIF rotation the library applies.
            source = decode((Uri) getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE));
            image.setImageBitmap(source);
        } catch (IOException e) {
            fail(e);
            return;
        }
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The crop is always the centred square of the shorter side, where the library
                    // lets the user move and resize the window first.
                    int side = Math.min(source.getWidth(), source.getHeight());
                    Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
                    File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
                    OutputStream stream = new FileOutputStream(out);
                    try {
                        cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    } finally {
                        stream.close();
                    }
                    setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_URI, Uri.fromFile(out)));
                    finish();
                } catch (IOException | RuntimeException e) {
                    fail(e);
                }
            }
        });
    }

    private Bitmap decode(Uri uri) throws IOException {
        if (uri == null) throw new IOException("No picture to crop");
        InputStream in = "file".equals(uri.getScheme()) ? new java.io.FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("Cannot open " + uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) throw new IOException("Not a picture: " + uri);
            return bitmap;
        } finally {
            in.close();
        }
    }

    private void fail(Exception e) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        finish();
    }
}

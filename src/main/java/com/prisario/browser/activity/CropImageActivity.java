/*
 * Lets the user choose a region of an image and save it. initView reads the image at reduced size
 * and shows it through an image matrix, and fitImage sets scale and the offsets whenever the view
 * is laid out. onTouch changes only the offsets, and saveCrop maps the view rectangle back into
 * bitmap pixels using that same scale and those offsets. These three fields are the shared state:
 * scale turns bitmap pixels into view pixels, and offsetX and offsetY give the bitmap's top-left
 * corner in view pixels, which is never positive once fitted.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.explore.web.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import java.io.InputStream;
import java.io.OutputStream;

import util.ToastUtils;

/**
 * Crops the image given as intent data into the file given as the "output" Uri extra, then
 * finishes with RESULT_OK. The crop is the part of the image that fills the crop view, so the
 * layout's crop view sets its shape; the user drags the image to choose the part.
 */
public class CropImageActivity extends WebBaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Larger images are read at a half, quarter... of their size.
     */
    private static final int MAX_SIZE = 2048;

    private ImageView cropView;
    private Bitmap bitmap;
    private float scale;
    private float offsetX;
    private float offsetY;
    private float lastX;
    private float lastY;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop_image;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        cropView = findViewById(R.id.crop_image);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
        findViewById(R.id.crop_done).setOnClickListener(this);
        bitmap = readBitmap(getIntent().getData());
        // The early return skips setting the touch and layout listeners, because both of them use
        // the bitmap.
        if (bitmap == null) {
            ToastUtils.show(this, R.string.skin_result_null);
            finish();
            return;
        }
        cropView.setScaleType(ImageView.ScaleType.MATRIX);
        cropView.setImageBitmap(bitmap);
        cropView.setOnTouchListener(this);
        // Every layout pass, including the first one and each rotation, refits the image, which
        // also undoes any drag.
        cropView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> fitImage());
    }

    private Bitmap readBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only outWidth and outHeight, without allocating pixels; it
            // consumes the stream, so a second stream is opened for the real decode.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // The sample size doubles until the longer side fits: for a 5000x3000 image, 5000/2 =
            // 2500 is still over 2048 but 5000/4 = 1250 is not, so inSampleSize becomes 4 and the
            // bitmap is about 1250x750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Scales the image to just cover the crop view and centres it, as centerCrop does.
     */
    private void fitImage() {
        // Before the first layout the view has no size and scale would come out as 0; the layout
        // listener calls this again once a size exists.
        if (cropView.getWidth() == 0 || cropView.getHeight() == 0) {
            return;
        }
        // The larger ratio makes the image cover both sides. For example, a 1000x1500 view and a
        // 1250x750 bitmap give max(0.8, 2.0) = 2.0, so the image is drawn at 2500x1500, offsetX =
        // (1000 - 2500) / 2 = -750 and offsetY = 0.
        scale = Math.max((float) cropView.getWidth() / bitmap.getWidth(), (float) cropView.getHeight() / bitmap.getHeight());
        offsetX = (cropView.getWidth() - bitmap.getWidth() * scale) / 2;
        offsetY = (cropView.getHeight() - bitmap.getHeight() * scale) / 2;
        applyMatrix();
    }

    private void applyMatrix() {
        Matrix matrix = new Matrix();
        // Scaling comes before translating, so the offsets are applied in view pixels and not in
        // bitmap pixels.
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        cropView.setImageMatrix(matrix);
    }

    /**
     * Dragging moves the image, but never so far that it leaves part of the crop view empty.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The offset is clamped between view size minus scaled image size, and 0. In the
            // example above minX = -1500, so offsetX stays within -1500..0 and offsetY stays at 0.
            float minX = cropView.getWidth() - bitmap.getWidth() * scale;
            float minY = cropView.getHeight() - bitmap.getHeight() * scale;
            offsetX = Math.min(0, Math.max(minX, offsetX + event.getX() - lastX));
            offsetY = Math.min(0, Math.max(minY, offsetY + event.getY() - lastY));
            applyMatrix();
        }
        // The last position is stored on every event, ACTION_DOWN included, so the first move of a
        // new drag is measured from where the finger landed and not from where the previous drag
        // ended; returning true keeps the rest of the gesture coming here.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Any click other than done followed by a successful save, cancel included, reports
        // RESULT_CANCELED; in every case the screen closes.
        if (v.getId() == R.id.crop_done && saveCrop()) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Writes the part of the image under the crop view, as PNG when the output ends in .png and
     * as JPEG otherwise. False when there is no output or it cannot be written.
     */
    private boolean saveCrop() {
        Uri output = getIntent().getParcelableExtra("output");
        // A scale of 0 means fitImage never ran, so there is no mapping from the view to the
        // bitmap.
        if (output == null || scale == 0) {
            return false;
        }
        // This is the inverse of the image matrix: view x 0 lies at bitmap x -offsetX/scale. For
        // example, offsetX -750 and scale 2 give x = 375 and width = min(1250 - 375, 1000 / 2) =
        // 500. The min keeps rounding from reaching past the bitmap's edge.
        int x = Math.round(-offsetX / scale);
        int y = Math.round(-offsetY / scale);
        int width = Math.min(bitmap.getWidth() - x, Math.round(cropView.getWidth() / scale));
        int height = Math.min(bitmap.getHeight() - y, Math.round(cropView.getHeight() / scale));
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, width, height);
        // The format is chosen only from the Uri text. The quality of 90 matters for JPEG; PNG is
        // lossless and ignores it.
        boolean png = output.toString().endsWith(".png");
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            return cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return false;
        }
    }
}

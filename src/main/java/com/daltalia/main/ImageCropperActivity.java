/*
 * Lets the user crop an image and writes the crop to a file. Both paths come from the starting
 * intent as "sourcePath" and "savePath". The source is scaled up to fill the screen and shown in a
 * CropImageView. Confirming saves the crop as PNG on a background thread, then returns RESULT_OK.
 * Cancelling finishes without a result, which the caller receives as RESULT_CANCELED.
 */
package com.daltalia.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;
import com.daltalia.utils.BitmapUtils;
import com.cynovio.base.BaseFragmentActivity;

public class ImageCropperActivity extends BaseFragmentActivity implements View.OnClickListener {
    private CropImageView cropImageView;//图片处理
    private String sourcePath;//源图路径
    private String savePath;//输出路径
    private Button btn_cancel;
    private Button btn_sure;

    @Override
    public View initView(Bundle savedInstanceState) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_image_cropper, null);
        cropImageView = (CropImageView) view.findViewById(R.id.CropImageView);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_sure = (Button) view.findViewById(R.id.btn_sure);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        sourcePath = getIntent().getStringExtra("sourcePath");
        savePath = getIntent().getStringExtra("savePath");
        // The bitmap is loaded from sourcePath and enlarged before display, so small images fill
        // the crop view.
        cropImageView.setImageBitmap(getBitmap(BitmapUtils.getBitmap(sourcePath)));
    }

    @Override
    public void initListener(View... view) {
        btn_cancel.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
    }


    /**
     * 将小于屏幕的图片按比例放大到屏幕尺寸
     *
     * @param bitmap 原图
     * @return 缩放后的图片
     */
    public Bitmap getBitmap(Bitmap bitmap) {
        WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        int w = wm.getDefaultDisplay().getWidth();
        int h = wm.getDefaultDisplay().getHeight();
        float scaleWidth = 1f, scaleHeight = 1f;
        // On a 1080×1920 screen, a 540×1280 image gives a width factor of 2.0 and a height factor
        // of 1.5; both become the larger 2.0, so the image grows to 1080×2560.
        if (bitmap.getWidth() < w) {
            scaleWidth = w / (float) bitmap.getWidth();
        }
        if (bitmap.getHeight() < h) {
            scaleHeight = h / (float) bitmap.getHeight();
        }
        // The larger factor is used for both axes, so the aspect ratio is kept; an image at least
        // screen-sized in both directions keeps factor 1.
        if (scaleWidth > scaleHeight) {
            scaleHeight = scaleWidth;
        } else {
            scaleWidth = scaleHeight;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Finishes without setResult, so the caller gets RESULT_CANCELED and sends no
                // update.
                finish();
                break;
            case R.id.btn_sure:
                // Cropping and PNG encoding run off the UI thread; only setting the result and
                // finishing go back to it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = cropImageView.getCroppedImage();
                        BitmapUtils.savePNG(bitmap, savePath);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // RESULT_OK is set only after savePNG returns, so the caller's
                                // code-300 branch runs after the file has been written.
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                }).start();
                break;
        }
    }
}

package com.ixrilin.wishbeen.common.common.gallery;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.utils.ImageUtils;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.io.File;

public class ImageCropActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String imagePath = getIntent().getStringExtra("imagePath");

		setContentView(R.layout.activity_image_crop);

		final CropImageView cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		cropImageView.setImageUriAsync(Uri.parse(Utils.getFileUri(imagePath)));

		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The crop overwrites the source file in place at JPEG quality 100, so the
					// caller rereads the same path.
					ImageUtils.writeJpeg(cropImageView.getCroppedImage(), new File(imagePath), 100);
					// RESULT_OK is set only after the write returns. Any failure, or the close
					// button, finishes with the default canceled result.
					setResult(RESULT_OK);
				} catch (Exception e) {
				}
				finish();
			}
		});
	}
}

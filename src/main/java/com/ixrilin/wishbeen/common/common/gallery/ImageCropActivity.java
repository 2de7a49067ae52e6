/*
 * Lets the user crop one image file, whose path arrives as the "imagePath" intent extra, and
 * writes the crop back to that same path. The crop is first written to a sibling temporary file,
 * which is then renamed over the source. RESULT_OK is set only when both steps succeed. On any
 * failure the temporary file is removed and a toast is shown. In every case the activity finishes
 * after Done.
 */
package com.ixrilin.wishbeen.common.common.gallery;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.utils.ImageUtils;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.io.File;
import java.io.IOException;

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
				// Writing to a separate ".tmp" file leaves the original untouched until the rename
				// succeeds.
				File tmpFile = new File(imagePath + ".tmp");
				try {
					// The crop replaces the source file at JPEG quality 100, so the
					// caller rereads the same path.
					Bitmap cropped = cropImageView.getCroppedImage();
					if (cropped == null) {
						throw new IllegalStateException("No cropped image");
					}
					ImageUtils.writeJpeg(cropped, tmpFile, 100);
					// renameTo reports failure by returning false, so it is turned into an
					// exception to reach the cleanup path below.
					if (!tmpFile.renameTo(new File(imagePath))) {
						throw new IOException("Could not replace " + imagePath);
					}
					setResult(RESULT_OK);
				} catch (Exception e) {
					tmpFile.delete();
					Toast.makeText(ImageCropActivity.this, R.string.message_050, Toast.LENGTH_SHORT).show();
				}
				// The activity finishes even after a failure; the caller then sees the default
				// canceled result, not RESULT_OK.
				finish();
			}
		});
	}
}

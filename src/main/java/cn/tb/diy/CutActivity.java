/*
 * Shows the image file named by the "url" extra in a square crop frame. Confirm saves the crop to
 * a new file and returns its path under "url" with result code 10087, which DiyCmActivity expects
 * after its request 10086. The crop button saves the crop the same way, previews it in
 * croppedImageView and opens the share dialog instead of returning. The back button and the back
 * key finish with no result.
 */
package cn.tb.diy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.edmodo.cropper.CropImageView;
import com.tb.fuliba.R;
import com.tb.fuliba.utils.StorageUtils;

import java.io.File;

public class CutActivity extends Activity {

	private Button btnBack;
	private Button btnConfirm;
	// 裁剪类型
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	private static final int ROTATE_NINETY_DEGREES = 90; // 旋转90度
	
	/**
	 * Both save handlers write their crop into this shared field before saving it.
	 */
	Bitmap croppedImage;
	private String url;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cut);

		url = getIntent().getStringExtra("url");
		System.out.println(url);
		final CropImageView cropImageView = (CropImageView) findViewById(R.id.CropImageView);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// ARGB_8888 keeps alpha and full color precision for the image being cropped.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeFile(url, options);
		cropImageView.setImageBitmap(bitmap);
		// A 10:10 ratio fixes the crop frame to a square.
		cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
		
		btnBack = (Button) findViewById(R.id.btn_preview);
		btnConfirm = (Button) findViewById(R.id.touch_audio);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CutActivity.this.finish();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				croppedImage = cropImageView.getCroppedImage();
				// The millisecond timestamp in the name gives each saved crop its own file, for
				// example "<millis>diy_cut.jpg" under DIR_RESOURCE.
				String url = StorageUtils.DIR_RESOURCE
						+ System.currentTimeMillis() + "diy_cut.jpg";
				File myCaptureFile = new File(url);
				Utils.inputstreamtofile(
						Utils.Bitmap2InputStream(croppedImage), myCaptureFile);
				Intent result = new Intent();
				result.putExtra("url", url);
				// The caller checks this exact result code together with request code 10086 before
				// it reads "url".
				CutActivity.this.setResult(10087, result);
				CutActivity.this.finish();
			}
		});
		
		Button cropButton = (Button) findViewById(R.id.Button_crop);
		cropButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				croppedImage = cropImageView.getCroppedImage();
				ImageView croppedImageView = (ImageView) findViewById(R.id.croppedImageView);
				croppedImageView.setImageBitmap(croppedImage);
				// The file is named the same way as in confirm, but its path goes to the share
				// dialog instead of back to the caller.
				String url = StorageUtils.DIR_RESOURCE
						+ System.currentTimeMillis() + "diy_cut.jpg";
				File myCaptureFile = new File(url);
				Utils.inputstreamtofile(
						Utils.Bitmap2InputStream(croppedImage), myCaptureFile);
				
				ShareUtils.getShareDia(CutActivity.this, url);
			}
		});
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity finishes, and the key event is still passed to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			CutActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}

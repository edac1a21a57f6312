/*
 * An editor that stacks stickers, text images and gallery pictures as draggable MatrixImageView
 * layers inside preview_layout, then posts the composed image as a comment. Saving renders
 * preview_layout to a file and opens CutActivity with request 10086. A 10087 result switches the
 * screen to preview mode showing the cropped file and stores its path in url. Send uploads that
 * file, and a successful upload finishes with result 10089. Before adding a layer or saving,
 * clearEditModel takes every layer out of edit state. The canvas size is kept in the static fields
 * MatrixImageView.scw/sch and mirrored in preferences so that text layers can restore it.
 */
package cn.tb.diy;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tb.fuliba.App;
import com.tb.fuliba.R;
import com.tb.fuliba.bo.ContentBo;
import com.tb.fuliba.http.MyHttpUtils;
import com.tb.fuliba.utils.Log;
import com.tb.fuliba.utils.PreferencesUtils;
import com.tb.fuliba.utils.StorageUtils;
import com.tb.fuliba.utils.ToastUtils;
import com.tb.fuliba.view.DiyDeletePopupWindow;

import java.io.File;
import java.util.HashMap;

public class DiyCmActivity extends Activity {
	
	private ContentBo contentBo;
	/**
	 * onActivityResult compares against this request code to recognise a gallery pick.
	 */
	public static int RESULT_IMG_PICK = 10011;
	
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	
	private Button backBtn;
	private Button sendBtn;
	private TextView userName;
	private FrameLayout preview_layout;
	private LinearLayout menuLay;
	private ImageButton saveBtn;
	/**
	 * Sent as the "pid" field of the upload.
	 */
	private String pid;

	// 顶部菜单
	private TextView addTv;
	private TextView addText;
	private TextView addImg;
	
	private LinearLayout reLay;   //预览布局
	private ImageView reImg;
	
	private LinearLayout bottomLay;
	private ImageButton resetBtn;
	private HttpUtils http;
	private Gson gson;
	private HashMap<String, String> map; 
	
	private LinearLayout bottomLay2;
	private ImageButton resetBtn2; 
	
	// tszpopwindos
	private TZpopupWindow tzpop;
	private DiyDeletePopupWindow diyDeletePopupWindow;
	
	private MyEditDialog myEditDialog;
	/**
	 * Path of the cropped file returned by CutActivity. It is set in onActivityResult and posted
	 * by the send button.
	 */
	private String url;
	
	/**
	 * When any layer starts a drag, every layer on the canvas has its edit state cleared.
	 */
	MatrixImageView.DragListener dragListener = new MatrixImageView.DragListener() {
		@Override
		public void dragStart() {
			clearEditModel(true);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diy_cm);
		// Must run before postData, because it creates the HttpUtils instance that postData sends
		// with.
		initData();
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.test) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.test)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.test) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build(); // 构建完成
		
		
		contentBo = (ContentBo) getIntent().getSerializableExtra("bo");
		try {
		// An absent extra makes getStringExtra return null. The empty-string fallback applies only
		// if the lookup throws.
		pid = getIntent().getStringExtra("pid");
		} catch(Exception ex) {
			pid = "";
		}
		sendBtn = (Button) findViewById(R.id.feedback_send_btn);
		backBtn = (Button) findViewById(R.id.feedback_cancel_btn);
		userName = (TextView) findViewById(R.id.feedback_username);
		// Shows the stored user_name, or an empty string if none is stored. This view also anchors
		// the delete popup.
		userName.setText(PreferencesUtils.getString(App.getInstance(), "user_name", ""));
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DiyCmActivity.this.finish();
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// url is still null until a crop result arrives, and that same branch is what
				// makes this button visible.
				postData(url);
			}
		});
		
		
		preview_layout = (FrameLayout) findViewById(R.id.preview_layout);
		menuLay = (LinearLayout) findViewById(R.id.top_layout);
		addTv = (TextView) findViewById(R.id.tiezhi_tv);
		addText = (TextView) findViewById(R.id.jiazi_tv);
		addImg = (TextView) findViewById(R.id.bendi_tv);
		
		reLay = (LinearLayout) findViewById(R.id.review_lay);
		reImg = (ImageView) findViewById(R.id.review_img);
		
		bottomLay = (LinearLayout) findViewById(R.id.diy_bottom);
		resetBtn = (ImageButton) findViewById(R.id.diy_reset_btn);
		saveBtn = (ImageButton) findViewById(R.id.diy_save_btn);
		
		bottomLay2 = (LinearLayout) findViewById(R.id.diy_bottom2);
		resetBtn2 = (ImageButton) findViewById(R.id.diy_reset_btn2); 
		// Undoes the preview-mode switch in onActivityResult. The layers survive because
		// preview_layout was only hidden, not cleared.
		resetBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reLay.setVisibility(View.GONE);
				preview_layout.setVisibility(View.VISIBLE);
				bottomLay.setVisibility(View.VISIBLE);
				menuLay.setVisibility(View.VISIBLE);
				bottomLay2.setVisibility(View.GONE);
				sendBtn.setVisibility(View.GONE);
			}
		});
		
		tzpop = new TZpopupWindow(DiyCmActivity.this);
		tzpop.setEmojiSelectListener(new EmojiGridView.EmojiSelectListener() {
			
			@Override
			public void showMore(boolean isShowMore) {
			}

			@Override
			public void emojiChoosed(Bitmap mBitmap) {
				// Edit state is cleared before the new layer is added, so no existing layer stays
				// selected.
				clearEditModel(true);
				Bitmap tm = Bitmap.createBitmap(mBitmap);
				MatrixImageView miv = new MatrixImageView(DiyCmActivity.this, tm,false);
				preview_layout.addView(miv);
				
				// Records the current canvas size in the static fields MatrixImageView reads, and
				// saves it to preferences for text layers added later.
				MatrixImageView.scw = preview_layout.getWidth();
				MatrixImageView.sch = preview_layout.getHeight();
				
				PreferencesUtils.putFloat(DiyCmActivity.this, "MatrixImageVieww", MatrixImageView.scw);
				PreferencesUtils.putFloat(DiyCmActivity.this, "MatrixImageViewh", MatrixImageView.sch);
				
				miv.setDragListener(dragListener);
			}
		});
		addTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tzpop.showAtLocation(menuLay, Gravity.CENTER, 0, 0);
			}
		});

		// The url argument is ignored; the text image is always decoded from div_font_save.jpg
		// under DIR_RESOURCE.
		myEditDialog = new MyEditDialog(DiyCmActivity.this, new EditCallBack() {
			@Override
			public void addText(String url) {
				clearEditModel(true);
				File divfile = new File(StorageUtils.DIR_RESOURCE + "div_font_save.jpg");
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap bmp = BitmapFactory.decodeFile(divfile.getAbsolutePath(), options);
				MatrixImageView miv = new MatrixImageView(DiyCmActivity.this, bmp, true);
				preview_layout.addView(miv);

				// Restores the canvas size saved by the sticker or picture path. It is 0 if
				// neither has run since the preferences were written.
				MatrixImageView.scw = PreferencesUtils.getFloat(DiyCmActivity.this, "MatrixImageVieww", 0);
				MatrixImageView.sch = PreferencesUtils.getFloat(DiyCmActivity.this, "MatrixImageViewh", 0);
				
				miv.setDragListener(dragListener);
			}
		});
		addText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Prevents a second show() call while the dialog is already open.
				if(!myEditDialog.isShowing()) {
				myEditDialog.show();
				}
			}
		});
		addImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picks from external image storage; the Uri comes back through onActivityResult
				// under RESULT_IMG_PICK.
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(photoPickerIntent, RESULT_IMG_PICK);
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty canvas shows a toast and saves nothing.
				if(preview_layout.getChildCount() > 0) {
				// Edit state is cleared first so that the render captures every layer outside edit
				// mode.
				clearEditModel(true);
				String sqrurl = System.currentTimeMillis() + "diy_save.jpg";
				// saveView2File renders preview_layout to a file named from the millisecond
				// timestamp, such as "<millis>diy_save.jpg", and returns the path that CutActivity
				// receives.
				String filename = Utils.saveView2File(preview_layout, sqrurl);
				Intent intent = new Intent(DiyCmActivity.this, CutActivity.class);
				intent.putExtra("url", filename);
				startActivityForResult(intent, 10086);

				} else {
					Toast.makeText(DiyCmActivity.this, "亲，添加一个贴纸试试", Toast.LENGTH_SHORT).show();
				}
			}
		});
		resetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is created once, on the first press, and reused afterwards. Its
				// callback removes every layer from preview_layout.
				if(diyDeletePopupWindow == null) {
					diyDeletePopupWindow = new DiyDeletePopupWindow(App.getInstance(), new DiyDeletePopupWindow.DiyDelete() {
						@Override
						public void diydelete() {
							preview_layout.removeAllViews();
						}
					});
				}
				diyDeletePopupWindow.showAtLocation(userName, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	
	private void initData() {
		map = new HashMap<String, String>();
		gson = new Gson();
		http = new HttpUtils();
		
		// An expiry of 0 keeps xUtils from serving a cached response for these requests.
		http.configCurrentHttpCacheExpiry(0);
	}
	
	private void postData(String url) {
		RequestParams params = new RequestParams();
		File f = new File(url);
		// If the file does not exist, nothing is sent and the user is not told.
		if(f.exists()) {
		params.addBodyParameter("file", new File(url));
		params.addBodyParameter("pid", pid);
		params.addBodyParameter("id", contentBo.id);
		params.addBodyParameter("uid", PreferencesUtils.getString(App.getInstance(), "uid", ""));
		
		// Multipart POST to NET_URL + "comment" with the fields file, pid, id and uid. id comes
		// from the ContentBo passed as the "bo" extra.
		http.send(HttpRequest.HttpMethod.POST, MyHttpUtils.NET_URL + "comment", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e("submit", "fail");
				ToastUtils.ToastShort(R.string.net_down);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.e("submit", "success");
				ToastUtils.ToastShort("评论成功");
				Intent result = new Intent();
				// Result 10089 tells the caller that the comment was posted.
				setResult(10089, result);
				DiyCmActivity.this.finish();
			}
			@Override
			public void onStart() {
				super.onStart();
				Log.e("submit", "start");
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				Log.e("submit", current + "");
			}
		});
		
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity finishes, and the key event is still passed to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			DiyCmActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With true, clearEdit is called on every MatrixImageView child and any other child is
	 * skipped. With false, nothing happens.
	 */
	private void clearEditModel(boolean clearEditBtn) {
		if(clearEditBtn) {
			for(int i=0; i<preview_layout.getChildCount(); i++) {
				if(preview_layout.getChildAt(i) instanceof MatrixImageView) {
					((MatrixImageView) preview_layout.getChildAt(i)).clearEdit();
					Log.e("remove", "yes");
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		if(requestCode == RESULT_IMG_PICK && resultCode == RESULT_OK &&  data != null) {
			Uri selectedImage = data.getData();

            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            Bitmap bmp = null;
            try {
            	// A failed load leaves bmp null, and the pick is then dropped with a message.
            	bmp = imageLoader.loadImageSync("file://" + picturePath);
            } catch(Exception ex) {
            	
            }
            if (bmp == null) {
            	ToastUtils.ToastShort("图片读取失败");
            	return;
            }

            clearEditModel(true);
            Bitmap tm = Bitmap.createBitmap(bmp);
			MatrixImageView miv = new MatrixImageView(DiyCmActivity.this,tm,false);
			preview_layout.addView(miv);
			
			// Same size recording as in the sticker path; the canvas width and height become the
			// bounds that MatrixImageView uses.
			MatrixImageView.scw = preview_layout.getWidth();
			MatrixImageView.sch = preview_layout.getHeight();
			
			PreferencesUtils.putFloat(this, "MatrixImageVieww", MatrixImageView.scw);
			PreferencesUtils.putFloat(this, "MatrixImageViewh", MatrixImageView.sch);
			
			miv.setDragListener(dragListener);
		}
		
		// Request 10086 is the save-to-crop flow, and 10087 is CutActivity's confirm code. The
		// screen then swaps the canvas, top menu and first bottom bar for the preview, the second
		// bottom bar and the send button.
		if(requestCode == 10086 && resultCode == 10087 &&  data != null) {
			url = data.getStringExtra("url");
			
			reLay.setVisibility(View.VISIBLE);
			preview_layout.setVisibility(View.GONE);
			bottomLay.setVisibility(View.GONE);
			menuLay.setVisibility(View.GONE);
			bottomLay2.setVisibility(View.VISIBLE);
			sendBtn.setVisibility(View.VISIBLE);
			
			String demoImageUri = "file://" + url; 
			// Each crop file has a distinct timestamped name, so cached entries for older crops do
			// not replace the new preview.
			imageLoader.displayImage(demoImageUri, reImg, options);
		}
	}
}

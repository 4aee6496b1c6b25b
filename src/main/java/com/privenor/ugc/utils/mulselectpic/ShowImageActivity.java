/*
 * Lets the user pick a required number of JPEG/PNG images from the device's MediaStore, or take a
 * new photo, and returns the chosen paths to the calling activity. onCreate reads the intent
 * extras and starts loadImages, which queries MediaStore on a background thread. That thread
 * groups paths by parent folder name into folderMap and fills the flat imagePaths list, with the
 * Camera folder's images first. It then posts to the main-thread handler, which builds the folder
 * list and attaches the grid adapter whose listeners keep selectedPaths and the confirm button
 * text up to date. The folder popup swaps the grid's list, and confirm returns the selection only
 * once it reaches maxCount.
 */
package com.privenor.ugc.utils.mulselectpic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.ColorUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressLint({ "ResourceAsColor", "HandlerLeak" })
public class ShowImageActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	// 图片Grid
	private GridView gridView;
	// 选择了几张图片
	private Button previewButton;
	// 返回按钮
	private Button cancelButton;
	private Context context;
	// 读取所有图片的消息
	private static final int MSG_LOAD_IMAGES = 1;

	// 图片的文件夹结构
	private HashMap<String, LinkedList<String>> folderMap = new HashMap<String, LinkedList<String>>();
	// Flat list shown in the grid. loadImages appends to it; choosing a folder replaces it with
	// that folder's own list from folderMap, so the grid and the map then share one list.
	private LinkedList<String> imagePaths;
	// Scratch list of the folder most recently created during loading; the duplicate check in
	// loadImages compares against this list.
	private LinkedList<String> folderImages;
	private LinkedList<ImageFolder> folders;
	// "Camera" directory at the root of external storage, created on demand by createImageFile.
	private static final File cameraDir = new File(Environment
			.getExternalStorageDirectory() + "/Camera/");
	// Static so onActivityResult can still reach the file of the latest capture after the camera
	// app returns.
	private static File cameraFile;
	private RelativeLayout bottomBar;
	private Button folderButton;
	private ImageGridAdapter imageAdapter;
	private ColorUtils themeTinter;

	public static final int MAX_SELECT_COUNT = 168;
	private Button confirmButton;
	private ArrayList<File> files;
	private ImagePrefs prefs;
	private String themeColor;
	// Number of images required, from the "imagecount" extra (default 5); confirm only returns a
	// result once selectedPaths reaches it.
	private int maxCount;
	private ImageLoader imageLoader;

	// Read from the "flag" extra; stays 0 when the intent has no extras.
	private int mode; // 当前模式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		themeTinter = new ColorUtils();
		setContentView(R.layout.ysj_show_image_activity);
		// Clears the shared selection so images picked on an earlier screen do not carry over.
		Bimp.selectedImages.clear();
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
			System.gc();
		}
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		Bundle options = intent.getExtras();

		if (options != null) {
			mode = options.getInt("flag");
		}

		maxCount = intent.getIntExtra("imagecount", 5);

		themeColor = intent.getStringExtra("color");
		previewButton = (Button) this.findViewById(R.id.imageview_select);
		prefs = ImagePrefs.getInstance(context);

		// "1" marks that no folder has been chosen yet; the first popup opening replaces it with a
		// real image path.
		prefs.putString("path_showImage", "1");

		files = new ArrayList<File>();
		// Must exist before loadImages posts its result, because the select listener adds to it.
		selectedPaths = new LinkedList<String>();
		gridView = (GridView) this.findViewById(R.id.gridview_child);
		// 显示文件夹按钮
		folderButton = (Button) this.findViewById(R.id.imageview_up_select);
		bottomBar = (RelativeLayout) this.findViewById(R.id.bottom_nav_relative);
		if (!TextUtils.isEmpty(themeColor)) {
			themeTinter.setBackgroundColor(bottomBar, themeColor);
			themeTinter
					.setBackgroundColor(findViewById(R.id.show_top_bar), themeColor);
		}
		confirmButton = (Button) this.findViewById(R.id.registerbut_navigation);
		// Stays disabled until the count listener reports at least one selection.
		confirmButton.setEnabled(false);
		confirmButton.setBackgroundColor(0);
		confirmButton.setText("确定");

		cancelButton = (Button) this.findViewById(R.id.tv_cancel_navigation);
		// 事件监听
		gridView.setOnItemClickListener(this);
		// Must be created before loadImages starts, because the background thread appends to it.
		imagePaths = new LinkedList<String>();
		loadImages();
		cancelButton.setOnClickListener(this);
		folderButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		previewButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imageview_up_select:// 若选择文件夹按钮被点击，则显示弹框，供用户选择文件夹
			showFolderPopup();
			break;
		case R.id.registerbut_navigation:// 当用户点击完成按钮时，将用户选中的图片返回并关闭当前页面
			// Requires selectedPaths.size() >= maxCount; e.g. with maxCount 5 and 4 picked, only
			// the toast "请选中5张图片" is shown. On success a copy of the selection is returned as
			// "mulpicslist".
			if (Bimp.addedImages != null
					&& selectedPaths.size() >= maxCount) {
				Log.v("ShowImageActivity",selectedPaths.toString());

				Intent intentBackMain = new Intent();
				intentBackMain.putExtra("mulpicslist", new ArrayList<String>(selectedPaths));
				setResult(RESULT_OK, intentBackMain);
				finish();
			} else {
				Log.v("ShowImageActivity",selectedPaths.toString());
				Toast.makeText(context,
						"请选中" + maxCount + "张图片", Toast.LENGTH_LONG)
						.show();
			}
			break;
		// Cancel clears the shared selection, closes the screen and empties the ImageLoader memory
		// cache.
		case R.id.tv_cancel_navigation:// 退出时，当用户点击返回按钮时，获取集合，并将预览中的图片数据清空
			if (Bimp.selectedImages != null)
				Bimp.selectedImages.clear();

			finish();
			ImageLoader.getInstance().clearMemoryCache();
			System.gc();
			break;
		case R.id.imageview_select: {
			// Preview passes the live selectedPaths list as a Serializable and does nothing when
			// nothing is selected.
			if (selectedPaths != null && selectedPaths.size() > 0) {
				Bundle b = new Bundle();
				b.putSerializable("list", selectedPaths);
				Intent intent = new Intent(context,
						ViewPagerActivity.class);
				intent.putExtras(b);
				startActivity(intent);
			}
		}
			break;
		default:
			break;
		}

	}

	private PopupWindow folderPopup;
	private int screenWidth;
	private int screenHeight;

	// 创建文件夹弹出框
	private void showFolderPopup() {

		View popupView = createPopupView();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// Full screen width and two-thirds of its height; e.g. a 1920 px tall screen gives a 1280
		// px popup.
		folderPopup = new PopupWindow(popupView, screenWidth,
				(screenHeight * 2 / 3));
		folderPopup.setFocusable(true);
		folderPopup.setOutsideTouchable(true);
		folderPopup.setBackgroundDrawable(new BitmapDrawable());
		folderPopup.setAnimationStyle(R.style.PopupAnimation);

		int[] location = new int[2];
		bottomBar.getLocationOnScreen(location);
		// Subtracting the popup height from the bottom bar's top y places the popup directly above
		// the bar.
		folderPopup.showAtLocation(bottomBar, Gravity.NO_GRAVITY,
				location[0], location[1] - folderPopup.getHeight());
	}

	private View createPopupView() {
		View popupView = getLayoutInflater()
				.inflate(R.layout.ysj_popwindow_layout, null);

		ListView listView = (ListView) popupView
				.findViewById(R.id.listview_popwindow);

		// folderMap is empty when MediaStore returned no images, so the list is left without an
		// adapter.
		if (folderMap != null && folderMap.size() > 0) {
			listView.setAdapter(new FolderListAdapter(folders, context, listView));
		} else {
			Log.e("", "image is null");
		}

		// Index 1 always holds the "全部图片" entry inserted by buildFolders, so the first opening
		// stores that entry's cover, which is imagePaths.get(0).
		if ("1".equals(prefs.getString("path_showImage", ""))) {
			if (folders != null && folders.size() > 0) {
				prefs.putString("path_showImage", folders.get(1).getFirstImagePath());
			}
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Remembers the tapped folder's cover path before the grid is switched.
				String path = folders.get(position).getFirstImagePath();
				prefs.putString("path_showImage", path);

				ImageView okImageView = (ImageView) view
						.findViewById(R.id.imageViewOk);
				okImageView.setVisibility(View.VISIBLE);

				String folderName = folders.get(position).getName();
				// "全部图片" reloads from MediaStore into a fresh list. It returns early because the
				// handler creates the new adapter and sets the button text.
				if ("全部图片".equals(folderName)) {
					imagePaths = new LinkedList<String>();
					loadImages();
					folderPopup.dismiss();
					return;
				} else if ("最近图片".equals(folderName)) {

					// "最近图片" is the renamed Camera entry, so its paths are looked up under the
					// "Camera" key.
					imagePaths = folderMap.get("Camera");

					imageAdapter.setPaths(imagePaths);
					imageAdapter.notifyDataSetChanged();

				} else {

					// The adapter now shows folderMap's own list for that folder.
					imagePaths = folderMap.get(folderName);

					imageAdapter.setPaths(imagePaths);
					imageAdapter.notifyDataSetChanged();
				}

				// e.g. a folder "Screenshots" with 12 paths shows "Screenshots(12)".
				folderButton.setText(folderName + "(" + imagePaths.size() + ")");
				folderPopup.dismiss();
			}
		});

		return popupView;
	}

	private void loadImages() {
		new Thread(new Runnable() {
			public void run() {

				Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = context
						.getContentResolver();
				// Only JPEG and PNG rows, ordered by DATE_MODIFIED in ascending order.
				Cursor cursor = mContentResolver.query(imageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);
				// Emptied first so a reload from "全部图片" rebuilds the groups from scratch.
				folderMap.clear();
				while (cursor.moveToNext()) {
					String path = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA));

					// The key is only the parent directory's name, so same-named directories in
					// different locations merge under one key.
					String folderName = new File(path).getParentFile().getName();
					if (!folderMap.containsKey(folderName)) {
						folderImages = new LinkedList<String>();
						folderImages.add(path);
						folderMap.put(folderName, folderImages);
					} else {
						// The check runs against folderImages, the list of the folder created most
						// recently.
						if (!folderImages.contains(path)) {
							folderMap.get(folderName).add(path);
						}
					}
				}
				cursor.close();

				Iterator<Map.Entry<String, LinkedList<String>>> i = folderMap
						.entrySet().iterator();

				java.util.List<FileEntry> fileEntries = new java.util.LinkedList<FileEntry>();
				java.util.List<String> tempPaths = new java.util.LinkedList<String>();

				while (i.hasNext()) {
					Map.Entry<String, LinkedList<String>> entry = i.next();
					String key = entry.getKey();
					List<String> values = entry.getValue();

					// Camera paths are re-sorted with FileEntry's comparison on file lastModified
					// and put at the front of imagePaths. Other folders are appended in HashMap
					// iteration order, which is unspecified.
					if ("Camera".equals(key)) {
						for (String string : values) {
							File file = new File(string);
							FileEntry entry2 = new FileEntry();
							entry2.path = file.getAbsolutePath();
							entry2.lastModified = file.lastModified();// 排序
							fileEntries.add(entry2);
						}

						Collections.sort(fileEntries, new FileEntry());

						for (int j = 0; j < fileEntries.size(); j++) {
							tempPaths.add(fileEntries.get(j).path);
						}

						// Inserting at index 0 keeps the Camera images ahead of anything already
						// added.
						imagePaths.addAll(0, tempPaths);

					} else {
						imagePaths.addAll(values);
					}
				}

				// The Handler was created on the main thread during construction, so grid and
				// button updates run there, not on this worker thread.
				handler.sendEmptyMessage(MSG_LOAD_IMAGES);
			}
		}).start();

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_LOAD_IMAGES:

				// The folder list is built only after loading finishes. The button count shown is
				// imagePaths.size() minus one.
				folders = buildFolders(folderMap);
			// Build Button Text
				folderButton.setText("全部图片("
						+ (imagePaths.size() - 1) + ")");
				// Set GridView
				imageAdapter = new ImageGridAdapter(maxCount,
						context, imagePaths, gridView);
				// A new adapter is created on every load, so both listeners are registered again
				// each time.
				gridView.setAdapter(imageAdapter);
				// Set Selected Listener
				imageAdapter
						.setSelectListener(new ImageGridAdapter.OnSelectListener() {
							@Override
							public void onSelected(List<String> paths,
												   String imagePath) {
								// A non-empty list adds its first path to the selection; otherwise
								// imagePath is removed. Nothing checks for a path that is already
								// selected.
								if (paths != null && paths.size() > 0) {
									selectedPaths.add(paths.get(0));
								} else {
									selectedPaths.remove(imagePath);

								}
							}
						});
				// Set Count Listener
				imageAdapter.setCountListener(new ImageGridAdapter.OnCountListener() {
					@Override
					public void onCountChanged(int count) {
						// e.g. maxCount 5, count 2 and an empty Bimp.addedImages gives "(2/5) 确定".
						// Once count reaches 5 the text becomes "(5/5) 完成".
						if (count > 0) {
							confirmButton.setEnabled(true);
							confirmButton.setBackgroundColor(0);
							if (maxCount - count > 0) {
								confirmButton.setText("(" + count + "/"
										+ (maxCount - Bimp.addedImages.size()) + ") 确定");
							}else {
								confirmButton.setText("(" + maxCount + "/"
										+ maxCount + ") 完成");
							}
						} else {
							confirmButton.setEnabled(false);
							confirmButton.setBackgroundColor(0);
							confirmButton.setText("确定");
						}
					}
				});
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A first cell whose path is an empty string acts as the camera cell. Any other tap opens
		// the pager at position - 1, e.g. a tap at position 3 sends 2.
		if (position == 0 && "".equals(imagePaths.get(position))) {
			openCamera();
		} else {
			Bundle b = new Bundle();
			b.putSerializable("list", imagePaths);
			b.putInt("position", position - 1);
			Intent intent = new Intent(context, ViewPagerActivity.class);
			intent.putExtras(b);
			startActivity(intent);

		}
	}

	

	// 按照一定的格式创建文件名，返回文件路径
	private String createImageFile() {
		if (!cameraDir.exists()) {
			cameraDir.mkdirs();
		}
		// createFileName supplies "/IMG_" plus a timestamp down to the second and ".jpg", so two
		// captures in the same second share one file name.
		cameraFile = new File(cameraDir, createFileName());
		String imgPath = cameraFile.getAbsolutePath();
		try {
			// A failure to create the file is only logged; the path is still returned and used.
			cameraFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imgPath;
	}

	// 利用系统相机拍照
	private void openCamera() {
		Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
		i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		Uri uri = Uri.fromFile(new File(createImageFile()));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(this, "privenor.com.ysj.fileprovider", cameraFile);
			i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Request code 2000 is the one onActivityResult checks for.
		startActivityForResult(i, 2000);
	}

	// 根据当前日期生成图片名称
	@SuppressLint("SimpleDateFormat")
	private String createFileName() {
		Date curDate = new Date(System.currentTimeMillis());
		String fileName = "/"
				+ new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss")
						.format(curDate) + ".jpg";
		return fileName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Acts only when the capture succeeded and external storage reports "mounted"; it then
		// logs the captured file's path.
		if (requestCode == 2000 && resultCode == RESULT_OK
				&& Environment.getExternalStorageState().equals("mounted")) {
			FileOutputStream outStream = null;
			try {
				Log.e("TAG", cameraFile.getAbsolutePath());
				if (null != outStream) {
					outStream.flush();
					outStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != outStream) {
					try {
						outStream.flush();
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}

	}

	// 将符合要求的全部文件集合放在有命名的集合中并返回
	private LinkedList<ImageFolder> buildFolders(
			HashMap<String, LinkedList<String>> maps) {

		// Returns null when no images were found, leaving folders null; createPopupView and the
		// "1" check both guard against that.
		if (maps.size() == 0) {
			return null;
		}

		LinkedList<ImageFolder> folders = new LinkedList<ImageFolder>();
		ImageFolder imageFolder = null;

		Iterator<Map.Entry<String, LinkedList<String>>> it = maps.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, LinkedList<String>> entry = it.next();

			imageFolder = new ImageFolder();
			String key = entry.getKey();
			List<String> values = entry.getValue();
			
			imageFolder.setName(key);
			imageFolder.setCount(values.size());
			// Each list was created holding one path, so get(0) always exists and becomes the
			// folder's cover.
			imageFolder.setFirstImagePath(values.get(0));// 首个文件作为图标

			// The Camera folder is shown as "最近图片" and always placed first.
			if ("Camera".equals(imageFolder.getName())) {
				imageFolder.setName("最近图片");
				folders.addFirst(imageFolder);
			} else {
				folders.add(imageFolder);
			}

		}
		// The "全部图片" entry goes at index 1, e.g. [最近图片, A, B] becomes [最近图片, 全部图片, A, B], and a
		// single folder X gives [X, 全部图片].
		ImageFolder folder = new ImageFolder(imagePaths.get(0), "全部图片", 0);

		if (folders.size() > 1) {
			folders.add(1, folder);
		} else {
			folders.add(folder);
		}

		return folders;

	}

	private LinkedList<String> selectedPaths;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key-up returns true and is consumed. A non-repeated back key clears the selection
		// and closes the screen the same way cancel does.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (Bimp.selectedImages != null)
				Bimp.selectedImages.clear();
			finish();
			ImageLoader.getInstance().clearMemoryCache();
			System.gc();
		}
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Frees cached bitmaps whenever the screen leaves view, not only when it closes.
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
		}
		System.gc();
	}

	@Override
	public void finish() {
		// Runs on every exit path, including after confirm, so the shared selection never outlives
		// this screen.
		if (Bimp.selectedImages != null)
			Bimp.selectedImages.clear();
		super.finish();
	}
}

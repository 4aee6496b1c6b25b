/*
 * Runs the app's start-up screen. It first sets up global SDK parameters, the image loader, the
 * database, and the download and config managers. It then starts background work for ads, the
 * online skin theme, history sync and optional third-party registration. After that it shows
 * either a three-page guide or a splash image with a countdown. Ad images are cached in one
 * folder; one cached file is picked at random, and its display seconds are read from preferences
 * that the ad task writes. The countdown, the skip text and the guide's jump button all lead to
 * MainActivity. The jump button also records that the guide was seen for this app version.
 */
package com.privenor.niceplay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.application.MyApplication;
import com.base.config.ConfigManager;
import com.base.download.DownloadManager;
import com.base.util.IdHasher;
import com.base.localdb.DBManager;
import com.base.qr.channel.ChannelIdUtil;
import com.base.uplog.UplogManager;
import com.base.util.HttpUtils;
import com.base.util.NetWorkUtil;
import com.base.util.SpeedFormatter;
import com.base.util.ToastUtils;
import com.google.gson.Gson;
import com.jalnotor.sdk.ad.AdBean;
import com.jalnotor.sdk.ad.AdManager;
import com.jalnotor.sdk.category.CategoryManager;
import com.jalnotor.sdk.column.ColumnManager;
import com.jalnotor.sdk.epg.EPGManager;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.recommend.RcmBase;
import com.jalnotor.sdk.recommend.RecommendBase;
import com.jalnotor.sdk.recommend.RecommendItem;
import com.jalnotor.sdk.recommend.RecommendManager;
import com.jalnotor.sdk.recommend.RowsData;
import com.jalnotor.sdk.soap.SoapClient;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.jalnotor.sdk.sync.SyncManager;
import com.jalnotor.sdk.trs.TrsMediaInfoManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.quabera.ui.home.HomeImageViewPagerSplash;
import com.quabera.ui.home.ImageDisplayCfg;
import com.quabera.ui.util.ClickListener;
import com.quabera.ui.util.ContentItem;
import com.quabera.ui.util.IndicatorType;
import com.privenor.jxysj.bean.AutoLoginBean;
import com.privenor.jxysj.bean.ThemeOnlineBean;
import com.privenor.jxysj.helper.HistoryHelper;
import com.privenor.jxysj.helper.YSTHisMediaBeanList;
import com.privenor.jxysj.util.LoginUtil;
import com.privenor.jxysj.util.SharedPreferenceUtil;
import com.privenor.niceplay.jxysj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "SplashActivity";

	/**
	 * Doubles as the countdown and skip label while the splash image shows; clicking it leaves at
	 * once through nextIntent.
	 */
	private TextView topVersionText=null;
	//底部版本号
	private TextView bottomVersionText=null;
	private ImageView bgImage=null;

	private long startTime=0;
	/**
	 * Built in onCreate from the chosen image's stored duration, and replaced by a fixed
	 * three-second timer on the standalone no-guide path. It is started only inside
	 * showSplashImage.
	 */
	private CountDownTimer countDownTimer = null;
	/**
	 * Written by AdLoadTask on its background thread after polling AdManager.
	 */
	private ArrayList<AdBean> adBeans;
	private RelativeLayout rootLayout;
	private RelativeLayout adLayout,imageLoadLayout;
	private HomeImageViewPagerSplash guideViewPager;
	/**
	 * Must be set before AdLoadTask is constructed, because the task's adDir field initialiser
	 * reads it.
	 */
	private String adImageDir="";
	private Button jumpButton;
	/**
	 * Guide pages; onPagerChanger compares the pager position with this list's last index.
	 */
	private List<ContentItem> contentItems=new ArrayList<ContentItem>();

	/**
	 * Filled by loadRecommendImages from its worker thread.
	 */
	List<String> imageUrls=new ArrayList<String>();
	
	/**
	 * Runs the delayed showGuide call on the main thread; loadRecommendImages also sends message 0
	 * here when it finishes.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_splash_version);

		MyApplication.setApplication(getApplication());
		MyApplication.mIsFirstLoginSuccess = true;
		// 初始化sdk
		initSdk();
		// 初始化
		initImageLoader(getApplicationContext());
		// Everything from here on relies on initSdk having already called Parameter.init and set
		// MyApplication.CACHE_DIR_FULL.
		DBManager.init(getApplicationContext());
		DownloadManager.getInstance().init(getApplicationContext(), 2, true, false, "privenor");
		ConfigManager.getInstance().initialize(getApplicationContext());
		// Runs once per app version: the marker key "trs_<version>" stays empty until this block
		// stores the trs address and then the marker. Later launches of the same version keep
		// whatever trs value is stored.
		try {
			String softVersion = MyApplication.APP_V;
			if (TextUtils.isEmpty(Parameter.get("trs" + "_"+ softVersion))) {
				Parameter.set("trs", "trs.example:9999");
				Parameter.set("trs" + "_"+ softVersion, "true");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		//注册第三方id
		String mobile=getIntent().getStringExtra("mobile");
		// The extra may be absent; registerThirdpartUser does nothing for a null or empty value.
		registerThirdpartUser(mobile);
		rootLayout=(RelativeLayout)findViewById(R.id.vroot);
		adLayout=(RelativeLayout)findViewById(R.id.ad_layout);
		jumpButton=(Button)findViewById(R.id.jump_btn);
		imageLoadLayout=(RelativeLayout)findViewById(R.id.image_load_layout);
		jumpButton.setOnClickListener(this);
		//初始化线上主题
		loadOnlineTheme();
		if(MyApplication.isForYSJAlone){
			syncHistory();
		}
		topVersionText=(TextView)findViewById(R.id.version_text_top);
		bottomVersionText=(TextView)findViewById(R.id.version_text_bottom);
		bgImage=(ImageView)findViewById(R.id.bg);
		adImageDir=MyApplication.CACHE_DIR_FULL+"/privenor/AdImage/";
		// Collapses the doubled slash left when the cache dir ends with "/", so keys saved by
		// saveDuration match the absolute paths that pickAdImagePath returns.
		adImageDir=adImageDir.replaceAll("//", "/");
		if(MyApplication.isForYSJAlone){
			String appVersion=MyApplication.APP_V;
			if(!TextUtils.isEmpty(appVersion)){						
				bottomVersionText.setText("V"+appVersion);
				bottomVersionText.setVisibility(View.VISIBLE);
			}else {
				bottomVersionText.setVisibility(View.GONE);
			}

		}else {
			bottomVersionText.setVisibility(View.GONE);
		}

		topVersionText.setOnClickListener(this);
		// The task sleeps three seconds before fetching, so the image chosen below always comes
		// from files cached on an earlier launch. New ads only take effect next time.
		new AdLoadTask().execute();
		adLayout.setVisibility(View.VISIBLE);
		String  imagePath= pickAdImagePath();
		// Stored seconds for that exact path, or 3 when the path is empty or unknown; for example,
		// a stored 5 gives a 5000 ms timer ticking each second.
		int duration=getDuration(imagePath);
		Log.i(TAG, "duration "+duration);
		countDownTimer=new JumpCountDownTimer(duration*1000, 1000);
		if(MyApplication.isForYSJAlone){
			// The guide path starts no timer, so the user leaves only through the jump button on
			// the last page.
			if(isGuideNeeded()){
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							showGuide();
						}
					}, 2000);
			}else {
				adLayout.setVisibility(View.VISIBLE);
				// On this path the ad's stored duration is replaced by a fixed three seconds.
				countDownTimer=new JumpCountDownTimer(3000, 1000);
				showSplashImage(imagePath);
			}
		}else {
			showSplashImage(imagePath);
		}
	}
	/**
	 * Builds a full-screen pager with the three guide drawables and an indicator with zero colours
	 * on a transparent background. It then adds the pager over the root layout. setImageSize
	 * receives the MATCH_PARENT constants rather than pixel sizes.
	 */
	private  void showGuide(){
		
		guideViewPager=new HomeImageViewPagerSplash(this, clickListener, ImageDisplayCfg.get());
		
		guideViewPager.mVRoot.setBackgroundColor(Color.TRANSPARENT);
		guideViewPager.setIndicatorBackgroundResource(R.drawable.ysj_selector_login_btn);
		guideViewPager.setIndicatorRadiusDp(4f, 4f, 4f, 4f);
		guideViewPager.setIndicatorColors(0, 0, 0, 0);
		guideViewPager.setIndicatorType(IndicatorType.graph);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		guideViewPager.setImageSize(lp.width, lp.height);
		guideViewPager.setIndicatorBackgroundResource(R.drawable.ysj_transparent);
				
		contentItems.add(new ContentItem(R.drawable.ysj_guide1));
		contentItems.add(new ContentItem(R.drawable.ysj_guide2));
		contentItems.add(new ContentItem(R.drawable.ysj_guide3));
		guideViewPager.setData(0, contentItems, null);
		rootLayout.addView(guideViewPager.getViewRoot(), lp);
		// Removing and re-adding the jump button makes it the last child, so it is drawn above the
		// newly added pager.
		rootLayout.removeView(jumpButton);
		rootLayout.addView(jumpButton);
	}
	private void syncHistory(){
		
		// Syncs history only when a real user is set, meaning the current user differs from
		// DefaultParam.user. The work runs on a plain thread, and any exception is dropped.
		if (!DefaultParam.user.equals(Parameter.getUser())) {
			
	         new Thread(){


	             public void run() {
	                try{
	                	YSTHisMediaBeanList listBean=HistoryHelper.getHistory();
	                	if(listBean!=null&&listBean.getData()!=null&&listBean.getData().size()>0){
	                		TrsMediaInfoManager.syncDBHistoryYstTv(listBean);
	                	}
	                   
	                 }catch (Exception e) {
					}
	              }

	           }.start();
		
			
		}
	}
	/**
	 * Guide state is keyed per app version ("need_guide_<version>") and defaults to true, so each
	 * new version shows the guide until markGuideShown runs.
	 */
	private boolean isGuideNeeded(){
		SharedPreferences guideSharedPreferences=getSharedPreferences("privenor_gudie", Context.MODE_PRIVATE);
		return guideSharedPreferences.getBoolean("need_guide_"+MyApplication.APP_V, true);
	}
	private void markGuideShown(){
		SharedPreferences guideSharedPreferences=getSharedPreferences("privenor_gudie", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=guideSharedPreferences.edit();
		editor.putBoolean("need_guide_"+MyApplication.APP_V, false);
		// commit writes synchronously, so the flag is stored before the activity finishes.
		editor.commit();
	}
	/**
	 * Applies the cached theme JSON first; a bean with theme id 1 becomes the global theme, and
	 * the last such bean wins if several match. It then fetches a fresh list and stores it, so a
	 * changed theme applies only on the next launch.
	 */
	private void loadOnlineTheme(){
		new Thread(){
			public void run() {
				String cache= SharedPreferenceUtil.getString(getApplicationContext(), "THEME_ONLIEN_SP", "THEME_ONLIEN");
				if(!TextUtils.isEmpty(cache)){
					try {

						Gson  gson= new Gson() ;

						ThemeOnlineBean[] beanList = gson.fromJson(cache,  ThemeOnlineBean[].class);
						if(beanList!=null){
							for(int i=0;i<beanList.length;i++){
								ThemeOnlineBean themeOnlineBean=beanList[i];
								if(themeOnlineBean!=null){
									if(themeOnlineBean.getThemeId() == 1){
										MyApplication.themeOnlineBeen=themeOnlineBean;
									}
								}
							}
						}
					} catch (Exception e) {
					}
				}
			

			// The URL is built from the SOAP client's EPGS host and the stored "epg" parameter;
			// HttpUtils.get returns the body as a string.
			String result=HttpUtils.get("http://"+SoapClient.getEpgs() + "/epgs/"
					+ Parameter.get("epg") +
					"/skin/manger/get?token=YOUR_SKIN_TOKEN",(List) null);
			if(!TextUtils.isEmpty(result)){
				Log.i(TAG, "initOnlineTheme:"+result);
				try {
					SharedPreferenceUtil.putString(getApplicationContext(), "THEME_ONLIEN_SP", "THEME_ONLIEN", result);
				} catch (Exception e) {
					Log.i(TAG, e.getMessage());
				}

			}else {
				// An empty or failed response clears the cache, so the next launch applies no
				// online theme.
				SharedPreferenceUtil.putString(getApplicationContext(), "THEME_ONLIEN_SP", "THEME_ONLIEN", "");
			}
			}
		}.start();
		
	}
	/**
	 * Sets up a weak-reference memory cache, images decoded at most 480x800 for memory, four
	 * threads below normal priority, FIFO task order, and at most 100 files in the disk cache.
	 */
	private void initImageLoader(Context context){
		//加载图片框架缓存初始化
		 ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
         .memoryCache(new WeakMemoryCache())
         .memoryCacheExtraOptions(480, 800)
         .threadPoolSize(4).threadPriority(Thread.NORM_PRIORITY - 2)
         .denyCacheImageMultipleSizesInMemory()
         .diskCacheFileNameGenerator(new Md5FileNameGenerator())
         .tasksProcessingOrder(QueueProcessingType.FIFO)
         .diskCacheFileCount(100)
         .writeDebugLogs()
         .build();
		 // Must run before any ImageLoader display call elsewhere in the app.
		 ImageLoader.getInstance().init(config);
	}
	/**
	 * Fills the global Parameter store with device identity and initialises the SOAP client and
	 * content managers. Parameter.init must come before any Parameter set call, and CACHE_DIR_FULL
	 * must be set before the managers are initialised and before onCreate builds adImageDir.
	 */
	@SuppressLint("NewApi")
	public void initSdk() {
		//提供终端的渠道ID
		Observable.create(new Observable.OnSubscribe<Object>() {
			@Override
			public void call(Subscriber<? super Object> subscriber) {
				// Runs on an RxJava io thread and falls back to the channel id bundled in
				// resources when none is stored yet.
				String channelId = ChannelIdUtil.getChannelId(getApplicationContext());
				Log.i(TAG, "1 channelId "+channelId);
				if(TextUtils.isEmpty(channelId)){
					ChannelIdUtil.setChannelId(getApplicationContext(), getString(R.string.ysj_app_channel_id));

				}

				Log.i(TAG, "2 channelId "+ChannelIdUtil.getChannelId(getApplicationContext()));

				// The caller's "location" extra, possibly null, is stored for later upload logs.
				UplogManager.extraInfo=getIntent().getStringExtra("location");
				Log.i(TAG, "location :"+ UplogManager.extraInfo);
			}
		}).subscribeOn(Schedulers.io()).subscribe();

		ToastUtils.getInstance().init(getApplicationContext());
		Parameter.init(getCacheDir().getAbsolutePath());

		//mac地址
		String mac = NetWorkUtil.getMac(getApplicationContext());
		if (!TextUtils.isEmpty(mac)) {
			Parameter.setMac(true, mac);
		}

		try {
			String softVersion = MyApplication.APP_V;
			if (softVersion != null && !softVersion.equals("")) {
				// Each identity value is passed through SpeedFormatter.format before it is stored.
				Parameter.setSoftVer(true, SpeedFormatter.format(softVersion));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Concatenates the SDK level and the model; for example, 19 and "X1" give "19X1".
		String hardver = Build.VERSION.SDK_INT + Build.MODEL;
		if (hardver != null && !hardver.equals("")) {
			Parameter.setHardVer(true, SpeedFormatter.format(hardver));
		}

		//终端id
		String id = Build.SERIAL;
		if (id != null && !id.equals("")) {
			Parameter.setTerminalId(true, SpeedFormatter.format(id));
		}

		// Uses the external cache dir when it is available, otherwise internal cache.
		MyApplication.CACHE_DIR_FULL = (getExternalCacheDir() != null ? getExternalCacheDir():getCacheDir()).getAbsolutePath();
		//初始化SOAP
		Log.i(TAG, "Parameter.getOis() : "+ Parameter.getOis());
		SoapClientJustLogin.init(Parameter.getOis(), Parameter.getEpgs(),Parameter.getEpg(), true, MyApplication.mSoapListener);

		EPGManager.init(MyApplication.CACHE_DIR_FULL);
		SyncManager.init(MyApplication.CACHE_DIR_FULL);
		ColumnManager.init(MyApplication.CACHE_DIR_FULL,Parameter.getLanguage());
		CategoryManager.init(MyApplication.CACHE_DIR_FULL, Parameter.getLanguage());
		MediaManager.init(MyApplication.CACHE_DIR_FULL);

		// Fills in the default protocol only when none is stored, keeping any earlier value.
		String protocol = Parameter.get("protocol");
		if (protocol == null || protocol.equals("")) {
			Parameter.set("protocol", DefaultParam.protocol);
		}

		MediaDisplayUtil.initOptions();

		Log.i(TAG, "terminal_id" + " = " + Parameter.getTerminalId());
		
	}
	//注册第三方账号
	private void registerThirdpartUser(final String mobile){
		// Registers the mobile number as a third-party user on an io thread. It then handles the
		// JSON reply on the main thread and logs in as the returned user.
		if (!TextUtils.isEmpty(mobile)) {
			Observable.create(new Observable.OnSubscribe<String>() {
				@Override
				public void call(Subscriber<? super String> subscriber) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("thirdpartChannel", "ysj");
					params.put("thirdpartId", mobile);
					params.put("photo", "");
					params.put("nickName", "");
					params.put("mobile", mobile);
	                params.put("addr", "");
	                params.put("country", "");
	                params.put("realname", "");
	                params.put("postcode", "");
	                params.put("birthday", "");
	                params.put("channel", "ysj");
					Map<String, String> head = new HashMap<String, String>();
					head.put("Content-type", "application/json");
					head.put("ACCESS_TOKEN", LoginUtil.getAccessToken());
					String accessUrl="https://"+SoapClientJustLogin.getSMPAPIHttps()+"/smpapi/users/v2/ysj/register";
					String result=null;
					// Copies the map into a JSONObject. On a JSONException the call returns
					// without emitting, so the observer receives nothing.
					Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
					JSONObject holder = new JSONObject();
					while (iter.hasNext()) {
						Map.Entry<String, Object> entry = iter.next();
						try {
							holder.putOpt(entry.getKey().toString(), entry.getValue());
						} catch (JSONException e1) {
							e1.printStackTrace();
							return;
						}
					}
					if (holder != null) {
	
						// The result may be null or empty; handleLoginResponse checks for that
						// before parsing.
						result=HttpUtils.postJson(accessUrl, holder.toString(),head);
						subscriber.onNext(result);
					}
				}
			})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {

						}

						@Override
						public void onNext(Object o) {
							handleLoginResponse((String) o);
						}

						// Acts only when the reply parses to a bean with a non-empty userId. When
						// that id differs from the current Parameter user, a register event is
						// logged first; then LoginUtil.login runs with the returned credentials.
						// Parse errors are logged and ignored.
						protected void handleLoginResponse(String result) {
							try {
								if (!TextUtils.isEmpty(result)) {
									Log.i(TAG, "------s");
									Gson gson = new Gson();
									AutoLoginBean  bean = gson.fromJson(result, AutoLoginBean.class);
									if (bean != null && bean.getData() != null && !TextUtils.isEmpty(bean.getData().getUserId())) {
										AutoLoginBean.DataBean data = bean.getData();
										String userId = data.getUserId();
										String password = data.getPassword();
										String thirdPartId = data.getThirdpartyId();
										String mobile = data.getMobile();
										// 判斷新用戶注冊
										if (!Parameter.getUser().equals(userId)) {
											UplogManager.sendRegister(userId,mobile,"");
										}
										Log.i(TAG, "userId:" + userId);
										LoginUtil.login(getApplicationContext(), userId, password, mobile, "ysj", thirdPartId, true);
									}
								}
							}catch (Exception e){
								Log.e(TAG,"e:"+e.getMessage());
							}

						}
					});

		}
	}
	/**
	 * Keys are full file paths; downloadAd saves under adImageDir plus file name, matching what
	 * pickAdImagePath returns when the folder path is already absolute.
	 */
	private int getDuration(String filePath){
		 SharedPreferences duration_sp=getSharedPreferences("guide_duration", Context.MODE_PRIVATE);
		 return duration_sp.getInt(filePath, 3);
	}
private void saveDuration(String filePath,int duration){

	SharedPreferences duration_sp=getSharedPreferences("guide_duration", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor=duration_sp.edit();
	editor.putInt(filePath, duration);
	editor.commit();
}
/**
 * Counts down the splash display and then opens nextIntent.
 */
private class JumpCountDownTimer extends CountDownTimer{

	public JumpCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if(!isFinishing()){
			// Shows whole seconds left by integer division; for example, 2980 ms remaining shows 2
			// followed by the skip text.
			topVersionText.setText(millisUntilFinished/1000+getString(R.string.ysj_jump_ad));
		}
		else {
			// Stops ticking once the activity is finishing, for example after a skip click.
			countDownTimer.cancel();
			return;
		}

	}

	@Override
	public void onFinish() {
		countDownTimer.cancel();
		// Opens the intent that showSplashImage prepared before starting this timer.
		startActivity(nextIntent);
		finish();
	}
	
}



//取广告图片
private String pickAdImagePath(){
	String imagePath="";
	File adDir=new File(adImageDir);
	if(!adDir.exists()){
		adDir.mkdirs();
	}
	else {
		File[] files=	adDir.listFiles();
		if(files!=null&&files.length>0){
			Random random=new Random();
			int imageNum=	random.nextInt(files.length);
			imagePath=files[imageNum].getAbsolutePath();
		}
	}
	return imagePath;
}

/**
 * Acts only on URLs ending in an image extension. The file name is the hash of the URL plus
 * everything from the last dot; for example, ".../a.PNG" becomes the hash plus ".PNG". Each file
 * kept or fetched is recorded in downloadedFiles, so AdLoadTask knows what to keep.
 */
private void downloadAd(AdBean adBean,ArrayList<String> downloadedFiles,File[] fileList){
	if(adBean!=null){
		String url=adBean.getContent();
		if(!TextUtils.isEmpty(url)&&(url.toLowerCase().endsWith(".jpg")||url.toLowerCase().endsWith(".jpeg")||url.toLowerCase().endsWith(".png")||url.toLowerCase().endsWith(".bmp"))){
			int index=	url.lastIndexOf(".");
			String fileName= IdHasher.hash(url)+url.substring(index, url.length());
			String saveFilePath=adImageDir+fileName;
			Log.i(TAG, "downLoad url = "+url);
			Log.i(TAG, "downLoad fileName = "+saveFilePath);
			// Duration is saved before the existence check, so a cached file still gets the ad's
			// current duration.
			saveDuration(saveFilePath, adBean.getDuration());
			if(fileList!=null){
			  for(File file :fileList){
				 // The name match ignores case and uses the listing taken before any download, so
				 // the same name is never fetched twice in one run.
				 if( file.getName().equalsIgnoreCase(fileName)){
					 downloadedFiles.add(fileName);
					 Log.i(TAG, "the file is exists no need download");
					 return;
				 }
			  }
			}
					InputStream content=null;
					FileOutputStream fos=null;
					try {
						HttpParams httpParameters= new BasicHttpParams();
					  // Both connect and read time out after ten seconds.
					  HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
					 HttpConnectionParams.setSoTimeout(httpParameters, 10000);
					HttpClient client=new DefaultHttpClient(httpParameters);
					HttpGet httpGet=new HttpGet(url);
					HttpResponse response=client.execute(httpGet);
					Log.i(TAG, "get() StatusCode = "+response.getStatusLine().getStatusCode());
					// Only a 200 reply writes the file and records it; any other status or an
					// exception leaves the name out of downloadedFiles.
					if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){

						byte[] buffer = new byte[1204];
						int len = 0;
						content=response.getEntity().getContent();
						fos=new FileOutputStream(saveFilePath);
						while ((len = content.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
						downloadedFiles.add(fileName);
						return;
					}
				} catch (ClientProtocolException e) {
					Log.e(TAG, "ClientProtocolException e"+e.toString());
				} catch (IOException e) {
					Log.e(TAG, "IOException e"+e.toString());
				}
				catch (Exception e) {
					Log.e(TAG, "Exception e"+e.toString());
				}
				finally{
					if(fos!=null){
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(content!=null){
						try {
							content.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
		}
	}
}
//广告异步获取和下载

protected class AdLoadTask extends AsyncTask<Void, Void, Void>{
	
 /**
  * Names of files that match the current ad list; every other cached file may be deleted.
  */
 private ArrayList<String> downloadedFiles=new ArrayList<String>();
 /**
  * Built when the task object is constructed, so adImageDir must already be set.
  */
 File adDir=new File(adImageDir);
 @Override
	protected void onPreExecute() {
	 
	 // Runs on the main thread before doInBackground, so the folder exists before it is listed.
	 if(!adDir.exists()){
		 adDir.mkdirs();
		}
	 
	 AdManager.init();
	 super.onPreExecute();
	}

@Override
 protected Void doInBackground(Void... params) {
		// Polls up to five times, three seconds apart, for at most fifteen seconds of counted
		// waits. An interrupted sleep is retried without counting, and any non-null list, even an
		// empty one, stops polling.
		int maxWaitTimes=5;
		// 被中断的等待不计入次数
		for (int i = 0; i < maxWaitTimes; ) {
			try {
				Thread.sleep(3000);
				adBeans = AdManager.getLocationAds(0);
				if (adBeans == null) {
					i++;
					continue;
				}
				break;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.i(TAG, "adBeanList "+adBeans);
		// Listed before downloading, so files fetched in this run never appear in the cleanup
		// pass.
		File[] fileList=adDir.listFiles();
		if (adBeans != null && adBeans.size() > 0) {
			for(AdBean bean:adBeans){
				Log.e(TAG, "start download bean "+bean);
				downloadAd(bean,downloadedFiles,fileList);
				Log.e(TAG, "end download bean ");
			}
		}
	// Deletes stale files only when at least one ad was kept, so a failed fetch keeps the old
	// cache. For example, cache {A,B} with new ads B and C, where C downloads, gives kept {B,C}
	// and deletes A.
	if(downloadedFiles.size()>0&&fileList!=null&&fileList.length>0){
		
		for(int i=0;i<fileList.length;i++){
			File file=fileList[i];
		String fileName=	file.getName();
		if(!downloadedFiles.contains(fileName)){
			
			file.delete();
		}
		}
		
	}
	return null;
}
}

@Override
public void onClick(View v) {
	int id=v.getId();
	if(id==R.id.version_text_top){
		countDownTimer.cancel();
		startActivity(nextIntent);
		finish();
	}
	else if(id==R.id.jump_btn){
		nextIntent=new Intent(SplashActivity.this,MainActivity.class);
		startActivity(nextIntent);
		markGuideShown();
		finish();
	}
	
}
 /**
  * Only page changes matter here: the jump button is visible only on the last page; with three
  * guide pages, that is position 2.
  */
 private ClickListener clickListener = new ClickListener() {

	@Override
	public void onMoreClick(int position) {
	}

	@Override
	public void onItemClick(int position, int purePosition) {
		
	}

	@Override
	public void onClick(int index) {
		
	}

	@Override
	public void onPagerChanger(int position) {
		if(contentItems!=null){
			if(position ==contentItems.size()-1){
				jumpButton.setVisibility(View.VISIBLE);
			}
			else {
				jumpButton.setVisibility(View.GONE);
			}
		}
	}
};
/**
 * Back is consumed so the splash cannot be dismissed; other keys keep their default handling.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode== KeyEvent.KEYCODE_BACK) {
		return  true;
	}else {
		return super.onKeyDown(keyCode, event);
	}
}
/**
 * Set by showSplashImage and by the jump button; the timer and the top-text click open it.
 */
private Intent nextIntent=null;
/**
 * Prepares nextIntent at once, then after one second shows the decoded image. It falls back to the
 * default drawable when the path is empty or fails to decode, swaps the version label for the
 * countdown text, and starts the timer.
 */
private void showSplashImage(final String picture){
	
	nextIntent=new Intent(SplashActivity.this,MainActivity.class);
	new Handler().postDelayed(new Runnable() {
		
		@Override
		public void run() {
			Log.i(TAG, "path "+picture);
			if(TextUtils.isEmpty(picture)){
				bgImage.setImageResource(R.drawable.ysj_add_version);
			}
			else {
				Bitmap bitmap=BitmapFactory.decodeFile(picture);
				if(bitmap!=null){
					bgImage.setImageBitmap(bitmap);
				}
				else {
					bgImage.setImageResource(R.drawable.ysj_add_version);
				}
				
			}
			topVersionText.setVisibility(View.VISIBLE);
			bottomVersionText.setVisibility(View.GONE);
			countDownTimer.start();
		}
	}, 1000);
	
	
}

//获取推荐图片url
private void loadRecommendImages(){
	// Tries RecommendManager.getRecommendBase(0, false) first and falls back to the one-argument
	// call when that returns null. The row counters are shared across all blocks of a mode; for
	// example, two slideshow blocks of three items still yield two URLs in total.
	new Thread(){
		public void run() {
		RecommendBase recommendBase= RecommendManager.getRecommendBase(0,false);
		if(recommendBase==null){
			
			recommendBase= RecommendManager.getRecommendBase(0);
		}
		if(recommendBase!=null){
			ArrayList<RcmBase> rcmbList= recommendBase.getRcmbList();
			if(rcmbList!=null&&rcmbList.size()>0){
				int row1Index=0;
				int row2Index=0;
				int row3Index=0;
				for(RcmBase rcmBase:rcmbList){
					switch (rcmBase.getMode()) {
					case RecommendManager.MODE_PPT:
						ArrayList<RecommendItem> itemsList =rcmBase.getItemsList();
						if(itemsList!=null&&itemsList.size()>0){
							for(RecommendItem item :itemsList){
								if(row1Index>=2){
									break;
								}
								imageUrls.add(item.getImageUrl());
								row1Index++;
							}
						}

						break;
					case RecommendManager.MODE_TILE:
						ArrayList<RowsData>rowsDatas = rcmBase.getRowsList();
						if(rowsDatas!=null&&rowsDatas.size()>0){
							for(int i=0;i<rowsDatas.size();i++){

								int line=rowsDatas.get(i).getLine();
								if(line==0){
									ArrayList<RecommendItem> items=rowsDatas.get(i).getItems();
									if(items!=null&&items.size()>0){

										for(RecommendItem item:items){
											if(row2Index>=4){
												break;
											}
											imageUrls.add(item.getImageUrl());
											row2Index++;
										}
									}
								}
								else {
									ArrayList<RecommendItem> items=rowsDatas.get(i).getItems();
									if(items!=null&&items.size()>0){
										for(RecommendItem item:items){
											if(row3Index>=4){
												break;
											}
											imageUrls.add(item.getImageUrl());
											row3Index++;
										}
									}
								}
							}
						}

						break;
					case RecommendManager.MODE_SCROLL:
						ArrayList<RecommendItem> items =rcmBase.getItemsList();
						if(items!=null&&items.size()>0){
							for(RecommendItem item:items){
								imageUrls.add(item.getImageUrl());
								break;
							}
						}
						break;
					default:
						break;

					}

				}

				// Sent only when the recommend list was non-empty, after all URLs have been added.
				handler.sendEmptyMessage(0);

				Log.i(TAG, "Urls length "+imageUrls.size());

			}
		}

		};
	}.start();
}

}

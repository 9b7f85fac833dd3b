/*
 * Hosts three pages in an endlessly cycling pager: video recording, still photos and audio
 * recording. One Camera is shared by the video and photo pages; it is opened when a preview
 * surface is created, moved to the visible surface on page change, and released in onStop. Photos
 * are downsampled, rotated by the tilt read from the accelerometer, cropped to leave out the
 * control bar, saved as JPEG under DCIM/Camera and scanned into the media store. Video starts when
 * the button is pressed and is bounded by a 25-second shrinking bar. Audio is recorded as MP3
 * segments split on pause, which stopRecording joins into one timestamped file.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.adapter.RecordPagerAdapter;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.util.CameraUtil;
import com.cy.kindergarten.util.GetThumbnailUtil;
import com.cy.kindergarten.util.ImageLoader;
import com.cy.kindergarten.util.ImageLoader.Type;
import com.cy.kindergarten.util.ImageUtil;
import com.cy.kindergarten.util.Util;
import com.cy.kindergarten.widget.MP3Recorder;
import com.cy.kindergarten.widget.MyViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomCameraActivity extends ActionBarActivity implements OnClickListener, SensorEventListener, OnTouchListener {
	private static final String TAG = "CustomCameraActivity";
	
	private Bundle bundle = null;
	private SurfaceView cameraSurface;
	/**
	 * The single Camera used by both the photo and video pages; surfaceCreated opens it when null,
	 * and onStop releases it and sets it back to null.
	 */
	private Camera camera;
	/**
	 * Parameters last read from the camera; the flash branch of cameraAction edits them and writes
	 * them back with setParameters.
	 */
	private Parameters parameters;
	private ImageView photoPost;
	private TextView lightBtn;
	private TextView backBtn;
	private TextView title;
	private CameraSurfaceCallback cameraSurfaceCallback;
	private SensorManager sm;
	/**
	 * Device tilt in degrees, refreshed by onSensorChanged and copied into cameraDegree when the
	 * shutter is pressed.
	 */
	private int senderDegree;
	/**
	 * Rotation applied to the saved photo; the shutter handler reduces it to 0, 90, 180 or 270.
	 */
	private int cameraDegree;
	/**
	 * Screen aspect ratio from Util, passed to CameraUtil so the chosen picture and preview sizes
	 * fit the screen shape.
	 */
	private float previewRate;
	/**
	 * Crop origin as a fraction of the rotated bitmap's width and height, set by the shutter
	 * handler and read by saveToSDCard.
	 */
	private float startX;
	private float startY;
	/**
	 * Crop size as fractions of the rotated bitmap; one of the two is below 1 so the area under
	 * the control bar is left out.
	 */
	private float actuallyWidthRate;
	private float actuallyHeightRate;
	private View cameraControl;
	
	private List<View> listViews;
	private MyViewPager viewPager;
	/**
	 * Page index from 0 to 2 after the page listener applies modulo 3; the navigation buttons
	 * store the raw neighbouring pager item here instead.
	 */
	private int currentPage;
	/**
	 * Surface that currently receives the camera preview; only the page listener sets it, and
	 * surfaceCreated hands its holder to the camera.
	 */
	private SurfaceView nowPreView;
	
	private SurfaceView videoSurface;
	private Camera video;
	private View videoControl;
	private ImageView videoPost;
	private Parameters videoParameters;
	private MediaRecorder mediaRecorder;
	/**
	 * Time the recording animation started, or -1 while no recording animation is running; the
	 * touch handler uses -1 both to allow a new start and to detect a release before the animation
	 * began.
	 */
	private long animationStartTime = -1;
	private boolean isRecording = false;
	/**
	 * Absolute path of the current video file, set in initRecorder and used to delete short clips
	 * or to make a thumbnail and scan the file.
	 */
	private String videoOutputFile;
	private View progressView;
	
	private ImageView audioStartBtn;
	private ImageView audioPauseBtn;
	private TextView recordText;
	private ImageView volumeFg;
	private ImageView volumeBg;
	private Thread audioThread;
	private Thread volumeThread;
	/**
	 * Number of foreground tiles that cover the volume bar, from the ceiling division in the
	 * pre-draw listener.
	 */
	private int volumeCnt;
	private int perWid;
	
	/**
	 * MP3 segment files in recording order; stopRecording appends them into one file, then deletes
	 * and clears them.
	 */
	private List<File> mTmpFile = new ArrayList<File>();
	/**
	 * One-based number used to name the next segment file temp<n>.mp3; incremented on pause and
	 * reset to 1 after stopRecording.
	 */
	private int mSeagments = 1;
	private MP3Recorder audioRecorder;
	private enum MediaRecorderState { STOPPED, RECORDING, PAUSED };
	/**
	 * Recording state shared with the timer and volume threads, which loop while it is RECORDING
	 * or PAUSED and exit once it becomes STOPPED.
	 */
	private MediaRecorderState mRecordState = MediaRecorderState.STOPPED;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_custom_camera);
		SysApplication.getInstance().addActivity(this);
		setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		viewPager = (MyViewPager) findViewById(R.id.view_pager);
		title = (TextView)findViewById(R.id.custom_camera_title);
		lightBtn = (TextView) findViewById(R.id.camera_light);
		backBtn = (TextView) findViewById(R.id.camera_back);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Insertion order fixes the page indices used everywhere with modulo 3: 0 is video, 1 is
		// photo, 2 is audio.
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		listViews.add(mInflater.inflate(R.layout.video_record_layout, null));
		listViews.add(mInflater.inflate(R.layout.camera_layout, null));
		listViews.add(mInflater.inflate(R.layout.audio_record_layout, null));

		RecordPagerAdapter adapter = new RecordPagerAdapter(this, listViews, viewPager);
		viewPager.setAdapter(adapter);

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				try {

					// Pager positions are very large numbers in a cycling sequence, so modulo 3
					// maps each one back to a page index.
					currentPage = position % 3;
					if (currentPage == 0) {
						nowPreView = videoSurface;
						title.setText(R.string.app_video_camera_title);
						lightBtn.setVisibility(View.INVISIBLE);
					} else if (currentPage == 1) {
						nowPreView = cameraSurface;
						title.setText(R.string.app_camera_title);
						lightBtn.setVisibility(View.VISIBLE);
					} else {
						title.setText(R.string.app_recorder_title);
						lightBtn.setVisibility(View.INVISIBLE);
					}

					// The audio page has no preview; between the photo and video pages the same
					// camera is moved to the new surface by stopping the preview, swapping the
					// display and starting it again.
					if (camera != null && currentPage != 2) {
						camera.stopPreview();
						camera.setPreviewDisplay(nowPreView.getHolder());
						camera.startPreview();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		// The light button is looked up again and wired to onClick, which reaches the flash toggle
		// only while the photo page is current; on the other pages the button is hidden.
		lightBtn = (TextView)findViewById(R.id.camera_light);
		lightBtn.setOnClickListener(this);

		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer feeds onSensorChanged with tilt readings; onDestroy unregisters the
		// listener.
		sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
		// One callback instance serves both surfaces, so whichever surface is created first opens
		// the camera and the other one reconnects to it.
		cameraSurfaceCallback = new CameraSurfaceCallback();
		initCameraView();
		initVideoView();
		initAudioRecord();
		// Defaults to 1, the photo page. For example, 1073741823 + 1 gives item 1073741824, which
		// is 1 modulo 3; the base itself is 0 modulo 3, so the offset maps straight onto a page
		// index.
		currentPage = getIntent().getIntExtra("currentPage", 1);
		// start in the middle of the endlessly cycling pager
		viewPager.setCurrentItem(1073741823 + currentPage);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports page start and end to the statistics service under the alias that Constants maps
		// this class to.
		StatService.onPageStart(this, Constants.activityAlias.get(getClass()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, Constants.activityAlias.get(getClass()));
	}

	private void initCameraView() {
		View container = listViews.get(1);
		cameraSurface = (SurfaceView) container.findViewById(R.id.camera_surfaceView);
		// Push-buffer type is what older platform versions need for a camera preview surface; the
		// holder also keeps the screen on while the surface is shown.
		cameraSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		cameraSurface.getHolder().setFixedSize(176, 144);
		cameraSurface.getHolder().setKeepScreenOn(true);
		cameraSurface.getHolder().addCallback(cameraSurfaceCallback);
		cameraSurface.setFocusable(true);
		cameraSurface.setFocusableInTouchMode(true);
		cameraControl = container.findViewById(R.id.camera_control);

		ViewGroup.LayoutParams params = cameraSurface.getLayoutParams();
		// The surface is sized to the full screen in pixels, so the crop fractions later taken
		// from its height match what the user saw.
		Point p = Util.getScreenMetrics(this);
		params.width = p.x;
		params.height = p.y;
		previewRate = Util.getScreenRate(this);

		// Shutter, gallery and navigation buttons all go through onClick, which routes them by the
		// current page.
		ImageView imgView = (ImageView) container.findViewById(R.id.action_button);
		photoPost = (ImageView) container.findViewById(R.id.photo_post);
		imgView.setOnClickListener(this);
		photoPost.setOnClickListener(this);
		TextView toAudio = (TextView) container.findViewById(R.id.camera_to_audio);
		toAudio.setOnClickListener(this);
		TextView toVideo = (TextView) container.findViewById(R.id.camera_to_video);
		toVideo.setOnClickListener(this);
	}

	private void initVideoView() {
		View container = listViews.get(0);
		videoSurface = (SurfaceView) container.findViewById(R.id.video_surfaceView);
		videoSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		videoSurface.getHolder().setFixedSize(176, 144);
		videoSurface.getHolder().setKeepScreenOn(true);
		videoSurface.getHolder().addCallback(cameraSurfaceCallback);
		videoSurface.setFocusable(true);
		videoSurface.setFocusableInTouchMode(true);

		ViewGroup.LayoutParams params = videoSurface.getLayoutParams();
		Point p = Util.getScreenMetrics(this);
		params.width = p.x;
		params.height = p.y;
		previewRate = Util.getScreenRate(this);

		progressView = container.findViewById(R.id.progress_bar);
		videoControl = container.findViewById(R.id.camera_control);
		videoPost = (ImageView) container.findViewById(R.id.video_post);
		videoPost.setOnClickListener(this);
		// The record button uses a touch listener instead of a click listener, because recording
		// follows the press and the release separately.
		ImageView imgView = (ImageView) container.findViewById(R.id.start_video_recording);
		imgView.setOnTouchListener(this);
		TextView toAudio = (TextView) container.findViewById(R.id.video_to_audio);
		toAudio.setOnClickListener(this);
		TextView toCamera = (TextView) container.findViewById(R.id.video_to_camera);
		toCamera.setOnClickListener(this);
	}

	private void initAudioRecord() {
		View container = listViews.get(2);
		volumeBg = (ImageView) container.findViewById(R.id.volume_bg);
		volumeFg = (ImageView) container.findViewById(R.id.volume_fg);
		recordText = (TextView) container.findViewById(R.id.audio_record_time);
		audioStartBtn = (ImageView) container.findViewById(R.id.start_audio_record);
		audioPauseBtn = (ImageView) container.findViewById(R.id.audio_record_pause);
		audioStartBtn.setOnClickListener(this);
		audioPauseBtn.setOnClickListener(this);

		ViewTreeObserver vto = volumeBg.getViewTreeObserver();
		// Runs once the bar has been measured, so the tiled bitmaps can be built to the real
		// width.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int width = volumeBg.getMeasuredWidth();
				Bitmap bitmapBg = BitmapFactory.decodeResource(getResources(), R.drawable.volume_bg);
				volumeBg.setImageBitmap(ImageUtil.createRepeater(width, bitmapBg));
				Bitmap bitmapFg = BitmapFactory.decodeResource(getResources(), R.drawable.volume_fg);
				volumeFg.setImageBitmap(ImageUtil.createRepeater(width, bitmapFg));
				// Ceiling division: a 500-pixel bar with 40-pixel tiles gives (500 + 39) / 40 = 13
				// tiles.
				volumeCnt = (width + bitmapFg.getWidth() - 1) / bitmapFg.getWidth();
				perWid = bitmapFg.getWidth();
				return true;
			}
		});

		TextView toVideo = (TextView) container.findViewById(R.id.audio_to_video);
		toVideo.setOnClickListener(this);
		TextView toCamera = (TextView) container.findViewById(R.id.audio_to_camera);
		toCamera.setOnClickListener(this);
	}

	/**
	 * Runs on the main thread and turns messages from the audio threads into display changes: what
	 * 1 is a one-second timer tick, any other value is a volume reading in arg1.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 1) {
					// Adds one second to the shown time by parsing and reformatting it; "00:00:59"
					// becomes "00:01:00".
					SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
					Date date = format.parse(recordText.getText().toString().trim());
					String newStr = format.format(new Date(date.getTime() + 1000));
					recordText.setText(newStr);
				} else {
					final int volume = msg.arg1;
					// Volume is scaled against 1500 as full scale; a reading of 750 on a 600-pixel
					// bar gives a fraction of 0.5 and a foreground width of 300.
					double per = volume / 1500f;
					double volumeCurr = per * volumeCnt;
					volumeCurr = Math.ceil(volumeCurr);
					int right = new Float(
							per * volumeBg.getMeasuredWidth()
					).intValue();
					ViewGroup.LayoutParams layoutParams = volumeFg.getLayoutParams();
					layoutParams.width = right;
					volumeFg.setLayoutParams(layoutParams);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onStop() {
		// Releasing here frees the camera for other apps, and setting it to null makes
		// surfaceCreated open a fresh one when the surfaces return.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		sm.unregisterListener(this);
		// A paused recorder has already stopped its segment, so only the RECORDING state calls
		// stop; both helper threads are then interrupted so their loops end.
		if (mRecordState != MediaRecorderState.STOPPED) {
			if (mRecordState == MediaRecorderState.RECORDING) {
				audioRecorder.stop();
			}
			mRecordState = MediaRecorderState.STOPPED;
			if (audioThread != null) audioThread.interrupt();
			if (volumeThread != null) volumeThread.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * Decodes the JPEG downsampled, rotates it by cameraDegree and crops it with the fractions set
	 * at shutter time. For example, a 1920-pixel surface with a 320-pixel control bar gives a rate
	 * of 1600 / 1920, about 0.833. The file is named by the time to the second, and the path is
	 * returned and also set as result code 1.
	 */
	public String saveToSDCard(byte[] data) throws IOException {
		Bitmap b = byteToBitmap(data);
		b = ImageUtil.getRotateBitmap(b, cameraDegree);
		Bitmap bitmap = Bitmap.createBitmap(
				b,
				Float.valueOf(b.getWidth() * startX).intValue(),
				Float.valueOf(b.getHeight() * startY).intValue(),
				Float.valueOf(b.getWidth() * actuallyWidthRate).intValue(),
				Float.valueOf(b.getHeight() * actuallyHeightRate).intValue()
		);
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String filename = format.format(date) + ".jpg";
		// mkdir creates only the last folder level, so this relies on DCIM already existing.
		File fileFolder = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
		if (!fileFolder.exists()) {
			fileFolder.mkdir();
		}

		File jpgFile = new File(fileFolder, filename);
		FileOutputStream outputStream = new FileOutputStream(jpgFile);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
		outputStream.flush();
		// Loads the new file into the gallery button as its thumbnail.
		ImageLoader.getInstance(4, Type.LIFO).loadImage(
				jpgFile.getPath(), photoPost
		);
		outputStream.close();
		Intent intent = new Intent();
		intent.putExtra("path", jpgFile.getAbsolutePath());
		setResult(1, intent);
		return jpgFile.getAbsolutePath();
	}

	/**
	 * The first pass reads only the bounds; the loop then finds the smallest power-of-two factor
	 * that brings both sides to 1000 or less. A 4000x3000 image fails at shifts 0 and 1, passes at
	 * shift 2 (1000x750), and is decoded with a sample size of 4.
	 */
	private Bitmap byteToBitmap(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int i = 0;
		while (true) {
			if ((options.outWidth >> i <= 1000)
					&& (options.outHeight >> i <= 1000)) {
				break;
			}
			i += 1;
		}
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Opens and configures the shared camera for whichever surface is created, and adjusts the
	 * parameters when a surface changes.
	 */
	private final class CameraSurfaceCallback implements Callback{

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// These edits go into the parameters field only; they reach the camera when a later
			// setParameters call applies them, as in the flash branch of cameraAction.
			if (camera != null) {
				parameters = camera.getParameters();
				parameters.setPictureFormat(ImageFormat.JPEG);
				parameters.setPreviewFrameRate(5);
				parameters.setJpegQuality(80);
				Camera.Size pictureSize = CameraUtil.getInstance().getPropPictureSize(
						parameters.getSupportedPictureSizes(), previewRate, 1280
				);
				parameters.setPictureSize(pictureSize.width, pictureSize.height);
				Camera.Size previewSize = CameraUtil.getInstance().getPropPreviewSize(
						parameters.getSupportedPreviewSizes(), previewRate, 1280
				);
				parameters.setPreviewSize(previewSize.width, previewSize.height);
				camera.setDisplayOrientation(90);
				List<String> supportedFocusModes = parameters.getSupportedFocusModes();
				if (supportedFocusModes.contains ( Parameters.FOCUS_MODE_CONTINUOUS_VIDEO )){
					parameters.setFocusMode ( Parameters.FOCUS_MODE_CONTINUOUS_VIDEO );
				}
			}

		}
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				if(camera == null){
					// Camera.open with no argument opens the first back-facing camera; the
					// 90-degree display orientation matches the locked portrait screen.
					camera = Camera.open();
					camera.setPreviewDisplay(nowPreView.getHolder());
					camera.setDisplayOrientation(90);
					parameters = camera.getParameters();
					Camera.Size pictureSize = CameraUtil.getInstance().getPropPictureSize(
							parameters.getSupportedPictureSizes(), previewRate, 1280
					);
					parameters.setPictureSize(pictureSize.width, pictureSize.height);
					Camera.Size previewSize = CameraUtil.getInstance().getPropPreviewSize(
							parameters.getSupportedPreviewSizes(), previewRate, 1280
					);
					parameters.setPreviewSize(previewSize.width, previewSize.height);
					camera.setDisplayOrientation(90);
					List<String> supportedFocusModes = parameters.getSupportedFocusModes();
					// Continuous-video focus and night scene are applied only when the device
					// lists them as supported.
					if (supportedFocusModes.contains ( Parameters.FOCUS_MODE_CONTINUOUS_VIDEO )){
						parameters.setFocusMode ( Parameters.FOCUS_MODE_CONTINUOUS_VIDEO );
					}
					List<String> supportedSecehModes = parameters.getSupportedSceneModes();
					if (supportedSecehModes.contains(Parameters.SCENE_MODE_NIGHT)) {
						parameters.setSceneMode(Parameters.SCENE_MODE_NIGHT);
					}
					camera.setParameters(parameters);
					camera.startPreview();
				} else {
					// The camera is already open from the other surface, so it is only pointed at
					// the current surface and reconnected; any exception in either branch is only
					// printed.
					camera.setPreviewDisplay(nowPreView.getHolder());
					camera.reconnect();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}
	}

	/**
	 * Maps display rotation to a preview degree: 0 gives 90, 90 gives 0, 180 gives 270 and 270
	 * gives 180.
	 */
	public static int getPreviewDegree(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		int degree = 0;
		switch (rotation) {
			case Surface.ROTATION_0:
				degree = 90;
				break;
			case Surface.ROTATION_90:
				degree = 0;
				break;
			case Surface.ROTATION_180:
				degree = 270;
				break;
			case Surface.ROTATION_270:
				degree = 180;
				break;
		}
		return degree;
	}

	@Override
	public void onClick(View v) {
		// Routes by the pager's current item modulo 3 rather than by the currentPage field, then
		// records a statistics event for that page.
		int index = viewPager.getCurrentItem() % 3;
		switch (index) {
			case 0:
				StatService.onEvent(this, "video_record", "摄像");
				videoAction(v);
				break;
			case 1:
				StatService.onEvent(this, "camera_shut", "拍照");
				cameraAction(v);
				break;
			case 2:
				StatService.onEvent(this, "audio_record", "摄像");
				auidoAction(v);
				break;
		}
	}

	public void videoAction(View v) {
		int id = v.getId();
		switch (id) {
			// Navigation goes one pager item at a time: from video, audio is one item back (0 - 1
			// wraps to 2 modulo 3) and photo is one item forward; it is ignored while paging is
			// disabled during capture.
			case R.id.video_to_audio:
				if (viewPager.isScrollble()) {
					currentPage = viewPager.getCurrentItem() - 1;
					viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
				}
				break;
			case R.id.video_to_camera:
				if (viewPager.isScrollble()) {
					currentPage = viewPager.getCurrentItem() + 1;
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
				}
				break;
			case R.id.video_post:
				// Opens the local data screen on tab 1 with segment "0" and closes this activity.
				viewPager.setScrollble(false);
				Intent intent = new Intent();
				intent.setClass(this, LocalDataActivity.class);
				intent.putExtra("tab", 1);
				intent.putExtra("segment", "0");
				startActivity(intent);
				finish();
				viewPager.setScrollble(true);
				break;
		}
	}

	public void cameraAction(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.camera_light:
				// Cycles the flash off, then on, then auto, then off again, moving only if the
				// next mode is supported, and shows the matching icon.
				if (parameters != null) {
					List<String> flashModes = parameters.getSupportedFlashModes();
					if (flashModes != null) {
						String flashMode = parameters.getFlashMode();
						if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
							if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
								parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
								Drawable dra = getResources().getDrawable(R.drawable.icon_lightning_on);
								dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
								lightBtn.setCompoundDrawables(null, null, dra, null);
							}
						} else if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
							if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
								parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
								Drawable dra = getResources().getDrawable(R.drawable.icon_lighting_auto);
								dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
								lightBtn.setCompoundDrawables(null, null, dra, null);
							}
						} else if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)) {
							if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
								parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
								Drawable dra = getResources().getDrawable(R.drawable.icon_lighting_off);
								dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
								lightBtn.setCompoundDrawables(null, null, dra, null);
							}
						}
						// Picture and preview sizes are chosen again before setParameters writes
						// the whole parameter set to the camera.
						Camera.Size pictureSize = CameraUtil.getInstance().getPropPictureSize(
								parameters.getSupportedPictureSizes(), previewRate, 1280
						);
						parameters.setPictureSize(pictureSize.width, pictureSize.height);

						Camera.Size previewSize = CameraUtil.getInstance().getPropPreviewSize(
								parameters.getSupportedPreviewSizes(), previewRate, 1280
						);
						parameters.setPreviewSize(previewSize.width, previewSize.height);

						camera.setParameters(parameters);
					}
				}
				break;
			case R.id.action_button:
				if (camera != null) {
					viewPager.setScrollble(false);
					// Tilt at the moment of the shutter picks both the rotation and the crop.
					// [45,135) gives 0 and trims the width from the left edge; [135,225) gives 270
					// and keeps the lower part (rate 0.833 gives startY 0.167); [225,315] gives
					// 180 and keeps the right part; anything else, including upright near 0, gives
					// 90 and trims the height from the top.
					cameraDegree = senderDegree;
					if (cameraDegree >= 45 && cameraDegree <= 315) {
						if (cameraDegree >= 45 && cameraDegree < 135) {
							startX = 0;
							startY = 0;
							actuallyHeightRate = 1;
							actuallyWidthRate = (float) (cameraSurface.getHeight() - cameraControl.getHeight())
									/ cameraSurface.getHeight();
							cameraDegree = 0;
						} else if (cameraDegree >= 135 && cameraDegree < 225) {
							actuallyHeightRate = (float) (cameraSurface.getHeight() - cameraControl.getHeight())
									/ cameraSurface.getHeight();
							actuallyWidthRate = 1;
							startY = 1 - actuallyHeightRate;
							startX = 0;
							cameraDegree = 270;
						} else if (cameraDegree >= 225 && cameraDegree <= 315) {
							actuallyHeightRate = 1;
							actuallyWidthRate = (float) (cameraSurface.getHeight() - cameraControl.getHeight())
									/ cameraSurface.getHeight();
							startX = 1 - actuallyWidthRate;
							startY = 0;
							cameraDegree = 180;
						}
					} else {
						startX = 0;
						startY = 0;
						actuallyHeightRate = (float) (cameraSurface.getHeight() - cameraControl.getHeight())
								/ cameraSurface.getHeight();
						actuallyWidthRate = 1;
						cameraDegree = 90;
					}
					// The preview is blacked out while the capture runs; MyPictureCallback clears
					// the background again.
					cameraSurface.setBackgroundColor(Color.BLACK);
					camera.takePicture(null, null, new MyPictureCallback());
				}
				break;
			case R.id.photo_post:
				viewPager.setScrollble(false);
				Intent intent = new Intent();
				intent.setClass(this, LocalDataActivity.class);
				intent.putExtra("tab", 1);
				intent.putExtra("segment", "1");
				startActivity(intent);
				finish();
				viewPager.setScrollble(true);
				break;
			case R.id.camera_to_video:
				if (viewPager.isScrollble()) {
					currentPage = viewPager.getCurrentItem() - 1;
					viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
				}
				break;
			case R.id.camera_to_audio:
				if (viewPager.isScrollble()) {
					currentPage = viewPager.getCurrentItem() + 1;
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
				}
				break;
		}
	}

	public void auidoAction(View v) {
		int id = v.getId();
		switch (id) {
			// Pause stops the current segment and advances the segment number. Resume starts a new
			// recorder on a new temp<n>.mp3 file, appended after the earlier segments.
			case R.id.audio_record_pause:
				try {
					if (mRecordState == MediaRecorderState.RECORDING) {
						mRecordState = MediaRecorderState.PAUSED;
						audioRecorder.stop();
						audioPauseBtn.setImageResource(R.drawable.icon_record_pause_continue);
						mSeagments++;
					} else if (mRecordState == MediaRecorderState.PAUSED) {
						mRecordState = MediaRecorderState.RECORDING;
						String filename = "temp" + mSeagments + ".mp3";
						File fileFolder = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
						if (!fileFolder.exists()) {
							fileFolder.mkdir();
						}
						mTmpFile.add(new File(fileFolder, filename));
						audioRecorder = new MP3Recorder(mTmpFile.get(mTmpFile.size() - 1));
						audioRecorder.start();
						audioPauseBtn.setImageResource(R.drawable.icon_record_pause_active);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case R.id.start_audio_record:
				// The first press starts segment 1 and the two helper threads and disables paging.
				// Any later press, whether recording or paused, stops and finishes the recording.
				if (mRecordState == MediaRecorderState.STOPPED) {
					mRecordState = MediaRecorderState.RECORDING;
					viewPager.setScrollble(false);
					String filename = "temp" + mSeagments + ".mp3";
					File fileFolder = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
					if (!fileFolder.exists()) {
						fileFolder.mkdir();
					}
					mTmpFile.add(new File(fileFolder, filename));
					audioRecorder = new MP3Recorder(mTmpFile.get(mTmpFile.size() - 1));
					try {
						audioRecorder.start();
						audioStartBtn.setImageResource(R.drawable.icon_recording_active);
						audioPauseBtn.setImageResource(R.drawable.icon_record_pause_active);
						audioThread = new Thread(new Runnable(){
							@Override
							public void run() {
								try {
									// Posts a tick each second only while RECORDING, so paused
									// time is not added to the shown duration.
									while (mRecordState == MediaRecorderState.RECORDING || mRecordState == MediaRecorderState.PAUSED) {
										Thread.sleep(1000);
										if (mRecordState == MediaRecorderState.RECORDING) {
											handler.sendEmptyMessage(1);
										}
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						});

						volumeThread = new Thread(new Runnable(){
							@Override
							public void run() {
								try {
									// Samples the current recorder's volume every 100 ms while
									// recording; it keeps looping through pauses without posting.
									while (mRecordState == MediaRecorderState.RECORDING || mRecordState == MediaRecorderState.PAUSED) {
										if (mRecordState == MediaRecorderState.RECORDING) {
											Message msg = new Message();
											msg.what = 2;
											msg.arg1 = audioRecorder.getVolume();
											handler.sendMessage(msg);
										}
										Thread.sleep(100);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						});

						audioThread.start();
						volumeThread.start();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					audioRecorder.stop();
					audioStartBtn.setImageResource(R.drawable.icon_recording);
					audioPauseBtn.setImageResource(R.drawable.icon_record_pause);
					try {
						// Both threads are interrupted and joined before stopRecording so no
						// message is posted after the display is reset; the calling thread then
						// sleeps two seconds before opening the local data screen on segment "2".
						audioThread.interrupt();
						audioThread.join();
						volumeThread.interrupt();
						volumeThread.join();
						stopRecording();
						Thread.sleep(2000);
						recordText.setText("00:00:00");
						ViewGroup.LayoutParams layoutParams = volumeFg.getLayoutParams();
						layoutParams.width = 0;
						volumeFg.setLayoutParams(layoutParams);

						Intent intent = new Intent();
						intent.setClass(this, LocalDataActivity.class);
						intent.putExtra("tab", 1);
						intent.putExtra("segment", "2");
						startActivity(intent);
						finish();

						viewPager.setScrollble(true);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.audio_to_camera:
				if (viewPager.isScrollble()) {
					// From audio, photo is one pager item back and video is one item forward.
					currentPage = viewPager.getCurrentItem() - 1;
					viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
				}
				break;
			case R.id.audio_to_video:
				if (viewPager.isScrollble()) {
					currentPage = viewPager.getCurrentItem() + 1;
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
				}
				break;
		}
	}

	private void stopRecording() {
		// Setting STOPPED first also ends the helper thread loops. The segments are then written
		// in list order into one timestamped file, deleted, and the counter reset, and the result
		// is scanned.
		mRecordState = MediaRecorderState.STOPPED;
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String filename = format.format(date) + ".mp3";
		File fileFolder = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
		if (!fileFolder.exists()) {
			fileFolder.mkdir();
		}

		FileInputStream fis;
		File finalFile = new File(fileFolder, filename);
		if (!finalFile.exists()) {
			try {
				finalFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(finalFile);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// concatenate the segments; each MP3 segment is whole frames and is written whole
		for (int i = 0; i < mTmpFile.size(); i++) {
			File tmpFile = mTmpFile.get(i);
			try {
				fis = new FileInputStream(tmpFile);
				// The buffer is sized from available(), which covers the whole local file. With m
				// at 0, both branches write the whole buffer.
				byte[] tmpBytes = new byte[fis.available()];
				int lenght = tmpBytes.length;
				int m = 0;
				if (i == 0) {
					while (fis.read(tmpBytes) != -1) {
						fos.write(tmpBytes, 0, lenght);
					}
				} else {
					while (fis.read(tmpBytes) != -1) {
						fos.write(tmpBytes, m, lenght - m);
					}
				}
				fos.flush();
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		for (File f : mTmpFile) {
			f.delete();
		}
		mTmpFile.clear();
		mSeagments = 1;

		scanSdCard(finalFile.getAbsolutePath());
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType()) {
			return;
		}
		float[] values = event.values;
		float x = values[0];
		float y = values[1];
		// Gravity's direction in the screen plane is measured from the y axis: y / g is clamped
		// against rounding, acos gives 0 to pi, and x < 0 mirrors the result to cover the full
		// circle. Held upright (x 0, y 9.8) this gives 0 degrees; lying with x -9.8 it gives 270.
		// If x and y are both zero, y / g is NaN, which passes the clamps, and the int cast then
		// gives 0.
		double g = Math.sqrt(x * x + y * y );
		double cos = y / g;
		if (cos > 1) {
			cos = 1;
		} else if (cos < -1) {
			cos = -1;
		}
		double rad = Math.acos(cos);
		if (x < 0) {
			rad = 2 * Math.PI - rad;
		}
		double uiRad;
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		// Display rotation is subtracted in quarter turns so the angle is relative to the current
		// screen orientation.
		uiRad = rotation * (Math.PI / 2);
		rad -= uiRad;
		senderDegree = (int) (rad * 180 / Math.PI);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private final class MyPictureCallback implements PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				camera.stopPreview();
				bundle = new Bundle();
				bundle.putByteArray("bytes",data);
				String path = saveToSDCard(data);
				cameraSurface.setBackgroundColor(0);
				camera.startPreview();
				scanSdCard(path);
				viewPager.setScrollble(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		Log.i("press action", "" + event.getAction());
		switch (id) {
			// Action 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL. Any touch on the
			// button first disables paging, and the return value of true consumes every event.
			case R.id.start_video_recording:
				try {
					viewPager.setScrollble(false);
					// A press starts recording only when no animation is running. The bar shrinks
					// horizontally about its centre over 25000 ms, matching the recorder's maximum
					// duration, and the animation's end handler stops the recorder.
					if (event.getAction() == 0 && animationStartTime == -1) {
						mediaRecorder = new MediaRecorder();
						initRecorder();
						ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0f, 1.0f, 1.0f,
								ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
								ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
						scaleAnim.setDuration(25000);
						scaleAnim.setInterpolator(new AccelerateInterpolator());
						scaleAnim.setAnimationListener(
								new AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
										animationStartTime = System.currentTimeMillis();
									}
									@Override
									public void onAnimationRepeat(Animation animation) {

									}
									@Override
									public void onAnimationEnd(Animation animation) {
										try {
											animation.getStartTime();
											mediaRecorder.stop();
											// Clips shorter than 2000 ms are deleted; longer ones
											// get a 96x96 micro thumbnail, or a fallback image if
											// none can be made, and are scanned. In both cases
											// reconnect gives the camera back to this process
											// after the unlock in initRecorder.
											if (System.currentTimeMillis() - animationStartTime < 2000) {
												Toast.makeText(CustomCameraActivity.this, "录制时间太短", Toast.LENGTH_SHORT).show();
												File file = new File(videoOutputFile);
												file.delete();
												animationStartTime = -1;
												viewPager.setScrollble(true);
												releaseMediaRecorder();
												camera.reconnect();
											} else {
												releaseMediaRecorder();
												camera.reconnect();
												Bitmap videoThumbnailBitmap = GetThumbnailUtil.getVideoThumbnail(
														videoOutputFile, 96, 96, MediaStore.Images.Thumbnails.MICRO_KIND);
												if (videoThumbnailBitmap == null) {
													InputStream is = getResources().openRawResource(R.drawable.pictures_no);
													Bitmap bmp = BitmapFactory.decodeStream(is);
													videoPost.setImageBitmap(bmp);
												} else {
													videoPost.setImageBitmap(videoThumbnailBitmap);
												}
												scanSdCard(videoOutputFile);
												Log.i("video_record", "stoped!");
												animationStartTime = -1;
												viewPager.setScrollble(true);
											}
										} catch (IllegalStateException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
						);
						progressView.startAnimation(scaleAnim);
						Log.i("video_record", "started!");
					} else if (event.getAction() == 1) {
						progressView.clearAnimation();
						// If the animation has not started yet, the release stops the recorder and
						// deletes the file at once; otherwise the cleared animation is left to
						// handle the stop.
						if (animationStartTime < 0) {
							mediaRecorder.stop();
							Toast.makeText(getApplicationContext(), "录制时间太短", Toast.LENGTH_SHORT).show();
							File file = new File(videoOutputFile);
							file.delete();
							animationStartTime = -1;
							viewPager.setScrollble(true);
						}
						Log.i("video_record", "stoped!");
					} else if (event.getAction() == 3) {
						progressView.clearAnimation();
						if (animationStartTime < 0) {
							mediaRecorder.stop();
							Toast.makeText(getApplicationContext(), "录制时间太短", Toast.LENGTH_SHORT).show();
							File file = new File(videoOutputFile);
							file.delete();
							animationStartTime = -1;
							viewPager.setScrollble(true);
						}
						Log.i("video_record", "stoped!");
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					viewPager.setScrollble(true);
				}
				break;
		}
		return true;
	}

	/**
	 * Steps follow the order MediaRecorder needs: stop the preview and unlock the camera, set the
	 * camera and sources, then the profile, orientation, output, preview and limit, then prepare
	 * and start. A failure releases the recorder and is rethrown as RuntimeException, which the
	 * touch handler catches and uses to re-enable paging.
	 */
	private void initRecorder() {
		try {
			camera.stopPreview();
			camera.unlock();

			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			String filename = format.format(date) + ".mp4";
			File fileFolder = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
			if (!fileFolder.exists()) {
				fileFolder.mkdir();
			}

			mediaRecorder.setCamera(camera);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// The 480p profile sets format, codecs, size and bit rates in one call; the 90-degree
			// hint tags the file for portrait playback.
			CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
			mediaRecorder.setProfile(camcorderProfile);
			mediaRecorder.setOrientationHint(90);
			mediaRecorder.setOutputFile(fileFolder.getPath() + "/" + filename);
			videoOutputFile = fileFolder.getAbsolutePath() + "/" + filename;
			mediaRecorder.setPreviewDisplay(videoSurface.getHolder().getSurface());
			mediaRecorder.setMaxDuration(25000);
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			Log.e("Error Stating CuXtom Camera", String.valueOf(e.getMessage()), e);
			releaseMediaRecorder();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reset then release frees the recorder; it does nothing when the field is already null.
	 */
	private void releaseMediaRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	/**
	 * Asks the media scanner to index the file so it appears in media listings; the completion
	 * callback only logs the path and URI.
	 */
	private void scanSdCard(String pathName) {
		MediaScannerConnection.scanFile(
				getApplicationContext(),
				new String[]{pathName}, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						Log.i("", "Scanned " + path + ":");
						Log.i(TAG, "-> uri=" + uri);
					}
				}
		);
	}
}

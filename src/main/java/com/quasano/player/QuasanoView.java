/*
 * A SurfaceView that plays one camera stream per screen slot through the native ffmpeglib library
 * and reports its status to a main-thread Handler. startPlay allocates the frame bitmap, the
 * video-loss image and, if asked, an 8 kHz mono AudioTrack, then starts a worker thread that runs
 * run(). The worker opens the stream (an RS login/setup path or a setupFile/startPlay path with
 * retries), draws the video-loss image once, then loops decoding frames into the shared bitmap and
 * drawing them with an fps overlay. pausePlay and resumePlay only set flags that the loop
 * consumes, and stopPlay clears isRunning, stops the native stream, wakes and joins the worker,
 * then frees bitmaps and native state.
 */
package com.quasano.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lge.ipsolute.DeviceInfo;
import com.lge.ipsolute.OnVifClientInf;
import com.lge.ipsolute.R;

public class QuasanoView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	/**
	 * Size of the byte buffer that run() allocates once and hands to Native_decodeOneFrame on
	 * every decoded frame.
	 */
	private static final int AVCODEC_MAX_AUDIO_FRAME_SIZE = 192000;
	/**
	 * Return codes from Native_startPlay and Native_decodeOneFrame; a result of 1 from
	 * Native_startPlay means the stream opened without audio, so the audio track is released.
	 */
	private static final int NATIVEPLAYER_OK = 0;
	private static final int NATIVEPLAYER_OK_NOTAUDIO = 1;
	private static final String TAG = "com.quasano.player.QuasanoView";
	/**
	 * RGB_565 frame buffer created in startPlay at the requested size, written by the native
	 * decode calls and drawn through matrix; stopPlay recycles it and sets it to null.
	 */
	private Bitmap m_Bitmap = null;
	/**
	 * Placeholder image drawn centred on the surface once, before the first decoded frame.
	 */
	private Bitmap m_bmpVideoLoss = null;
	private Thread m_thread = null;
	private Handler m_mainHandler = null;
	private SurfaceHolder m_Holder;
	private String m_url;
	/**
	 * Added to most status codes sent to the Handler so that each screen's messages can be told
	 * apart.
	 */
	private int m_screenNo = 0;
	/**
	 * Native channel index; in RS live mode run() and stopPlay use it minus one, never below 0.
	 */
	private int m_channel = 1;
	private boolean m_bPlay;
	/**
	 * Written by pausePlay and resumePlay on the caller's thread and cleared by the frame loop
	 * once it handles them.
	 */
	private boolean m_bPauseRequest;
	private boolean m_bResumeRequest;
	/**
	 * Position of the fps text: 110 px from the right edge and 10 px from the bottom.
	 */
	private int m_fpsX;
	private int m_fpsY;
	private boolean m_frameControl;
	/**
	 * Minimum AudioTrack buffer size in bytes; playSound starts playback once m_overAllBytes
	 * reaches it.
	 */
	private int m_bufferSize;
	private int m_overAllBytes;
	private boolean m_bSkipFirstFrame;
	private AudioTrack m_track;
	private int intViewframe = 0;
	/**
	 * Gates every AudioTrack use; only setPlaySound sets it, and releaseAudio clears it after
	 * releasing the track.
	 */
	private boolean m_bPlaySound = false;
	/** 연결에러 유무 체크 */
	private boolean m_connectErr = false;
	private boolean isConnected = false;
	/**
	 * Set in startPlay before the thread starts and cleared by stopPlay; every wait and loop in
	 * run() checks it so that the worker stops promptly.
	 */
	private boolean isRunning = false;
	private boolean isLE21xx = false;
	private boolean isRaysharpAHD = false;
	private OnVifClientInf onVifClient = null;
	private DeviceInfo mdeviceInfo = null;

	private String m_playbackStartTime = null;
	private String m_playbackEndTime = null;
	/**
	 * True when the url holds "starttime" or "endtime"; selects Native_RS_startPlayback over live
	 * play on the RS path.
	 */
	private boolean m_bPlayback = false;
	/** 이미지 수신 화면 사이즈조절용 Matrix  */
	public Matrix matrix       = new Matrix();
	public Matrix savedMatrix  = new Matrix();
	public Matrix savedMatrix2 = new Matrix();
	Canvas canvas = new Canvas();

	// 멀티화면
	public final static int PLAY_OPENOK = 11;
	/**
	 * Open, error and progress codes are sent as m_screenNo + code (screen 2 reports an open error
	 * as 83); pause, resume, reconnect, elapsed-time and codec messages are sent without the
	 * offset.
	 */
	public final static int PLAY_OPENERROR = 81;
	public final static int PLAY_AVCODEC_OPENERROR = 85;
	public final static int PLAY_PLAYERROR = 91;
	public final static int PLAY_LIVEOK = 21;
	public final static int PLAY_PAUSEOK = 31;
	public final static int PLAY_RESUMEOK = 35;
	public final static int PLAY_PROGRESS = 41;
	public final static int PLAY_RECONNECT = 101;
	public final static int PLAY_ELAPSEDTIME = 108;
	public final static int SET_CODECRESOUTION = 121;
	static {
		try {
			System.loadLibrary("ffmpeglib");
		} catch (Exception e) {
			Log.e("Load Library","error:"+ e);
			e.printStackTrace();
		}
	}
	
	private native int Native_LoginContinues(int d);
	private native int Native_Pause(int channel);
	private native int Native_RS_decode(int channel, boolean force, Bitmap bitmap);
	private native int Native_RS_login(String[] obj);
	private native int Native_RS_setupFile(int channel);
	private native int Native_RS_startPlay(int channel, boolean playSound);
	private native int Native_RS_startPlayback(int channel, int startyear,
											   int startmonth, int startday, int starthour, int startminute,
											   int startsecond, int endyear, int endmonth, int endday,
											   int endhour, int endminute, int endsecond);
	private native int Native_RS_stopPlay(int channel);
	private native int Native_RS_stopPlayback(int channel);
	private native int Native_Resume(int channel);
	private native int Native_audioOut();
	private native int Native_cleanFfmpeg(int channel, boolean playSound);
	private native int Native_decodeOneFrame(int channel, byte[] audio, boolean playSound);
	private native int Native_initFfmpeg();
	private native int Native_setupChannel(int screenNo);
	private native int Native_setupFile(int channel, String url, boolean isLE21xx);
	private native int Native_startPlay(int channel, boolean playSound);
	private native int Native_stopPlay(int channel);
	private native int Native_updateSurface(int channel, Bitmap bitmap);
	private native int nativeViewInit(Bitmap bitmap);
	private native int nativeViewRender(Bitmap bitmap);
	/**
	 * Registers the view for surface callbacks, initialises native ffmpeg state and calls
	 * Native_LoginContinues(1); playback starts only when startPlay is called, and run() passes 0
	 * to Native_LoginContinues when its frame loop ends.
	 */
	public QuasanoView(Context context, Handler mainHandler, int screenNo, int channel, boolean isConnected) {
		super(context);
		Log.d(TAG, "QuasanoView() constructor channel="+ channel);
		m_mainHandler = mainHandler;
		this.m_screenNo = screenNo;
		this.m_channel = channel;
		this.isConnected = isConnected;
		m_Holder = getHolder();
		m_Holder.addCallback(this);
		Log.d(TAG, "call Native_initFfmpeg()");
		Native_initFfmpeg();
		isRunning = false;
		matrix.setTranslate(1f,1f);
		canvas.setMatrix(matrix);
		Native_LoginContinues(1);
	}

	/**
	 * 실행 메인로직
	 */
	@Override
	public void run() {
		// Allocated once per thread run, so decoding reuses one buffer for every frame.
		byte [] audio_buf = new byte[AVCODEC_MAX_AUDIO_FRAME_SIZE];
		Paint paint = new Paint();
		int channel = m_channel;
		// RS live channels are zero-based here: channel 1 becomes 0, and 0 stays 0; playback keeps
		// m_channel as is.
		if (isRaysharpAHD == true && m_bPlayback == false) {
			channel--;
			if (channel < 0) {
				channel = 0;
			}
		}
		paint.setTextSize(24);
		paint.setColor(Color.WHITE);
		Log.d(TAG,"run() +++++++++++++++++++++++++++++++++++++++startup channel="+ m_channel);
		try {

			Log.d(TAG,"run() - before calling nativeViewInit() - screen_no="+ m_screenNo);
			// Skips native init if stopPlay already cleared isRunning before the worker got this
			// far.
			if(isRunning == true){
				if (nativeViewInit(m_Bitmap) != 0) {
					Log.e(TAG,"run() - error in calling nativeViewInit() - screen_no="+ m_screenNo);
					m_mainHandler.sendEmptyMessage(m_screenNo+PLAY_OPENERROR);
					return;
				}
			}

			Log.d(TAG,"run(1) - before calling Native_setupFile() - screen_no="+ m_screenNo);

			if(isRunning == true) Native_setupChannel(m_screenNo);

			// RS path: logs in with host, http, id and password, waits 1 s after a 0 result or 5 s
			// otherwise, sets up the channel, waits 3 s more, then starts live or playback. The
			// waits use this object's monitor, so stopPlay's notifyAll ends them early.
			if (isRaysharpAHD == true) {
				String url = mdeviceInfo.getHost();
				String http = mdeviceInfo.getHttp();
				String id = mdeviceInfo.getId();
				String password = mdeviceInfo.getPassword();
				String param[] = {url, http, id, password};
				int loginResult = 0;

				Log.i(TAG ,"Native_RS_login==> channel="+ m_channel);
				loginResult = Native_RS_login(param);

				try {
					synchronized(this) {
						if (loginResult == 0) {
							wait(1000);
						} else {
							wait(5000);
						}
					}
				} catch (Exception e) {
				}
				Log.i(TAG,"Native_RS_setupFile==> channel="+ m_channel);
				Native_RS_setupFile(channel);
				try {
					synchronized(this) {
						wait(3000);
					}
				} catch (Exception e) {
				}

				if (m_bPlayback == false) {
					Native_RS_startPlay(channel, m_bPlaySound);
				} else {
					int nStartYear = 0;
					int nStartMonth = 0;
					int nStartDay = 0;
					int nStartHour = 0;
					int nStartMinute = 0;
					int nStartSecond = 0;
					int nEndYear = 0;
					int nEndMonth = 0;
					int nEndDay = 0;
					int nEndHour = 0;
					int nEndMinute = 0;
					int nEndSecond = 0;
					// Times are read by fixed position: year 0-3, month 5-6, day 8-9, hour 11-12,
					// minute 14-15, second 17-18; a null time leaves its six fields at 0. A
					// malformed time throws outside the inner try, reaches the outer catch and
					// ends the thread without a Handler message.
					if (m_playbackStartTime != null) {
						nStartYear = Integer.parseInt(m_playbackStartTime.substring(0, 4));
						nStartMonth = Integer.parseInt(m_playbackStartTime.substring(5, 7));
						nStartDay = Integer.parseInt(m_playbackStartTime.substring(8, 10));
						nStartHour = Integer.parseInt(m_playbackStartTime.substring(11, 13));
						nStartMinute = Integer.parseInt(m_playbackStartTime.substring(14, 16));
						nStartSecond = Integer.parseInt(m_playbackStartTime.substring(17, 19));
					}
					if (m_playbackEndTime != null) {
						nEndYear = Integer.parseInt(m_playbackEndTime.substring(0, 4));
						nEndMonth = Integer.parseInt(m_playbackEndTime.substring(5, 7));
						nEndDay = Integer.parseInt(m_playbackEndTime.substring(8, 10));
						nEndHour = Integer.parseInt(m_playbackEndTime.substring(11, 13));
						nEndMinute = Integer.parseInt(m_playbackEndTime.substring(14, 16));
						nEndSecond = Integer.parseInt(m_playbackEndTime.substring(17, 19));
					}

					try {
						Native_RS_startPlayback(channel, nStartYear, nStartMonth, nStartDay, nStartHour, nStartMinute, nStartSecond,
								nEndYear, nEndMonth, nEndDay, nEndHour, nEndMinute, nEndSecond);
					} catch (Exception ex) {
						Log.e(TAG,"run() Exception occured==> finished ==> Native_RS_startPlayback() channel="+ m_channel);
						ex.printStackTrace();
					}
					Log.d(TAG,"run() - finished ==> Native_RS_startPlayback() channel="+ m_channel +" ::screen_no="+ m_screenNo);
				}
				// After an RS start the audio track is released, so sound stays off on this path.
				releaseAudio();
				m_mainHandler.sendEmptyMessage(m_screenNo + PLAY_OPENOK);
			} else {
				Log.d(TAG,"run() - while started calling Native_setupFile() - screen_no="+ m_screenNo);

				// Retries Native_setupFile every 3 s, sending PLAY_OPENERROR then PLAY_PROGRESS
				// each time; an interrupted wait ends the thread, and once isRunning is false the
				// setup call is skipped and the loop breaks.
				while(true) {
					if(isRunning == true && Native_setupFile(channel, m_url, isLE21xx) != 0) {
						// 파일 설정 실패 시 재시도
						try {
							synchronized(this) {
								m_mainHandler.sendEmptyMessage(m_screenNo + PLAY_OPENERROR);
								wait(3000);
								m_mainHandler.sendEmptyMessage(m_screenNo + PLAY_PROGRESS);
							}
						} catch (Exception e) {
							return;
						}
						continue;
					}
					Log.d(TAG,"run() - before calling Native_startPlay() - screen_no="+ m_screenNo);
					if(isRunning == true){
						// A non-negative result is success; 1 means no audio stream, so the audio
						// track is released before PLAY_OPENOK is sent.
						int nRet = Native_startPlay(channel, true);
						if (nRet >= 0) {
							if (nRet == NATIVEPLAYER_OK_NOTAUDIO) {
								releaseAudio();
							}
							m_mainHandler.sendEmptyMessage(m_screenNo + PLAY_OPENOK);
						} else {
							m_connectErr = true;
							int nCnt = 0;
							// Retries every 200 ms until stopped. After 20 failures other than -2
							// (about 4 s), it waits 500 ms, reports PLAY_OPENERROR and ends the
							// thread. A -2 result reports a codec open error on each pass and does
							// not stop the retries.
							while (m_connectErr && isRunning) {
								++nCnt;
								Log.e(TAG,"run() - error in calling Native_startPlay() :: 1st try - screen_no="+ m_screenNo);
								try {
									synchronized(this) {
										wait(200);
									}
								} catch (Exception e) {
								}
								if(isRunning == true){
									nRet = Native_startPlay(channel, true);
									if(nRet >= 0){
										if (nRet == NATIVEPLAYER_OK_NOTAUDIO)
											releaseAudio();
										m_mainHandler.sendEmptyMessage(m_screenNo + PLAY_OPENOK);
										m_connectErr = false;
									} else {
										if(nRet == -2){
											Log.e(TAG,"run() - error in calling Native_startPlay(222) :: avcodec_open = "+ m_screenNo);
											m_mainHandler.sendEmptyMessage(m_screenNo+PLAY_AVCODEC_OPENERROR);
										} else {
											if (nCnt >= 20) {
												try {
													synchronized(this) {
														wait(500);
													}
												} catch (Exception e) {
												}
												m_connectErr = false;
												Log.e(TAG,"run("+ nRet +") - error in calling Native_startPlay() :: 2nd try - screen_no="+ m_screenNo);
												m_mainHandler.sendEmptyMessage(m_screenNo + PLAY_OPENERROR);
												return;
											}
										}
									}
								}
							}// while (m_connectErr)
						}
					}
					// Leaves after one pass that either started the stream, gave up in the retry
					// loop without returning, or found the view stopped.
					break;
				}
			}
			// Surface Render 사용시만 해당.

			Canvas c = null;
			// Defaults used for the fps position and rectangle if the canvas cannot be measured
			// below.
			int width = 352, height = 240;
			SurfaceHolder sh = m_Holder;
			try {
				c = null;
				// Polls every 50 ms until the surface hands out a canvas; if stopped first, c
				// stays null and the thread returns.
				while( isRunning && (sh != null) && ((c = sh.lockCanvas()) == null) ) {
					if(isRunning == false){
						return;
					}
					synchronized(this) {
						try {
							wait(50);
						} catch (Exception e) {
						}
					}
				}
				if (c == null) {
					return;
				}
				// Centres the placeholder: a 1080 px wide canvas and a 200 px wide image give x =
				// (1080 - 200) / 2 = 440.
				width = (c.getWidth() - m_bmpVideoLoss.getWidth()) / 2;
				height = (c.getHeight() - m_bmpVideoLoss.getHeight()) / 2;
				c.drawBitmap(m_bmpVideoLoss, width, height, null);
				width = c.getWidth();
				height = c.getHeight();
			} catch (Exception e) {
				Log.e(TAG, "run() Exception occured");
				e.printStackTrace();
			} finally {
				if (sh != null) {
					if ((c != null) )
						sh.unlockCanvasAndPost(c);
				}
			}
			// Recomputed from the real canvas size, replacing the bitmap-based position set in
			// startPlay.
			m_fpsX = width - 110;
			m_fpsY = height - 10;
			Rect rectangle = new Rect(0, 0, width - 1, height - 1);
			Log.d(TAG,"run() - read-frame loop starting");
			int nCnt = 0;
			long nTime = System.currentTimeMillis();
			boolean bContinue = false;
			while (isRunning) {
				if (sh == null) {
					Log.i("reading frame", "holder is empty\n");
					break;
				}
				c = null;
				String fps = "" + nCnt*1000. / (System.currentTimeMillis() - nTime);
				try {
					// A pause request is cleared and m_bPlay set false whatever Native_Pause
					// returns; PLAY_PAUSEOK is sent only when it returns 0.
					if(m_bPauseRequest){
						Log.i("run()==decocde", "m_bPauseRequest\n");
						if( Native_Pause(channel)==0 ){
							m_bPlay = false;
							m_mainHandler.sendEmptyMessage(PLAY_PAUSEOK);
						}
						m_bPauseRequest = false;
						m_bPlay = false;
					} else if(m_bResumeRequest){
						Log.i("run()==decocde", "m_bResumeRequest\n");
						if( Native_Resume(channel)==0 ){
							m_bPlay = true;
							m_mainHandler.sendEmptyMessage(PLAY_RESUMEOK);
							m_bResumeRequest = false;
							m_bPlay = true;
							bContinue = true;
							continue;
						}
					} else {
						// RS frames are decoded straight into m_Bitmap; a null canvas or a
						// lockCanvas exception ends the thread.
						if (isRaysharpAHD == true) {
							Log.i("run()==decocde", "isRaySharpAHD\n");
							int nRet = Native_RS_decode(channel, false, m_Bitmap);
							if (nRet >= 0) {
								nCnt++;
								try {
									c = sh.lockCanvas();
									if (c != null) {
										if (isRunning == true) {
											c.drawBitmap(m_Bitmap, matrix, null);
											c.drawText(String.format("%.2f fps", nCnt*1000. / (System.currentTimeMillis() - nTime)), m_fpsX, m_fpsY, paint);
										}
									} else {
										Log.d(TAG, "run() Exception occured - canvase is null and m_bRun="+ (isRunning?"true":"false"));
										return;
									}
								} catch (Exception e) {
									Log.e(TAG, "run() - error in calling holder.loclCanvas() error ");
									return;
								}
							}
						} else {
							int nRet = 0;
							if(m_bPlay){
								// Decodes only while m_bPlay is true, so after a pause the loop
								// keeps passing without decoding until a resume succeeds.
								nRet = Native_decodeOneFrame(channel, audio_buf, m_bPlaySound);
								if (nRet >= 0) {
									if (nRet == NATIVEPLAYER_OK) {
										nCnt++;
										// 재개 직후 첫 프레임은 그리지 않음
										if (bContinue == true) {
											bContinue = false;
											continue;
										}
										if (m_Bitmap != null) {
											// The frame is drawn only when Native_updateSurface
											// returns 0. The fps text is frames counted divided by
											// elapsed time: 50 frames in 2000 ms shows "25.00
											// fps".
											if (Native_updateSurface(channel, m_Bitmap) == 0) {
												c = sh.lockCanvas();
												if (c != null) {
													if (isRunning == true) {
														c.drawBitmap(m_Bitmap, matrix, null);
														c.drawText(String.format("%.2f fps", nCnt*1000. / (System.currentTimeMillis() - nTime)), m_fpsX, m_fpsY, paint);
													}
												} else {
													Log.d(TAG, "run() Exception occured - canvase is null and m_bRun="+ (isRunning?"true":"false"));
													return;
												}
											}
										}
									} else if(nRet == 1){
										m_mainHandler.sendEmptyMessage(PLAY_RECONNECT);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "run() Exception occured");
					e.printStackTrace();
				} finally {
					// Posts every locked canvas, even when drawing threw, so that the surface is
					// not left locked.
					if (c != null) {
						sh.unlockCanvasAndPost(c);
					}
				}
			}
			// Reached only when the frame loop ends normally; the early returns above skip it.
			Native_LoginContinues(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Surface lifecycle is not tracked; run() instead polls lockCanvas until a canvas is
	 * available.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, 
			int height)
	{
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}

	/**
	 * Must be called before startPlay, since run() reads both times once, and only on the RS
	 * playback path.
	 */
	public void setPlaybackTime(String startTime, String endTime) {
		m_playbackStartTime = startTime;
		m_playbackEndTime = endTime;
	}

	/**
	 * Ignored while m_thread is set, and stopPlay does not clear it, so a view starts at most
	 * once.
	 */
	public void startPlay(
			String url,
			int width,
			int height,
			boolean playSound,
			boolean frameControl,
			boolean isAqua,
			boolean isLE21xx,
			boolean isRaysharpAHD,
			DeviceInfo deviceInfo)
	{
		if(m_thread != null) return;
		m_bSkipFirstFrame= frameControl;
		Log.d(TAG, "startPlay() bitmap width=" + width +", height=" + height);
		m_Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		if(isAqua){
			m_bmpVideoLoss = BitmapFactory.decodeResource(getResources(),R.drawable.icon_camera_loss);
		} else {
			m_bmpVideoLoss = BitmapFactory.decodeResource(getResources(),R.drawable.icon_camera_loss_small);
		}
		
		m_bmpVideoLoss.setDensity(DisplayMetrics.DENSITY_HIGH);
		m_fpsX = width - 110;
		m_fpsY = height - 10;
		// Creates an 8 kHz mono 16-bit streaming track with four times the minimum buffer; it
		// stays silent until setPlaySound(true) and enough playSound writes.
		if (playSound == true) {
			m_overAllBytes = 0;
			m_bufferSize = AudioTrack.getMinBufferSize(8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);

			Log.d(getClass().getName(), "Audio min buffer size="+ m_bufferSize);

			m_track = new AudioTrack(AudioManager.STREAM_MUSIC,
					8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					m_bufferSize * 4,
					AudioTrack.MODE_STREAM);
		}
		m_url = url;
		isRunning = true;
		m_bPlay = true;
		m_bPauseRequest = false;
		m_bResumeRequest = false;
		this.isLE21xx = isLE21xx;
		this.isRaysharpAHD = isRaysharpAHD;
		mdeviceInfo = deviceInfo;
		// indexOf must be greater than 0, so a match at the very start of the url does not count
		// as playback.
		m_bPlayback = (m_url.indexOf("starttime") > 0 || m_url.indexOf("endtime") > 0) ? true : false;
		m_thread = new Thread(this);
		m_thread.start();
	}

	/**
	 * Flushes, stops and releases the track, then clears the flag, so a second call does nothing.
	 */
	private void releaseAudio()
	{
		if (m_bPlaySound) {
			m_track.flush();
			m_track.stop();
			m_track.release();
			m_bPlaySound = false;
		}
	}

	/**
	 * Needs startPlay to have created m_thread; otherwise the synchronized block in the finally
	 * clause throws NullPointerException.
	 */
	public void stopPlay()
	{
		try {
			synchronized(m_thread) {
				m_Holder = null;
				isRunning = false;
			}
			releaseAudio();
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage());
		} finally {
			// Uses the same channel mapping as run(): RS live stops channel minus one, while RS
			// playback stops m_channel.
			if (isRaysharpAHD == true) {
				if (m_bPlayback == false) {
					int tempChannel = m_channel;
					if (tempChannel > 0) {
						tempChannel--;
					}
					Native_RS_stopPlay(tempChannel);
				} else {
					Native_RS_stopPlayback(m_channel);
				}
			} else {
				Native_stopPlay(m_channel);
			}
			synchronized(m_thread) {
				/*** 쓰레드 종료 대기 ***/
				while (true) {
					if (m_thread.getState() == Thread.State.TERMINATED) {
						break;
					}
					if (m_thread.getState() == Thread.State.TIMED_WAITING || m_thread.getState() == Thread.State.WAITING) {
						try
						{
							synchronized(this) {
								notifyAll();
							}
						} catch (Exception e) {
						}
					}
					try {
						m_thread.join(100);
					} catch (InterruptedException e) {
					}
				}
			}
			// Bitmaps are recycled only after the worker has ended, so that it no longer draws
			// them.
			if(m_Bitmap != null) {
				m_Bitmap.recycle();
				m_Bitmap = null;
			}
			
			if(m_bmpVideoLoss != null) {
				m_bmpVideoLoss.recycle();
				m_bmpVideoLoss = null;				
			}
			
			// Passes the current m_bPlaySound, which is false once releaseAudio has run above.
			Native_cleanFfmpeg(m_channel , m_bPlaySound);
		}
	}

	/**
	 * Has an effect only once the worker reaches its frame loop, which then calls Native_Pause.
	 */
	public void pausePlay(){
		Log.d(TAG, "pausePlay()");
		m_bPauseRequest = true;
	}

	public void resumePlay(){
		Log.d(TAG, "resumePlay()");
		m_bResumeRequest = true;
	}


	/**
	 * True after startPlay, false once a pause request is handled, and true again after a
	 * successful resume.
	 */
	public boolean isPlaying(){
		return m_bPlay;
	}

	public int getChannel(){
		return m_channel;
	}


	/**
	 * Returns the bitmap the worker thread keeps writing; null after stopPlay.
	 */
	public Bitmap getBitmap() {
		return m_Bitmap;
	}

	public boolean getPlaySound() {
		return m_bPlaySound;
	}

	public AudioTrack getAudioTrack() {
		return m_track;
	}
	
	/**
	 * Turning sound on after startPlay was called with playSound false leaves m_track null, so
	 * playSound would fail on write.
	 */
	public void setPlaySound(boolean bPlaySound) {
		m_bPlaySound = bPlaySound;
	}

	/**
	 * Queues PCM bytes and starts the track once the total written reaches the minimum buffer:
	 * with a 1000-byte minimum and 320-byte writes, playback starts on the fourth write (1280
	 * bytes).
	 */
	public void playSound(byte [] buf, int sizeOfBuffer) {
		if (m_bPlaySound == true) {
			m_track.write(buf, 0, sizeOfBuffer);
			m_overAllBytes += sizeOfBuffer;
			if (m_track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
				if (m_overAllBytes >= m_bufferSize) {
					m_track.play();
				}
			}
		}	
	}

	/**
	 * Sends the time in whole milliseconds in arg1, cut toward zero, without the screen offset.
	 */
	public void setElapsedTime(double msec) {
		Message msg = new Message();
		msg.what = PLAY_ELAPSEDTIME;
		msg.arg1 = (int)msec;
		m_mainHandler.sendMessage(msg);
	}

	/**
	 * Maps codec ids 1 to 4 to display names; 0 and any other id are sent as "-", together with
	 * the width and height.
	 */
	public void setCodecResolution(int codecID, int width, int height) {
		String str = "";
		switch(codecID) {
		case 0:
			break;
		case 1:
			str = "Unknown";
			break;
		case 2:
			str = "H.264";
			break;
		case 3:
			str = "MJPEG";
			break;
		case 4:
			str = "MPEG-4";
			break;
		}

		if (str.length() == 0) {
			str = "-";
		}

		Message msg = new Message();
		msg.what = SET_CODECRESOUTION;
		msg.obj = str;
		msg.arg1 = width;
		msg.arg2 = height;
		m_mainHandler.sendMessage(msg);
	}
}

/*
 * Shows one channel's live stream in a QuasanoView, started on a background thread in onResume and
 * torn down in onPause. Player status codes, the capability check, and relay queries all report
 * through m_Handler, which runs on the main thread and switches the progress, video-loss and
 * control views. Every call into onVifClient holds that object's monitor, so capability checks,
 * PTZ commands, relay reads and relay writes run one at a time. PTZ presses go to a single-thread
 * executor that lives from resume to pause. A long horizontal swipe relaunches the same intent for
 * the neighbouring entry of the camera list, and a short tap shows or hides the bars.
 */
package com.lge.ipsolute;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quasano.player.QuasanoView;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Live view of one channel: a camera, or one camera of a DVR picked in Live4ch_v2 or
 * LiveChannelListView. A swipe moves to the neighbouring camera of the CameraList extra.
 */
public class Live1ch_v2 extends Activity implements View.OnTouchListener {

	/**
	 * These codes share one switch in handleMessage with QuasanoView's PLAY_ codes, so a new value
	 * must not equal any of those.
	 */
	private final int RELAY_INFO_OK = 115;
	private final int RELAY_INFO_ERROR = 116;
	private final int RELAY_INFO_NORELAY = 118;
	private final int RELAY_ENABLE = 119;
	private final int PTZ_ENABLE = 120;

	private RelativeLayout m_rlLive;
	private QuasanoView m_liveView = null;
	private ProgressBar m_progress;
	private ImageView m_ivVideoLoss;
	private RelativeLayout m_rlTopBar;
	private TextView m_tvTitle;
	private RelativeLayout m_rlBottomBar;
	private ImageButton m_ibRelay;
	private LinearLayout m_loPtz;

	private DeviceInfo m_deviceInfo;
	private int m_channel;
	private ArrayList<String> m_cameraList;
	/**
	 * The x position at ACTION_DOWN, kept until ACTION_UP measures the swipe.
	 */
	private int m_TouchDown_StartX;

	private ProgressDialog m_progressDialog = null;
	private AlertDialog m_alert;
	private OnVifClientInf onVifClient = null;
	private ScreenReceiver m_screenReceiver = new ScreenReceiver();
	/**
	 * Created in each onResume and shut down in each onPause, because a shut-down executor rejects
	 * new tasks; its single thread runs PTZ commands in press order.
	 */
	private ExecutorService m_ptz;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.live_1ch);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		m_rlLive = (RelativeLayout) findViewById(R.id.Live1_Layout);
		// The same listener is also set on the live view in play1ch, so a touch on either one
		// reaches onTouch.
		m_rlLive.setOnTouchListener(this);
		m_progress = (ProgressBar) findViewById(R.id.Live1_Progress);
		m_ivVideoLoss = (ImageView) findViewById(R.id.Live1_VideoLoss_ImageView);
		m_rlTopBar = (RelativeLayout) findViewById(R.id.Live1_Top_Layout);
		m_tvTitle = (TextView) findViewById(R.id.Live1_Title_TextView);
		m_rlBottomBar = (RelativeLayout) findViewById(R.id.Live1_Bottom_Layout);
		m_ibRelay = (ImageButton) findViewById(R.id.Live1_Relay_Button);
		m_loPtz = (LinearLayout) findViewById(R.id.Live1_PTZ_Layout);

		m_ibRelay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showRelayInfo();
			}
		});
		// index 0 move 1..4 = left, right, up, down; 1 zoom in/out; 2 focus far/near
		setPtzButton(R.id.Live1_PTZ_Left_Button, 0, 1);
		setPtzButton(R.id.Live1_PTZ_Right_Button, 0, 2);
		setPtzButton(R.id.Live1_PTZ_Up_Button, 0, 3);
		setPtzButton(R.id.Live1_PTZ_Down_Button, 0, 4);
		setPtzButton(R.id.Live1_PTZ_ZoomIn_Button, 1, 1);
		setPtzButton(R.id.Live1_PTZ_ZoomOut_Button, 1, 2);
		setPtzButton(R.id.Live1_PTZ_FocusFar_Button, 2, 1);
		setPtzButton(R.id.Live1_PTZ_FocusNear_Button, 2, 2);

		Intent intent = getIntent();
		m_deviceInfo = intent.getParcelableExtra("DeviceInfo");
		m_channel = intent.getIntExtra("Channel", 0);
		m_cameraList = new ArrayList<String>();
		// CameraList is required: a null string makes the StringTokenizer constructor throw, and a
		// non-numeric entry throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(intent.getStringExtra("CameraList"), ",");
		while (st.hasMoreElements()) {
			// Each entry is parsed and turned back into a string, so " 03" becomes "3" and matches
			// the String.valueOf(m_channel) lookup in onTouch.
			m_cameraList.add(String.valueOf(Integer.parseInt(st.nextElement().toString().trim())));
		}
		String cameraName = intent.getStringExtra("CameraName");
		// Without a CameraName extra, the title falls back to the device name.
		m_tvTitle.setText(cameraName != null ? cameraName : m_deviceInfo.Name);
		m_loPtz.setVisibility(intent.getBooleanExtra("PTZSupport", false) ? View.VISIBLE : View.GONE);
		// The relay button stays hidden until the check in onResume sends RELAY_ENABLE.
		m_ibRelay.setVisibility(View.GONE);

		onVifClient = new OnVifClient(m_deviceInfo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered here and unregistered in onPause, so each register is paired
		// with exactly one unregister.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(m_screenReceiver, filter);

		onVifClient.init();
		m_ptz = Executors.newSingleThreadExecutor();
		setProgressBarVisibility(true);
		m_progress.setVisibility(View.VISIBLE);
		m_ivVideoLoss.setVisibility(View.INVISIBLE);
		// onPause removed the previous view in releaseVideoPlayer, so every resume adds one fresh
		// QuasanoView to an empty layout.
		play1ch();
		new Thread() {
			public void run() {
				synchronized (onVifClient) {
					// a DVR's camera: PTZ when the user may use it and that camera has it (0-based index)
					if (m_deviceInfo.IsDVR()) {
						// The channel is 1-based, so channel 3 asks about camera index 2.
						if (onVifClient.getUserGroup4DvrWithPtz(m_deviceInfo)
								&& onVifClient.getPTZSupport(m_deviceInfo, m_channel - 1))
							m_Handler.sendEmptyMessage(PTZ_ENABLE);
					} else if (onVifClient.isEnableRelay(m_deviceInfo))
						m_Handler.sendEmptyMessage(RELAY_ENABLE);
				}
			}
		}.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(m_screenReceiver);
		onVifClient.forceClose();
		// shutdown lets a queued stop command still run, but refuses new presses until the next
		// resume.
		m_ptz.shutdown();
		if (m_alert != null && m_alert.isShowing())
			m_alert.dismiss();
		// Playback stops on every pause and restarts from scratch in onResume.
		releaseVideoPlayer();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void play1ch() {
		// Passing m_Handler routes the view's PLAY_ status codes to handleMessage on the main
		// thread.
		m_liveView = new QuasanoView(this, m_Handler, 0, m_channel, true);
		m_liveView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 0));
		m_liveView.setOnTouchListener(this);
		m_rlLive.addView(m_liveView);

		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		final String url = m_deviceInfo.getURL(m_channel);
		final int width = dm.widthPixels;
		final int height = dm.heightPixels - 38;
		// The thread keeps its own reference, so a later releaseVideoPlayer that nulls m_liveView
		// does not change which view starts playing.
		final QuasanoView view = m_liveView;
		new Thread() {
			public void run() {
				// These Model substrings set the mjpeg and nvr flags given to startPlay; a model
				// with neither string passes false for both.
				boolean mjpeg = m_deviceInfo.Model.indexOf("LE21") >= 0;
				boolean nvr = m_deviceInfo.Model.indexOf("LRA3") >= 0;
				view.startPlay(url, width, height, false, false, true, mjpeg, nvr, m_deviceInfo);
			}
		}.start();
	}

	private void releaseVideoPlayer() {
		if (m_liveView != null) {
			try {
				m_liveView.stopPlay();
				m_rlLive.removeAllViews();
				m_liveView = null;
			} catch (Exception e) {
				Log.e(getResources().getString(R.string.app_name), "Live1ch_v2::releaseVideoPlayer() Error in release video player");
				e.printStackTrace();
			}
		}
	}

	/**
	 * The field is built with the activity on the main thread, so every message, from the player
	 * or from a worker thread, is handled there and may touch views.
	 */
	Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case QuasanoView.PLAY_OPENOK:	// stream started
				m_progress.setVisibility(View.INVISIBLE);
				setProgressBarVisibility(false);
				break;
			case QuasanoView.PLAY_PROGRESS:	// restarting
				m_ivVideoLoss.setVisibility(View.INVISIBLE);
				m_progress.setVisibility(View.VISIBLE);
				break;
			case QuasanoView.PLAY_OPENERROR:	// connection failed
			case QuasanoView.PLAY_PLAYERROR:
				m_progress.setVisibility(View.INVISIBLE);
				m_ivVideoLoss.setVisibility(View.VISIBLE);
				setProgressBarVisibility(false);
				break;
			case QuasanoView.PLAY_AVCODEC_OPENERROR:	// codec could not be opened
				m_progress.setVisibility(View.INVISIBLE);
				m_ivVideoLoss.setVisibility(View.VISIBLE);
				setProgressBarVisibility(false);
				// The dialog cannot be cancelled, so its one button, which finishes the activity,
				// is the only way out.
				m_alert = new AlertDialog.Builder(Live1ch_v2.this).setTitle(m_tvTitle.getText())
						.setMessage(R.string.avcodec_open_failed)
						.setPositiveButton(R.string.alertdlg_close, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setCancelable(false).show();
				break;
			case RELAY_ENABLE:
				m_ibRelay.setVisibility(View.VISIBLE);
				break;
			case PTZ_ENABLE:
				m_loPtz.setVisibility(View.VISIBLE);
				break;
			case RELAY_INFO_OK:
				// RELAY_INFO_ codes are sent only by the thread that showRelayInfo starts after it
				// shows m_progressDialog, so there is a dialog to dismiss.
				m_progressDialog.dismiss();
				m_alert = new AlertDialog.Builder(Live1ch_v2.this).setTitle(m_deviceInfo.Name)
						.setView(getRelayView((ArrayList<String>) message.obj))
						.setPositiveButton(R.string.alertdlg_ok, null).setCancelable(false).show();
				break;
			case RELAY_INFO_ERROR:
				m_progressDialog.dismiss();
				Toast.makeText(Live1ch_v2.this, R.string.conn_etcerror, Toast.LENGTH_SHORT).show();
				break;
			case RELAY_INFO_NORELAY:
				m_progressDialog.dismiss();
				break;
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int current_x = (int) event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_TouchDown_StartX = current_x;
			// Returning true on ACTION_DOWN keeps the gesture, so the matching ACTION_UP is
			// delivered here.
			return true;
		case MotionEvent.ACTION_UP:
			int diff = current_x - m_TouchDown_StartX;
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int index = m_cameraList.indexOf(String.valueOf(m_channel));
			// The swipe threshold is a third of the density in dpi: at 320 dpi a move longer than
			// 106 pixels counts as a swipe. A channel missing from the list gives index -1 and is
			// handled as a tap.
			if (Math.abs(diff) > dm.densityDpi / 3 && index >= 0) {
				// a swipe to the left shows the next camera, to the right the previous one
				index += (diff < 0) ? 1 : -1;
				// At either end of the list, a swipe does nothing.
				if (index >= 0 && index < m_cameraList.size())
					gotoChannel(Integer.parseInt(m_cameraList.get(index)), diff < 0);
			} else {
				// Both bars follow the top bar's state, so they always show or hide together.
				int visibility = m_rlTopBar.isShown() ? View.INVISIBLE : View.VISIBLE;
				m_rlTopBar.setVisibility(visibility);
				m_rlBottomBar.setVisibility(visibility);
			}
			break;
		}
		return false;
	}

	private void gotoChannel(int channel, boolean next) {
		// Reusing the launching intent carries over DeviceInfo, CameraList and PTZSupport; only
		// Channel and CameraName are replaced, the name taken from the 1-based channel.
		Intent intent = getIntent();
		intent.putExtra("Channel", channel);
		intent.putExtra("CameraName", m_deviceInfo.getCameraNameList().get(channel - 1));
		startActivity(intent);
		if (next)
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		else
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		// overridePendingTransition has to follow startActivity, and finish leaves only the new
		// screen on the back stack.
		finish();
	}

	private void setPtzButton(int id, final int index, final int sub) {
		findViewById(id).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A press queues a move with its sub code, and the release queues sub 0 for the
				// same index to stop it.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					m_ptz.execute(new PtzThread(index, sub));
				else if (event.getAction() == MotionEvent.ACTION_UP)
					m_ptz.execute(new PtzThread(index, 0));
				return false;
			}
		});
	}

	/**
	 * Sends one PTZ command; sub 0 stops the move and ends the PTZ session. Runs on m_ptz, so
	 * a stop never overtakes the move it ends.
	 */
	private class PtzThread extends Thread {
		private int index;
		private int sub;

		PtzThread(int index, int sub) {
			this.index = index;
			this.sub = sub;
		}

		@Override
		public void run() {
			// Channel 0 maps to index 0, the same as channel 1.
			int ch = (m_channel > 0) ? m_channel - 1 : 0;
			synchronized (onVifClient) {
				// The start, the command and the stop all run under the lock, so no relay or
				// capability call can fall between them.
				if (sub != 0)
					onVifClient.startPtz(m_deviceInfo, ch);
				onVifClient.controlPTZ(m_deviceInfo, index, sub, ch, m_deviceInfo.Id);
				if (sub == 0)
					onVifClient.stopPtz(m_deviceInfo, ch);
			}
		}
	}

	private void showRelayInfo() {
		// No new query starts while a dialog is showing, so relay dialogs do not stack.
		if (m_alert != null && m_alert.isShowing())
			return;
		// The progress dialog is indeterminate and cannot be cancelled; only a handler message
		// closes it.
		m_progressDialog = ProgressDialog.show(this, getString(R.string.live_progress_title),
				getString(R.string.live_relayinfo_msg), true, false);
		new Thread() {
			public void run() {
				ArrayList<String> relayInfo;
				int err;
				synchronized (onVifClient) {
					relayInfo = onVifClient.getRelayInfo4IpCam(m_deviceInfo);
					err = onVifClient.getLastError();
				}
				// A null list or a nonzero error shows a toast, and an empty list just closes the
				// progress dialog.
				if (err != 0 || relayInfo == null)
					m_Handler.sendEmptyMessage(RELAY_INFO_ERROR);
				else if (relayInfo.size() == 0)
					m_Handler.sendEmptyMessage(RELAY_INFO_NORELAY);
				else
					m_Handler.obtainMessage(RELAY_INFO_OK, relayInfo).sendToTarget();
			}
		}.start();
	}

	/**
	 * relayInfo holds "Relay n:true|false", one entry a relay, at most four.
	 */
	private View getRelayView(ArrayList<String> relayInfo) {
		View relayView = LayoutInflater.from(this).inflate(R.layout.dialog_dvr_relay, null);
		int[] layouts = { R.id.DvrRelay_1_Layout, R.id.DvrRelay_2_Layout, R.id.DvrRelay_3_Layout, R.id.DvrRelay_4_Layout };
		int[] buttons = { R.id.DvrRelay_Run1_Btn, R.id.DvrRelay_Run2_Btn, R.id.DvrRelay_Run3_Btn, R.id.DvrRelay_Run4_Btn };
		// There are four fixed rows: rows past the list's size are hidden, and entries after the
		// fourth are ignored.
		for (int i = 0; i < 4; i++) {
			if (i >= relayInfo.size()) {
				relayView.findViewById(layouts[i]).setVisibility(View.INVISIBLE);
				continue;
			}
			String state = relayInfo.get(i);
			ToggleButton toggle = (ToggleButton) relayView.findViewById(buttons[i]);
			// The text after the first ':' is compared with "true", ignoring case, so "Relay
			// 2:TRUE" comes out checked; with no ':' the whole entry is compared.
			toggle.setChecked(state.substring(state.indexOf(':') + 1).equalsIgnoreCase("true"));
			final int relay = i;
			toggle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// This runs on the main thread and waits for the lock if a worker is inside
					// onVifClient; relay is the 0-based row index.
					synchronized (onVifClient) {
						onVifClient.setRelayInfo(m_deviceInfo, relay, ((ToggleButton) v).isChecked());
					}
				}
			});
		}
		return relayView;
	}
}

/*
 * Collects a date, event type and camera, then starts VideoList with them. onCreate shows a
 * progress dialog and starts a thread that loads the device's camera names and the user's group
 * and level through onVifClient. The thread posts the outcome to m_Handler, which dismisses the
 * dialog and then either builds the camera list or shows an error dialog that finishes the
 * activity. The camera button is meant for use only after that load has filled m_cameraList and
 * cameraMap.
 */
package com.lge.ipsolute;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class Search extends Activity implements View.OnClickListener {
	private Button btnDate = null;
	private Button btnEvent = null;
	private Button btnCamera = null;
	private Button btnSearch = null;

	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	static final int SDATE_DIALOG_ID = 0;

	/**
	 * Today's date with Calendar's 0-based month, used only as the date picker's initial
	 * selection.
	 */
	private int sYear;
	private int sMonth;
	private int sDay;
	private Calendar day = null;

	/**
	 * Placeholder labels that onCreate replaces with the resource array; the index order matters
	 * because onClick maps the index to searchType.
	 */
	CharSequence[] eventTypes = { "All", "Motion", "Continuous", "Alarm" };
	private int mSelectEventTypeItem = 0;
	private int mSelectCameraItem = 0;
	private int searchType = CalendarRecordDataDrawing.VIDEO_TYPE_ALL;

	/**
	 * Date sent to VideoList; mMonth is 1-based, so March gives Calendar.MONTH 2 and mMonth 3.
	 */
	private int mYear;
	private int mMonth, mDay;

	private DeviceInfo m_deviceInfo;
	private ArrayList<String> m_cameraList;
	private OnVifClientInf onVifClient = null;
	/**
	 * Maps a position in m_cameraList to the device channel index it stands for; getChannelList
	 * rebuilds it.
	 */
	private HashMap<Integer, Integer> cameraMap = null;
	private ProgressDialog m_progressDialog;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search);

		btnDate = (Button) findViewById(R.id.btnDate);
		btnEvent = (Button) findViewById(R.id.btnEvent);
		btnCamera = (Button) findViewById(R.id.btnCamera);
		btnSearch = (Button) findViewById(R.id.btnSearch);

		// add a click listener to the button
		btnDate.setOnClickListener(this);
		btnEvent.setOnClickListener(this);
		btnCamera.setOnClickListener(this);
		btnSearch.setOnClickListener(this);

		m_deviceInfo = this.getIntent().getParcelableExtra("DeviceInfo");
		onVifClient = new OnVifClient(m_deviceInfo);
		m_cameraList = null;
		btnCamera.setText("");
		day = Calendar.getInstance();
		String aCurDate = DateUtil.getDateFormat();

		sYear = day.get(Calendar.YEAR);
		sMonth = day.get(Calendar.MONTH);
		sDay = day.get(Calendar.DAY_OF_MONTH);

		btnDate.setText(DateUtil.getDateString(aCurDate));
		mYear = sYear;
		mMonth = sMonth + 1;
		mDay = sDay;
		Log.d("<<Search>>", "day=(" + mYear + ", " + mMonth + ", " + mDay + ")");
		eventTypes = getResources().getStringArray(R.array.search_eventtype);
		btnEvent.setText(eventTypes[mSelectEventTypeItem]);

		// Indeterminate and not cancelable, so the screen stays blocked until m_Handler dismisses
		// it.
		m_progressDialog = ProgressDialog
				.show(this, getString(R.string.search_progress_title),
						getString(R.string.search_progress_msg2), true, false);

		Thread t = new Thread() {
			public void run() {
				int camCnt = m_deviceInfo.getCameraSize(Search.this);

				// Locking onVifClient keeps other blocks synchronized on it from interleaving with
				// these calls on the shared client.
				synchronized (onVifClient) {
				m_deviceInfo.setCameraNameList(onVifClient.getCameraList(m_deviceInfo, camCnt));
				}

				boolean[] userGroup;
				int userLevel4Dvr;
				int lastError;
				// The group, level and last error are read under one lock so no other synchronized
				// block runs between them.
				synchronized (onVifClient) {
				userGroup = onVifClient.getUserGroup4Dvr2(m_deviceInfo);
				userLevel4Dvr = onVifClient.getUserLevel4Dvr();
				lastError = onVifClient.getLastError();
				}
				// On success the group flags travel in obj and the level in arg1; otherwise only
				// the error code is sent, as msg.what.
				if (lastError == OnVifClientInf.ONVIF_OK) {
					Message m = new Message();
					m.what = lastError;
					m.obj = userGroup;
					m.arg1 = userLevel4Dvr;
					m_Handler.sendMessage(m);
				} else {
					m_Handler.sendEmptyMessage(lastError);
				}
		}};
		t.start();
	}

	/**
	 * Keeps only channels whose groupXml flag is true, mapping list position to channel. For
	 * example, camCnt 4 with {true, false, true, true} gives three entries and the map {0→0, 1→2,
	 * 2→3}. A channel with a blank name gets the camera label plus its 1-based number, such as "
	 * 03".
	 */
	private ArrayList<String> getChannelList(int camCnt, boolean[] groupXml) {
		if (cameraMap != null)
			cameraMap.clear();
		else
			cameraMap = new HashMap<Integer, Integer>();

		ArrayList<String> arrayList = new ArrayList<String>();
		String camera = this.getResources().getString(R.string.selcamera_camera);
		for (int i = 0; i < camCnt; i++) {
			if (groupXml[i] == true) {
				String ch_name = m_deviceInfo.getCameraNameList().get(i);
				cameraMap.put(arrayList.size(), i);

				if (ch_name == null || ch_name.length() <= 0)
					arrayList.add(camera + String.format(" %02d", (i + 1)));
				else
					arrayList.add(ch_name);
			}
		}
		return arrayList;
	}

	/**
	 * Pending camera choice, so Cancel leaves mSelectCameraItem unchanged.
	 */
	private int tempSelected = 0;

	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.btnDate:
			showDialog(SDATE_DIALOG_ID);
			break;
		case R.id.btnEvent:
			doShowEventTypeDialog();
			break;
		case R.id.btnCamera:
			doShowCameraDialog();
			break;
		case R.id.btnSearch:
			i = new Intent(this.getApplicationContext(), VideoList.class);
			i.putExtra("mYear", mYear);
			i.putExtra("mMonth", mMonth);
			i.putExtra("mDay", mDay);

			i.putExtra("DeviceInfo", m_deviceInfo);

			Log.d("<<Search>>", "before goto VideoList Activity:: day=[["
					+ "(" + mYear + ", " + mMonth + ", " + mDay + ")]]");

			// Index 0 maps to VIDEO_TYPE_ALL, 1 to CONTINUOUS, 2 to ALARM and 3 to MOTION.
			if (mSelectEventTypeItem == 0) {
				searchType = CalendarRecordDataDrawing.VIDEO_TYPE_ALL;
			}
			if (mSelectEventTypeItem == 1) {
				searchType = CalendarRecordDataDrawing.VIDEO_TYPE_CONTINUOUS;
			}
			if (mSelectEventTypeItem == 2) {
				searchType = CalendarRecordDataDrawing.VIDEO_TYPE_ALARM;
			}
			if (mSelectEventTypeItem == 3) {
				searchType = CalendarRecordDataDrawing.VIDEO_TYPE_MOTION;
			}

			i.putExtra("searchType", searchType);
			// Sends the device channel index looked up through cameraMap, not the list position.
			i.putExtra("cameraNumber", cameraMap.get(mSelectCameraItem));
			i.putExtra("CameraName", m_cameraList.get(mSelectCameraItem));
			startActivity(i);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// showDialog creates this dialog once and then reuses it, so sYear, sMonth and sDay only
		// set the first selection.
		case SDATE_DIALOG_ID:
			return new DatePickerDialog(this, sDateSetListener, sYear, sMonth,
					sDay);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener sDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// Updates day so the button shows the picked date, and stores the month 1-based for
			// VideoList.
			day.set(year, monthOfYear, dayOfMonth);

			String aDate = DateUtil.getDateFormat(day);

			TextView sView = (TextView) findViewById(R.id.btnDate);

			sView.setText(DateUtil.getDateString(aDate));

			mYear = year;
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;

		}
	};

	private void doShowEventTypeDialog() {
		new AlertDialog.Builder(Search.this)
				.setTitle(getString(R.string.search_eventtype_title))
				.setSingleChoiceItems(eventTypes, mSelectEventTypeItem,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// A tap updates the selection at once; OK only refreshes the
								// button label.
								mSelectEventTypeItem = which;
							}
						})
				.setPositiveButton(getString(R.string.common_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								btnEvent.setText(eventTypes[mSelectEventTypeItem]);
							}
						})
				.setNegativeButton(getString(R.string.common_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	private void doShowCameraDialog() {
		// No dialog is shown when no camera is permitted.
		if (m_cameraList.size() <= 0) {
			return;
		}

		tempSelected = mSelectCameraItem;
		new AlertDialog.Builder(Search.this)
				.setTitle(getString(R.string.search_camera_title))
				.setSingleChoiceItems(
						m_cameraList.toArray(new String[m_cameraList.size()]),
						mSelectCameraItem,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								tempSelected = which;
							}
						})
				.setPositiveButton(getString(R.string.common_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mSelectCameraItem = tempSelected;
								btnCamera.setText(m_cameraList
										.get(mSelectCameraItem));
							}
						})
				.setNegativeButton(getString(R.string.common_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Created as a field of the activity on the main thread, so handleMessage runs there and can
	 * show dialogs. Every message first dismisses the progress dialog.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {

			if( m_progressDialog != null )
				m_progressDialog.dismiss();

			try {
				switch (msg.what) {
				// LOGIN_EXIST_USER variants
				case OnVifClientInf.ONVIF_ERROR_USER_OVER:
				case OnVifClientInf.ONVIF_ERROR_POWER_USED:
				case OnVifClientInf.ONVIF_ERROR_ADMIN_USED:
				case OnVifClientInf.ONVIF_ERROR_ID_USE_OTHER:
					android.util.Log.e(getResources().getString(R.string.app_name), "Live1ch_v2::Handler() LOGIN_EXIST_USER");
					AlertDialog.Builder dialog = new AlertDialog.Builder(Search.this);
					dialog.setTitle(R.string.conn_login)
						  .setMessage(R.string.conn_exist_user)
						  .setPositiveButton(R.string.alertdlg_close, 
								  new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
										}
									})
							.setCancelable(false).show();
					break;
				case OnVifClientInf.ONVIF_OK:
					Log.d(getResources().getString(R.string.app_name),
							"Search::handleMessage() - OnVifClientInf.ONVIF_OK !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

					boolean[] userGroup = (boolean[])msg.obj;
					int userLevel4Dvr = msg.arg1;
					// The channel count comes from the model's XML data rather than the camCnt the
					// thread used.
					m_cameraList = getChannelList(ModelType_XMLFile.getInstance(Search.this).getChannelCount(m_deviceInfo.Model), userGroup);
					
					// user levels of 3 and above have no search rights
					if (m_cameraList.size() <= 0 || userLevel4Dvr >= 3) {
						AlertDialog.Builder dialogd = new AlertDialog.Builder(Search.this);
						dialogd.setTitle(R.string.devicemenu_searchnplayback)
							   .setMessage(R.string.search_norights)
							   .setPositiveButton(R.string.alertdlg_close, 
									   new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												finish();
											}
										})
								.setCancelable(false).show();
					} else
						btnCamera.setText(m_cameraList.get(0));
					break;

				// Connection failures and timeouts share one dialog; Close finishes the activity.
				case OnVifClientInf.ONVIF_ERROR_CONNECTION:
				case OnVifClientInf.ONVIF_ERROR_TIMEOUT:
					android.util.Log.e(getResources().getString(R.string.app_name), 
							"Search::Handler() ONVIF_ERROR_TIMEOUT or ONVIF_ERROR_CONNECTION");
					AlertDialog.Builder dialog2 = new AlertDialog.Builder(Search.this);
					dialog2.setTitle(R.string.devicemenu_searchnplayback)
						   .setMessage(R.string.conn_error)
						   .setNegativeButton(R.string.alertdlg_close, 
								   new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
										}
									})
							.setCancelable(false).show();
					break;

				case OnVifClientInf.ONVIF_ERROR_WRONG_IDPW:
					Log.d(getResources().getString(R.string.app_name),
							"Search::handleMessage() - OnVifClientInf.ONVIF_ERROR_WRONG_IDPW !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					AlertDialog.Builder dialog3 = new AlertDialog.Builder(Search.this);
					dialog3.setTitle(R.string.devicemenu_searchnplayback)
							.setMessage(R.string.conn_wrong_idpw)
							.setPositiveButton(R.string.alertdlg_close, 
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									})
							.setCancelable(false).show();
					break;

				case OnVifClientInf.ONVIF_ERROR_ETC:
					android.util.Log.e(
							getResources().getString(R.string.app_name), 
							"Search::Handler() ONVIF_ERROR_ETC");
					AlertDialog.Builder dialog4 = new AlertDialog.Builder(Search.this);
					dialog4.setTitle(R.string.devicemenu_searchnplayback)
							.setMessage(R.string.conn_etcerror)
							.setNegativeButton(R.string.alertdlg_close, 
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									})
							.setCancelable(false).show();
					break;

				}
			} catch (Exception e) {
				// Any exception raised while handling is only logged, and the activity stays open.
				android.util.Log.e(
						getResources().getString(R.string.app_name),
						"Search::handleMessage() Error");
				e.printStackTrace();
			}
		}
	};
}

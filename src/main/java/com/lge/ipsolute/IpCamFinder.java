/*
 * Finds devices that advertise "_lg-video._tcp.local." over multicast DNS on the Wi-Fi network,
 * lists them, and returns the tapped one as an activity result. onCreate builds a JmDNS instance
 * on the Wi-Fi address, takes a multicast lock and registers a listener. The listener's
 * serviceResolved parses the service name and TXT string into a row, which is appended to dataList
 * on the UI thread. A camList thread polls dataList every two seconds, refreshes the list when it
 * grows, and posts a not-found message once if nothing arrives. Selection, Back, the not-found
 * dialog and onDestroy each shut discovery down through stopJmdns, which works on the shared
 * static JmDNS, lock and listener.
 */
package com.lge.ipsolute;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class IpCamFinder extends Activity {

	private ListView listView;
	private IpCamDataGetterSetters data;
	/**
	 * Rows are appended only on the UI thread; camList reads the size from its own thread and the
	 * adapter renders the rows.
	 */
	private ArrayList<IpCamDataGetterSetters> dataList = new ArrayList<IpCamDataGetterSetters>();
	/**
	 * Wraps dataList directly, so added rows show after notifyDataSetChanged. Every stop path sets
	 * it to null, and the listener checks for null before adding.
	 */
	private IpCamListAdapter adapter = new IpCamListAdapter(this, dataList);
	/**
	 * Sets the title-bar spinner in onCreate; camList sets it to false after the first refresh
	 * with new rows.
	 */
	private Boolean stopMiniProgress = true;
	/**
	 * Loop condition of camList; stopJmdns, item click and onDestroy set it true to end polling.
	 */
	private Boolean stopflag = false;
	/**
	 * Message code that camList posts to end_Handler when no device has appeared.
	 */
	private final int CAM_NOT_SEARCR = 102;
	/**
	 * Values sent back as the "modelSet" extra, chosen from the title in the item click handler.
	 */
	private final int MODELSET_DVR = 201;
	private final int MODELSET_PTZ_IPCAM = 202;
	private final int MODELSET_IPCAM = 203;
	private final int MODELSET_TIANDY_NVR = 204;

	private ProgressDialog cam_progressDialog;

	/**
	 * Static, so they outlive this instance; onCreate replaces them and stopJmdns clears jmdns,
	 * wm, intf and listener.
	 */
	public static javax.jmdns.JmDNS jmdns;
	public static WifiManager wm;
	public static InetAddress intf;
	public static WifiManager.MulticastLock lock;
	public static ServiceListener listener;
	public static ServiceInfo info;

	@Override
	protected void onPause() {
		Log.d("IpCamFinder", "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("IpCamFinder", "onStop");
	
		if (cam_progressDialog != null) {
			cam_progressDialog.dismiss();
		}

	}

	@Override
	protected void onDestroy() {
		Log.d("IpCamFinder", "onDestory");
		super.onDestroy();
		// Polling and discovery run until the activity ends, so a pause does not stop the list.
		try {
			stopflag = true;
			this.adapter = null;
			// The interrupt ends camList's 2-second sleep, so this join returns at once.
			requestCamThread.interrupt();
			requestCamThread.join();
			stopJmdns();
			if (!(jmdns == null)) {
				jmdns.close();
			}
		} catch (Exception e) {
		}
	}

	public InetAddress getLocalIpAddress() throws Exception {
		if (wm == null)
			wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();
		byte[] bytes = new byte[] { (byte) (ip & 0xff), (byte) ((ip >> 8) & 0xff),
				(byte) ((ip >> 16) & 0xff), (byte) ((ip >> 24) & 0xff) };

		return InetAddress.getByAddress(bytes);
	}

	/**
	 * Returns the first interface holding any non-loopback address, or null when none does or the
	 * lookup fails.
	 */
	public NetworkInterface getNetworkInterface() throws Exception {
		NetworkInterface iface = null;
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface
					.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				iface = interfaces.nextElement();
				Enumeration<InetAddress> addresses = iface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress ia = addresses.nextElement();
					if (!ia.isLoopbackAddress())
						return iface;
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return null;
		} catch (SocketException e) {
			Log.e("getnetworkinterface", e.toString());
			return null;
		}
		return null;
	}

	/**
	 * Posts to the UI thread because only that thread may touch the list and adapter, and blocks
	 * clicks while the view redraws. The NullPointerException catch covers an adapter that a stop
	 * path has already set to null.
	 */
	void refreshList() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					listView.setClickable(false);
					adapter.notifyDataSetChanged();
					listView.invalidateViews();
					// The first refresh that finds rows ends the blocking progress dialog opened
					// in onCreate.
					if (cam_progressDialog != null) {
						cam_progressDialog.dismiss();
					}
					listView.setClickable(true);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Permitting all thread work lets JmDNS.create and the multicast setup run on the main
		// thread without StrictMode raising.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);

		}
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setContentView(R.layout.ipcamlist);
		listView = (ListView) findViewById(R.id.main_lv_content);
		this.setProgressBarIndeterminateVisibility(stopMiniProgress);
		listView.setAdapter(adapter);
		try {
			if (intf != null)
				intf = null;
			intf = getLocalIpAddress();
			if (jmdns != null)
				jmdns = null;
			// Binds multicast DNS to the Wi-Fi address found above. Any exception here or below is
			// only logged and the screen still runs, so with no rows it ends in the not-found
			// dialog.
			jmdns = JmDNS.create(intf);
			try {
				if (wm != null)
					wm = null;
				wm = (WifiManager) getApplicationContext().getSystemService(
						WIFI_SERVICE);
				// Android Wi-Fi filters multicast packets unless a multicast lock is held;
				// stopJmdns releases it once.
				lock = wm.createMulticastLock("mylock");
				lock.setReferenceCounted(true);
				lock.acquire();
				jmdns.addServiceListener("_lg-video._tcp.local.",
						listener = new ServiceListener() {
							@Override
							public void serviceRemoved(ServiceEvent event) {
								// do nothing
							}

							@Override
							public void serviceAdded(ServiceEvent event) {
								// Asks JmDNS to resolve the new service; the details arrive
								// through serviceResolved.
								jmdns.requestServiceInfo(event.getType(),
										event.getName(), 1);
							}

							@Override
							public void serviceResolved(ServiceEvent event) {
								String name = null;
								int http = event.getInfo().getPort();
								String rtsp = null;
								String address = null;
								String owlid = "";
								String mac = null;
								String ver = null;
								String prefix;
								// substrings start one character early, at the
								// separator, which the following indexOf skips
								if (event.getInfo().getTextString()
										.indexOf("RTSPPort:") >= 0) {
									prefix = "RTSPPort:";
									rtsp = event
											.getInfo()
											.getTextString()
											.substring(
													event.getInfo()
															.getTextString()
															.indexOf(prefix)
															+ prefix.length() - 1)
											.trim();
									// Keeps the text after the colon and before the last comma,
									// then cuts at the last comma again if one remains:
									// ":554,SV:1.2,ht" becomes "554,SV:1.2" and then "554".
									rtsp = rtsp.substring(rtsp.indexOf(':') + 1,
											rtsp.lastIndexOf(','));
									if (rtsp.indexOf(',') >= 0) {
										rtsp = rtsp.substring(0,
												rtsp.lastIndexOf(','));

									}
									// Address is the text between the first '=' and the first
									// ",SV" of the whole TXT string.
									address = event
											.getInfo()
											.getTextString()
											.substring(
													+event.getInfo()
															.getTextString()
															.indexOf('=') + 1,
													event.getInfo()
															.getTextString()
															.indexOf(",SV"));

								}
								// When that text holds a colon, the resolved host address is used
								// instead. Dropping the first character removes the '/' that
								// InetAddress.toString puts first when no host name is set.
								if (address.indexOf(":") > -1) {
									address = event.getInfo()
											.getAddress().toString();
									address = address.substring(1);

								}
								// For "LG_IPC_ABC_XYZ" the cut starts at the '_' before "ABC",
								// giving "_ABC_XYZ", and the text between the first and last '_'
								// is "ABC". LG_IPR_ names parse the same way.
								if (event.getInfo().getName()
										.indexOf("LG_IPR_") >= 0) {
									prefix = "LG_IPR_";
									name = event
											.getInfo()
											.getName()
											.substring(
													event.getInfo()
															.getName()
															.indexOf(prefix)
															+ prefix.length() - 1)
											.trim();
									name = name.substring(name.indexOf('_') + 1,
											name.lastIndexOf('_'));
								} else if (event.getInfo().getName()
										.indexOf("LG_IPC_") >= 0) {
									prefix = "LG_IPC_";
									name = event
											.getInfo()
											.getName()
											.substring(
													event.getInfo()
															.getName()
															.indexOf(prefix)
															+ prefix.length() - 1)
											.trim();
									name = name.substring(name.indexOf('_') + 1,
											name.lastIndexOf('_'));
								}

								// The same model text plus '_' locates the MAC. "ABC_" found in
								// "LG_IPC_ABC_XYZ" gives "BC_XYZ" from one character past it, and
								// the part after its first '_' is "XYZ".
								if (event.getInfo().getName()
										.indexOf("LG_IPR_") >= 0) {
									prefix = "LG_IPR_";
									owlid = event
											.getInfo()
											.getName()
											.substring(
													event.getInfo()
															.getName()
															.indexOf(prefix)
															+ prefix.length() - 1)
											.trim();
									owlid = owlid.substring(owlid.indexOf('_') + 1,
											owlid.lastIndexOf('_'));
									owlid += "_";
									mac = event
											.getInfo()
											.getName()
											.substring(
													event.getInfo().getName()
															.indexOf(owlid) + 1);
									mac = mac.substring(mac.indexOf('_') + 1);
								} else if (event.getInfo().getName()
										.indexOf("LG_IPC_") >= 0) {
									prefix = "LG_IPC_";
									owlid = event
											.getInfo()
											.getName()
											.substring(
													event.getInfo()
															.getName()
															.indexOf(prefix)
															+ prefix.length() - 1)
											.trim();
									owlid = owlid.substring(owlid.indexOf('_') + 1,
											owlid.lastIndexOf('_'));
									owlid += "_";
									mac = event
											.getInfo()
											.getName()
											.substring(
													event.getInfo().getName()
															.indexOf(owlid) + 1);
									mac = mac.substring(mac.indexOf('_') + 1);
								}
								// Version is read only when the TXT string has RTSPPort:. It is
								// the text between "SV:" and the last ",ht", so "SV:1.2,ht" gives
								// "1.2".
								if (event.getInfo().getTextString()
										.indexOf("RTSPPort:") >= 0) {
									String versionPrefix = "SV:";
									ver = event
											.getInfo()
											.getTextString()
											.substring(
													event.getInfo()
															.getTextString()
															.indexOf(versionPrefix)
															+ versionPrefix.length(),
													event.getInfo()
															.getTextString()
															.lastIndexOf(",ht"));
								}
								// A service can resolve more than once, so an address already in
								// the list is not added again. The adapter reads the list on the
								// UI thread, so the row is checked, added and shown there.
								final String[] row = { address, name, rtsp, mac, ver };
								// Copied to a final local so the UI-thread runnable can read it.
								final int port = http;
								runOnUiThread(new Runnable() {
									public void run() {
										Boolean checked = false;
										for (int i = 0; i < dataList.size(); i++) {
											if (dataList.get(i).getmAddress()
													.equals(row[0])) {
												checked = true;
											}
										}
										// adapter is null once the search has stopped.
										if (checked == false && adapter != null) {
											addCamera(row[0], row[1], port, row[2],
													row[3], row[4]);
											adapter.notifyDataSetChanged();
										}
									}
								});
							}
						});
				Log.i("DISCOVER", "Turning ON Discovery Service");
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				Log.e("DISCOVER/UNDISCOVER", e.toString());
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Indeterminate and not cancelable, so it stays until the first refresh with rows, the
		// not-found message or onStop dismisses it.
		cam_progressDialog = ProgressDialog.show(
				this,
				null,
				getString(R.string.ipcam_finder),
				true, false);
		// Polling starts after the listener is registered; end_Handler carries the not-found
		// message back to the UI thread.
		requestCamThread = new camList(end_Handler);
		requestCamThread.start();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Polling is stopped and joined, and the adapter cleared, before the list is read.
				// A late resolution then adds no row while the result is built.
				stopflag = true;
				adapter = null;
				try {
					requestCamThread.interrupt();
					requestCamThread.join();
				} catch (Exception e) {
				}
				stopJmdns();
				IpCamDataGetterSetters data = dataList.get(position);

				// The port goes out as a string extra; "iPcRtsp" carries the RTSP text parsed from
				// the TXT string.
				String http = String.valueOf(data.getmHttp());
				Intent intent = new Intent(IpCamFinder.this,
						EditDeviceItem.class);
				intent.putExtra("iPcName", data.getmTitle());
				intent.putExtra("iPcAdr", data.getmAddress());
				intent.putExtra("iPcHttp", http);
				intent.putExtra("iPcRtsp", data.getmRtsp());
				intent.putExtra("ipScanOk", true);

				// A third character 'P' means PTZ; otherwise a second character 'R' means DVR;
				// otherwise exactly "LGNVR" means NVR; anything else, a null or shorter title
				// too, is an IP camera.
				String title = data.getmTitle() == null ? "" : data.getmTitle();
				String thirdChar = title.length() > 2 ? title.substring(2, 3) : "";
				String secondChar = title.length() > 1 ? title.substring(1, 2) : "";
				if ("P".equals(thirdChar)) {
					intent.putExtra("modelSet", MODELSET_PTZ_IPCAM);
				} 
				 else if ("R".equals(secondChar)) {
					 intent.putExtra("modelSet", MODELSET_DVR);
				 } 
				 else if("LGNVR".equals(data.getmTitle())){
					 intent.putExtra("modelSet", MODELSET_TIANDY_NVR);
				 }
				 else {
					 intent.putExtra("modelSet", MODELSET_IPCAM);
				 }
				// RESULT_OK with these extras tells the caller a device was picked.
				IpCamFinder.this.setResult(RESULT_OK, intent);
				IpCamFinder.this.finish();
			}

		});
	}

	/**
	 * Runs a second time when onDestroy follows a click or Back. jmdns is then null, so
	 * removeServiceListener throws and the outer catch just prints it.
	 */
	protected void stopJmdns() {
		stopflag = true;
		try {
			// The listener registered in onCreate is removed, then the multicast lock released and
			// jmdns closed.
			jmdns.removeServiceListener("_lg-video._tcp.local.", listener);
			System.out.println("Closing..");
			intf = null;
			wm = null;
			if (lock != null)
				lock.release();
			try {
				listener = null;
				jmdns.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			jmdns = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is called for every key, but its return value is ignored; only Back returns true.
		super.onKeyDown(keyCode, event);

		// Back returns RESULT_CANCELED with no extras.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			adapter = null;
			stopJmdns();
			Intent intent = new Intent(IpCamFinder.this, EditDeviceItem.class);
			IpCamFinder.this.setResult(RESULT_CANCELED, intent);
			IpCamFinder.this.finish();
			return true;

		}
		return false;
	}

	/**
	 * Called on the UI thread with a row from the JmDNS listener. Rows are only appended here and
	 * are never cleared.
	 */
	public void addCamera(String address, String title, int port,
			String rtsp, String mac, String ver) {
		// Each call builds a new holder; the data field keeps only the latest one.
		data = new IpCamDataGetterSetters();
		data.setmTitle(title);
		data.setmAddress(address);
		data.setmHttp(port);
		data.setmRtsp(rtsp);
		data.setmMac(mac);
		data.setmVer(ver);
		dataList.add(data);
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and can
	 * show dialogs.
	 */
	private Handler end_Handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == CAM_NOT_SEARCR) {
				if (cam_progressDialog != null) {
					cam_progressDialog.dismiss();
				}
				// The dialog's only button stops discovery and cancels with RESULT_CANCELED, the
				// same result Back gives.
				new AlertDialog.Builder(IpCamFinder.this)
						.setTitle(R.string.editdevice_title_search)
						.setMessage(R.string.notfound_device)
						.setPositiveButton(R.string.alertdlg_close,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										dialog.dismiss();
										stopJmdns();
										Intent intent = new Intent(IpCamFinder.this, EditDeviceItem.class);
										IpCamFinder.this.setResult(RESULT_CANCELED, intent);
										IpCamFinder.this.finish();
									}
								}).show();
			}
		}
	};

	/**
	 * Polls the shared list every two seconds until stopflag is set. It never touches views
	 * itself; refreshList and m_handler do the UI work.
	 */
	class camList extends Thread {
		private Handler m_handler;

		camList(Handler handler) {
			m_handler = handler;
		}

		public void run() throws NullPointerException {
			int count = 0;
			Boolean flag = false;
			int current_size = 0;
			while (!stopflag) {
				try {
					// count is checked before it is incremented, so the test passes once, at the
					// start of the eleventh pass. That is after ten two-second sleeps, about 20
					// seconds, with no rows; later passes have count above 10.
					if ((count == 10) && (dataList.size() == 0)) {
						m_handler.sendEmptyMessage(CAM_NOT_SEARCR);
						// Polling goes on after the not-found message, so rows that arrive while
						// the dialog shows are still refreshed.
						stopflag = false;
					}
					++count;
					// An interrupt from a stop path wakes this sleep; the exception is caught
					// below and the loop then sees stopflag.
					Thread.sleep(2000);
					if (dataList.size() >= 1) {
						// current_size holds the size from the previous pass, so a refresh happens
						// only when rows were added since then.
						if (current_size < dataList.size()) {
							refreshList();
							stopMiniProgress = flag;
						}
					}
					current_size = dataList.size();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Started in onCreate; interrupted and joined when a row is clicked and in onDestroy.
	 */
	private Thread requestCamThread = null;

}

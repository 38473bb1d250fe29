/*
 * Shows a month calendar of the days on which a recording device holds recordings, and lists that
 * day's cameras when a recorded day is tapped. Every device request runs on a worker thread while
 * holding the onVifClient lock. At start, calendarUpdater fetches the month's recorded-day flags
 * and posts them to the grid adapter, while deviceInfo_ fetches channel names and privileges and
 * reports its status to m_Handler. Moving to another month goes through refreshCalendar,
 * m_Handler's END_REFRESH_CAL case and calendarUpdater again. A tapped recorded day starts
 * dayData, which fills contacts through SelectedDay_CameraList before day_Handler binds them. A
 * tapped camera row opens VideoList.
 */
package com.lge.ipsolute;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class CalendarView_ver2 extends Activity {
            
    /**
     * month is the month the grid and title show; setNextMonth and setPreviousMonth move it, and
     * calendarUpdater reads it on its own thread. itemmonth starts as a copy and is advanced by
     * one day for each recorded day calendarUpdater finds.
     */
    public GregorianCalendar month, itemmonth;// calendar instances.

    /**
     * Built around month; on END_REFRESH_CAL it rebuilds its days through refreshDays, and
     * setItems gives it the recorded days to mark.
     */
    public CalendarAdapter_ver2 adapter;// adapter instance
    /**
     * Created in onCreate on the UI thread, so runnables that calendarUpdater posts here run where
     * views may be touched.
     */
    public Handler handler;// for grabbing some event values for showing the dot
                    // marker.
    public ArrayList<String> items; // container to store calendar items which
                                    // needs showing the event marker
    
    private String recordedDayFlags;
    
    /**
     * Months numbered 1 to 12, unlike Calendar.MONTH, which counts from 0; calendarUpdater passes
     * them to getRecordedList.
     */
    private final int DECEMBER =12;
    private final int NOVEMBER =11;
    private final int OCTOBER =10;
    private final int SEPTEMBER =9;
    private final int AUGUST =8;
    private final int JULY =7;
    private final int JUNE =6;
    private final int MAY =5;
    private final int APRIL =4;
    private final int MARCH =3;
    private final int FEBRUARY =2;
    private final int JANUARY =1;
    
    /**
     * The char code of '1', compared against each character of recordedDayFlags.
     */
    private int CHAR_VALUE_ONE =49;
    
    /**
     * Upper bound of the day loop in calendarUpdater, so days 1 to 31 are read at most.
     */
    private int RecordedDayLength = 32;
    /**
     * Shares m_Handler's switch with the OnVifClientInf status codes; it marks a request to redraw
     * the grid for the new month.
     */
    private final int END_REFRESH_CAL =501;
    
    TextView title;
    ListView listView;
    
    /**
     * Display names indexed by channel, built by getChannelList once m_Handler receives ONVIF_OK;
     * null until then.
     */
    private ArrayList<String> m_cameraList;
    private DeviceInfo m_deviceInfo;
    /**
     * Maps a position in m_cameraList to a device channel index; selected_channel sends the mapped
     * value as cameraNumber.
     */
    private HashMap<Integer, Integer> cameraMap;
    /**
     * Every device call is made inside synchronized(onVifClient), so requests from the several
     * worker threads never overlap.
     */
    private OnVifClientInf onVifClient;
    
    /**
     * Set by deviceInfo_ on its own thread; onStop dismisses the start-up dialog only when it is
     * true.
     */
    private boolean dvrDataRequest = false;
    /**
     * dYear, dMonth and dDay hold the last tapped recorded day as digit strings, such as "2024",
     * "05" and "07"; selected_channel parses them again.
     */
    private String dYear;
    private String dMonth;
    private String dDay;
    private Calendar calTemp;
    
    /**
     * Each dialog is shown as non-cancelable: m_progressDialog until m_Handler gets any message,
     * day_progressDialog until day_Handler runs, and refresh_progressDialog until
     * calendarUpdater's post.
     */
    private ProgressDialog m_progressDialog;
    private ProgressDialog day_progressDialog;
    private ProgressDialog refresh_progressDialog;
    
    /**
     * Rows of the camera list; clearlistView and SelectedDay_CameraList replace it with a new
     * list, and day_Handler binds whatever it holds then.
     */
    public ArrayList<ListViewContactsBook> contacts;
    private ContactsAdapter Custom_adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_ver2);
        // The default locale is set first so that the "MMMM" month names formatted here and in
        // calendarUpdater come out in English, which calendarUpdater compares against.
        Locale.setDefault(Locale.US);

        // Starts at the current date; only its year and month matter to the grid and to
        // calendarUpdater.
        month = (GregorianCalendar) GregorianCalendar.getInstance();

        itemmonth = (GregorianCalendar) month.clone();

        items = new ArrayList<String>();

        adapter = new CalendarAdapter_ver2(this, month); // Custom Adapter

        listView = (ListView) findViewById(R.id.Listview_);

        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(adapter);

        handler = new Handler();

        title = (TextView) findViewById(R.id.title);
        // Title such as "May 2024"; END_REFRESH_CAL sets it again after each month change.
        title.setText(DateFormat.format("MMMM yyyy", month));
        
        // DeviceInfo must be passed by the caller; the client and every worker thread below use
        // it.
        m_deviceInfo = getIntent().getParcelableExtra("DeviceInfo");
        onVifClient = new OnVifClient(m_deviceInfo);
        // calendarUpdater asks the device, so it runs on its own thread, started only once
        // onVifClient and m_deviceInfo are set; it posts its changes of the grid to handler.
        new Thread(calendarUpdater).start();

        RelativeLayout previous = (RelativeLayout) findViewById(R.id.previous);
        // Scratch calendar that selected_channel sets to the chosen day.
        calTemp = Calendar.getInstance();

        // Stays up until deviceInfo_ reports through m_Handler, which dismisses it first thing on
        // any message.
        m_progressDialog = ProgressDialog.show(CalendarView_ver2.this, getString(R.string.search_progress_title),
                getString(R.string.search_progress_msg2), true, false);

        // 카메라 목록을 얻어온다.
        new deviceInfo_(m_Handler).start();

        // 이전달 보기
        previous.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Moves month and clears the camera list on the UI thread. The dialog shown next
                // is dismissed at the end of the chain refreshCalendar, END_REFRESH_CAL,
                // calendarUpdater post.
                setPreviousMonth();
                refresh_progressDialog = ProgressDialog.show(CalendarView_ver2.this, null, getString(R.string.search_progress_msg),
                        true, false);
                // The thread only queues END_REFRESH_CAL, so the grid refresh itself runs on the
                // UI thread in m_Handler.
                new refreshCalendar(m_Handler).start();
            }
        });

        RelativeLayout next = (RelativeLayout) findViewById(R.id.next);
        // 다음달 보기
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same chain as the previous button, one month forward.
                setNextMonth();
                refresh_progressDialog = ProgressDialog.show(CalendarView_ver2.this, null, getString(R.string.search_progress_msg),
                        true, false);
                new refreshCalendar(m_Handler).start();
            }
        });

        // 달력 날짜 선택
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ((CalendarAdapter_ver2) parent.getAdapter()).setSelected(view);

                // Each cell's date string, such as "2024-05-07"; split gives "07" as the day part,
                // which becomes "7" once leading zeros are dropped.
                String selectedGridDate = CalendarAdapter_ver2.dayString.get(position);
                String[] separatedTime = selectedGridDate.split("-");
                String gridValueString = separatedTime[2].replaceFirst("^0*", "");// ISO
                                                                                  // 포맷이기
                                                                                  // 때문에
                                                                                  // 2자리로
                                                                                  // 고정된다.
                                                                                  // 그
                                                                                  // 중
                                                                                  // 일자만
                                                                                  // 추출한다.
                int gridvalue = Integer.parseInt(gridValueString);
                // 이전달 날짜 영역을 클릭했을 경우
                if ((gridvalue > 10) && (position < 8)) {
                    // A day number above 10 in the first row (position below 8) can only be a
                    // trailing day of the previous month, for example 30 at position 2, so the
                    // calendar steps back instead of selecting it.
                    setPreviousMonth();
                    refresh_progressDialog = ProgressDialog.show(CalendarView_ver2.this, null,
                            getString(R.string.search_progress_msg), true, false);
                    new refreshCalendar(m_Handler).start();

                }

                // 다음달 날짜 영역을 클릭했을 경우
                else if ((gridvalue < 7) && (position > 28)) {
                    // A day number below 7 past position 28 can only be a leading day of the next
                    // month, for example 3 at position 33, so the calendar steps forward.
                    setNextMonth();
                    refresh_progressDialog = ProgressDialog.show(CalendarView_ver2.this, null,
                            getString(R.string.search_progress_msg), true, false);
                    new refreshCalendar(m_Handler).start();

                }
                // 현재 달 날짜 영역을 클릭했을 경우
                else {

                    ((CalendarAdapter_ver2) parent.getAdapter()).setSelected(view);

                    // date 가 recordedDays list 에 포함되어 있는지 검사
                    for (int i = 0; i < adapter.getRecordedCnt(); i++) {

                        // Only days in the adapter's recorded list, the items posted by
                        // calendarUpdater, start a camera request.
                        if (selectedGridDate.equals(adapter.getRecorded(i))) {
                            // For "2024-05-07" this gives "2024", and monthDay becomes "05-07".
                            dYear = selectedGridDate.substring(0, selectedGridDate.indexOf("-")); // year
                            String monthDay;
                            monthDay = selectedGridDate.substring(selectedGridDate.indexOf("-") + 1); // month
                            // The month is always the first two characters, since dates are built
                            // zero-padded in calendarUpdater.
                            dMonth = monthDay.substring(0, 2);
                            // This relies on a 4-digit year. For "2024-05-07", indexOf("-") is 4,
                            // so monthDay is "05-07" and substring(3) gives "07".
                            dDay = monthDay.substring(selectedGridDate.indexOf("-") - 1); // date

                            // 선택한 날짜를 통하여 카메라 리스트를 출력시킨다.
                            day_progressDialog = ProgressDialog.show(CalendarView_ver2.this, null,
                                    getString(R.string.search_progress_msg), true, false);
                            // dayData asks the device for every channel's timetable off the UI
                            // thread; day_Handler binds the resulting list and closes the dialog.
                            new dayData(m_deviceInfo, day_Handler, Integer.parseInt(dYear), Integer.parseInt(dMonth), Integer
                                    .parseInt(dDay)).start();
                            // Returning here keeps the clear below from running once a match is
                            // found.
                            return;
                        }
                        // Reached for each recorded day that does not match, so tapping a day
                        // without recordings empties the camera list whenever the month has any
                        // recorded day.
                        CalendarView_ver2.this.clearlistView();
                    }
                }
            }
        });

        // 카메라 선택
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row label is parsed back into a channel index. For "Camera 03", substring(7,
                // 9) is "03", giving channel index 2.
                String name = contacts.get(position).getCameraNumber();
                // "Camera" 표기 여부에 따라 채널 번호의 위치가 다름.
                if (name.indexOf("Camera") > -1) {
                    int channel = Integer.parseInt((name.substring(7, 9))) - 1;
                    selected_channel(channel);
                } else {
                    // Without "Camera", the two digits are read at positions 4 and 5, which fits a
                    // three-character localized label followed by a space.
                    int channel = Integer.parseInt((name.substring(4, 6))) - 1;
                    selected_channel(channel);
                }
            }
        });
    }

    /**
     * Called on the UI thread before refreshCalendar. Clearing the list first drops the rows of a
     * day chosen in the old month.
     */
    protected void setNextMonth() {
        clearlistView();
        // At the last month, this wraps to the first month of the next year, day 1. Otherwise only
        // the month moves, and a day the new month lacks (the 31st into a 30-day month) becomes its
        // last day instead of rolling into the month after.
        if (month.get(GregorianCalendar.MONTH) == month.getActualMaximum(GregorianCalendar.MONTH)) {
            month.set((month.get(GregorianCalendar.YEAR) + 1), month.getActualMinimum(GregorianCalendar.MONTH), 1);
        } else {
            month.add(GregorianCalendar.MONTH, 1);
        }

    }

    /**
     * Mirror of setNextMonth, one month back, also clearing the camera list first.
     */
    protected void setPreviousMonth() {
        clearlistView();
        // At the first month, this wraps to the last month of the previous year, day 1. Otherwise
        // the day is kept within the shorter month, as in setNextMonth.
        if (month.get(GregorianCalendar.MONTH) == month.getActualMinimum(GregorianCalendar.MONTH)) {
            month.set((month.get(GregorianCalendar.YEAR) - 1), month.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            month.add(GregorianCalendar.MONTH, -1);
        }
    }

    /**
     * Run on a new thread at start and after each END_REFRESH_CAL; it reads month without a lock
     * while the UI thread may change it.
     */
    public Runnable calendarUpdater = new Runnable() {

        @Override
        public void run() {
            // Each run gathers the days in a list of its own, which the adapter shows from the
            // post below on; until then it keeps the last one.
            final ArrayList<String> items = new ArrayList<String>();

            String itemvalue;
            String tempYear;
            int year, month;

            // Gives text such as "May-2024", so the part after the hyphen is the year and the part
            // before it is the month name.
            itemvalue = "" + DateFormat.format("MMMM-yyyy", CalendarView_ver2.this.month);

            tempYear = itemvalue.substring(itemvalue.indexOf("-") + 1);
            String monthName = itemvalue.substring(0, itemvalue.indexOf("-"));

            year = Integer.parseInt(tempYear);

            // English names match directly. The digit tests are checked in order, so "1" counts as
            // January only when "10", "11" and "12" are absent; "12" passes the February test
            // because its "2" is not at index 0, and it ends at December.
            if (monthName.equals("January") || (monthName.indexOf("1") == 0 && (monthName.indexOf("12") == -1)
                    && (monthName.indexOf("10") == -1) && (monthName.indexOf("11") == -1))) {
                month = JANUARY;
            } else if (monthName.equals("February") || (monthName.indexOf("2") == 0 && monthName.indexOf("12") == -1)) {
                month = FEBRUARY;
            } else if (monthName.equals("March") || monthName.indexOf("3") >= 0) {
                month = MARCH;
            } else if (monthName.equals("April") || monthName.indexOf("4") >= 0) {
                month = APRIL;
            } else if (monthName.equals("May") || monthName.indexOf("5") >= 0) {
                month = MAY;
            } else if (monthName.equals("June") || monthName.indexOf("6") >= 0) {
                month = JUNE;
            } else if (monthName.equals("July") || monthName.indexOf("7") >= 0) {
                month = JULY;
            } else if (monthName.equals("August") || monthName.indexOf("8") >= 0) {
                month = AUGUST;
            } else if (monthName.equals("September") || monthName.indexOf("9") >= 0) {
                month = SEPTEMBER;
            } else if (monthName.equals("October") || monthName.indexOf("10") >= 0) {
                month = OCTOBER;
            } else if (monthName.equals("November") || monthName.indexOf("11") >= 0) {
                month = NOVEMBER;
            } else if (monthName.equals("December") || monthName.indexOf("12") >= 0) {
                month = DECEMBER;
            } else {
                // No month matched, so 0 is sent to the device as the month.
                month = 0;
            }

            // The month sent here is 1-based, from the constants above.
            synchronized (onVifClient) {
                recordedDayFlags = onVifClient.getRecordedList(m_deviceInfo, year, month);
            }
            int length;

            // A null reply counts as a month with no recordings; an empty list is still posted, so
            // old markers disappear.
            if (recordedDayFlags == null) {
                Log.d("CalendarView_ver2.java", "onvifClient::getRecordedList() is empty\n");
                length = 0;
            } else {
                length = recordedDayFlags.length();
            }

            // With flags "0110" for May 2024, days 2 and 3 are read as recorded and become
            // "2024-05-02" and "2024-05-03". The loop stops at the string's end or at day 31.
            if (length >= 1) {
                int date = 1;
                for (int i = 1; i < RecordedDayLength; i++) {
                    if (i > length) {
                        break;
                    }
                    if (recordedDayFlags.charAt(i - 1) == CHAR_VALUE_ONE) {
                        itemmonth.add(GregorianCalendar.DATE, 1);
                        date = i;
                        StringBuffer sb = new StringBuffer();
                        // The month and day are zero-padded so the strings equal the grid's
                        // dayString entries that the grid click compares against.
                        if (month < 10) {
                            sb.append(year).append("-").append("0").append(month);
                        } else {
                            sb.append(year).append("-").append(month);
                        }

                        if (date < 10) {
                            sb.append("-").append("0").append(date);
                        } else {
                            sb.append("-").append(date);
                        }
                        items.add(sb.toString());
                    }

                }
            }
            // Adapter and dialog changes are posted to the UI thread. refresh_progressDialog is
            // still null on the first run from onCreate, hence the check.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    CalendarView_ver2.this.items = items;
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    if (refresh_progressDialog != null) {
                        refresh_progressDialog.dismiss();
                    }
                }
            });
        }
    };

    /**
     * Called from the dayData thread once per channel that has a timetable. Each call starts a new
     * contacts list and adds every qualifying channel from 1 to CameraCount, so the last call's
     * list is the one day_Handler shows.
     */
    public void SelectedDay_CameraList(int type, String timetable, int CameraCount) {
        contacts = new ArrayList<ListViewContactsBook>();
        CalendarRecordDataDrawing mv = new CalendarRecordDataDrawing(this);
        // Loops run i from 1 through CameraCount; channel index i-1 is tagged "[Ch00]" for i = 1.
        int dvrTotalChannelNumber = CameraCount + 1; // 1~

        String cameraList_Info = m_deviceInfo.Cameralist;
        String totalString = String.format(getResources().getString(R.string.compare_total)); //total 카메라
        String allString = String.format("All"); // All 카메라
        String cameraString = String.format(getResources().getString(R.string.compare_camera)); //카메라
        String englishCameraString = String.format("Camera"); //카메라

        // 비디오 정보를 그려주기 위하여 채널이 존재할때만 정보를 가져오도록 한다.
        // [일단은 All]
        if (cameraList_Info.indexOf(totalString) > -1 && type == 1) {
            for (int i = 1; i < dvrTotalChannelNumber; i++) {
                mv.cutting_timetable(i, String.format("[Ch%02d]", i - 1), timetable);

                String data;
                // The row label is English "Camera NN" when the search title resource reads
                // "Search", otherwise the localized label, which the camera-row click parses back.
                if (getResources().getString(R.string.title_search).equals("Search")) {
                    data = String.format("Camera %02d", i);
                } else {
                    data = String.format(getResources().getString(R.string.compare_camera) + " %02d", i);
                }

                // Needs m_cameraList to hold an entry for each channel up to CameraCount, since it
                // is indexed by i-1.
                ListViewContactsBook contact = new ListViewContactsBook(m_cameraList.get(i - 1), data, i);
                contacts.add(contact);
            }
            // 비디오 정보를 그려주기 위하여 채널이 존재할때만 정보를 가져오도록 한다.
            // [일단은 All]
        } else if (cameraList_Info.indexOf(allString) > -1 && type == 1) {
            for (int i = 1; i < dvrTotalChannelNumber; i++) {
                mv.cutting_timetable(i, String.format("[Ch%02d]", i - 1), timetable);

                String data;
                if (getResources().getString(R.string.title_search).equals("Search")) {
                    data = String.format("Camera %02d", i);
                } else {
                    data = String.format(getResources().getString(R.string.compare_camera) + " %02d", i);
                }

                ListViewContactsBook contact = new ListViewContactsBook(m_cameraList.get(i - 1), data, i);
                contacts.add(contact);
            }
            // 한글을 사용시
        } else if (cameraList_Info.indexOf(cameraString) > -1 && type == 1) {

            String data;
            for (int i = 1; i < dvrTotalChannelNumber; i++) {
                // For i = 3 this looks for the localized label followed by "03", with no space.
                if (cameraList_Info.indexOf(String.format(getResources().getString(R.string.compare_camera) + "%02d", i)) > -1) {
                    mv.cutting_timetable(i, String.format("[Ch%02d]", i - 1), timetable);

                    if (getResources().getString(R.string.title_search).equals("Search")) {
                        data = String.format("Camera %02d", i);
                    } else {
                        data = String.format(getResources().getString(R.string.compare_camera) + " %02d", i);
                    }
                    ListViewContactsBook contact = new ListViewContactsBook(m_cameraList.get(i - 1), data, i);
                    contacts.add(contact);
                }
            }
            // 영문만 사용시
        } else if (cameraList_Info.indexOf(englishCameraString) > -1 && type == 1) {
            String data;

            for (int i = 1; i < dvrTotalChannelNumber; i++) {
                // Same test with the English label, for example "Camera03".
                if (cameraList_Info.indexOf(String.format("Camera%02d", i)) > -1) {
                    mv.cutting_timetable(i, String.format("[Ch%02d]", i - 1), timetable);

                    if (getResources().getString(R.string.title_search).equals("Search")) {
                        data = String.format("Camera %02d", i);
                    } else {
                        data = String.format(getResources().getString(R.string.compare_camera) + " %02d", i);
                    }
                    ListViewContactsBook contact = new ListViewContactsBook(m_cameraList.get(i - 1), data, i);
                    contacts.add(contact);
                }
            }
        }
    }

    /**
     * Swaps in a new empty list and adapter, so rows bound earlier are no longer shown.
     */
    public void clearlistView() {
        contacts = new ArrayList<ListViewContactsBook>();
        Custom_adapter = new ContactsAdapter(contacts);
        listView.setAdapter(Custom_adapter);
    }

    /**
     * Caches a row's views in its tag, so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView txtName;
        TextView txtNumber;
        CalendarRecordDataDrawing mv;
    }

    /**
     * Rows are read straight from the list it was given. getItem returns null and every id is 0,
     * so the row click uses contacts directly.
     */
    class ContactsAdapter extends BaseAdapter {

        private ArrayList<ListViewContactsBook> object;

        public ContactsAdapter(ArrayList<ListViewContactsBook> object) {
            this.object = object;
        }

        @Override
        public int getCount() {
            return object.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;

            // New rows are inflated only when the list has none to recycle; otherwise the cached
            // holder is reused.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(CalendarView_ver2.this);
                row = inflater.inflate(R.layout.listview_listrow, parent, false);
                holder = new ViewHolder();
                holder.txtName = (TextView) row.findViewById(R.id.txt_name);
                holder.txtNumber = (TextView) row.findViewById(R.id.txt_number);
                holder.mv = (CalendarRecordDataDrawing) row.findViewById(R.id.img_drawing);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            String name = object.get(position).getName();
            String number = object.get(position).getCameraNumber();
            int dvrChnNum = object.get(position).getChannel();
            // Set on every bind, because a recycled row's drawing view may still carry another
            // row's channel.
            holder.mv.getview_ChannelNumber = dvrChnNum;

            holder.txtName.setText(name);
            holder.txtNumber.setText(number);

            return row;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The start-up dialog is dismissed here only once the device request has succeeded.
        if (dvrDataRequest == true) {
            if (m_progressDialog != null) {
                m_progressDialog.dismiss();
            }
        }
    }

    /**
     * Opens VideoList for the tapped day and channel, using the day strings set by the grid click.
     * When no camera names exist, it returns before starting anything.
     */
    public void selected_channel(int channelNumber) {

        Intent beforeIntent = new Intent(getApplicationContext(), VideoList.class);
        calTemp.set(Integer.parseInt(dYear), Integer.parseInt(dMonth), Integer.parseInt(dDay));

        DateUtil.getDateString(DateUtil.getDateFormat(calTemp));

        beforeIntent.putExtra("mYear", Integer.parseInt(dYear));
        beforeIntent.putExtra("mMonth", Integer.parseInt(dMonth));
        beforeIntent.putExtra("mDay", Integer.parseInt(dDay));

        beforeIntent.putExtra("DeviceInfo", m_deviceInfo);
        beforeIntent.putExtra("searchType", CalendarRecordDataDrawing.VIDEO_TYPE_ALL);
        if (m_cameraList.size() <= 0) {
            return;
        }

        // cameraMap turns the list position into the device channel; getChannelList makes the two
        // equal.
        beforeIntent.putExtra("cameraNumber", cameraMap.get(channelNumber));
        beforeIntent.putExtra("CameraName", m_cameraList.get(channelNumber));

        startActivity(beforeIntent);

    }

    protected void showToast(String s) {
    }

    /**
     * Fetches the camera count, names and privileges. These sit in two separate locked blocks, so
     * other threads may make requests between them.
     */
    class deviceInfo_ extends Thread {

        private Handler m_Handler;

        deviceInfo_(Handler handler) {
            m_Handler = handler;

        }

        @Override
        public void run() {
            // Stays -10 only if no status is read; the status reported comes from getLastError
            // after the privilege request.
            int status = -10;
            int maxChannel = 0;
            boolean[] arrPrivilege = null;

            synchronized (onVifClient) {
                maxChannel = onVifClient.getDVRCameraCount(m_deviceInfo);
                m_deviceInfo.setCameraNameList(onVifClient.getCameraList(m_deviceInfo, maxChannel));
            }

            synchronized (onVifClient) {
                arrPrivilege = onVifClient.getUserGroup4Dvr2(m_deviceInfo);

                status = onVifClient.getLastError();
            }

            if (status == OnVifClientInf.ONVIF_OK) {
                Message message = new Message();

                // Success hands the privilege array to m_Handler in msg.obj; any other status goes
                // as an empty message with that code.
                dvrDataRequest = true;
                message.what = status;
                message.obj = arrPrivilege;

                m_Handler.sendMessage(message);
            } else {
                dvrDataRequest = false;
                m_Handler.sendEmptyMessage(status);
            }

        }
    }

    /**
     * Runs on the UI thread. It dismisses the start-up dialog on every message, END_REFRESH_CAL
     * included, before switching on the code.
     */
    private Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (m_progressDialog != null) {
                m_progressDialog.dismiss();
            }

            try {
                switch (msg.what) {
                case OnVifClientInf.ONVIF_OK:
                    Log.d(CalendarView_ver2.this.getResources().getString(R.string.app_name),
                            "Search::handleMessage() - OnVifClientInf.ONVIF_OK !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    boolean[] cameraPrivilege = (boolean[]) msg.obj;
                    ModelType_XMLFile modelType = ModelType_XMLFile.getInstance(CalendarView_ver2.this);
                    // The channel count for this model bounds the list, together with the number
                    // of names the device returned.
                    int CheckMaxChannel = modelType.getChannelCount(m_deviceInfo.Model);

                    m_cameraList = CalendarView_ver2.this.getChannelList(CheckMaxChannel, cameraPrivilege);

                    // No channels means nothing can be searched, so the only way out is closing
                    // the activity.
                    if (m_cameraList.size() <= 0) {
                        new AlertDialog.Builder(CalendarView_ver2.this).setTitle(R.string.devicemenu_searchnplayback).setMessage(
                                R.string.search_norights).setPositiveButton(R.string.alertdlg_close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                CalendarView_ver2.this.finish();
                            }
                        }).setCancelable(false).show();
                    }
                    break;

                case OnVifClientInf.ONVIF_ERROR_WRONG_IDPW:
                    Log.d(CalendarView_ver2.this.getResources().getString(R.string.app_name),
                            "Search::handleMessage() - OnVifClientInf.ONVIF_ERROR_WRONG_IDPW !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                    new AlertDialog.Builder(CalendarView_ver2.this).setTitle(R.string.devicemenu_searchnplayback).setMessage(
                            R.string.conn_wrong_idpw).setPositiveButton(R.string.alertdlg_close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CalendarView_ver2.this.finish();
                        }
                    }).setCancelable(false).show();
                    break;

                case OnVifClientInf.ONVIF_ERROR_CONNECTION:
                case OnVifClientInf.ONVIF_ERROR_TIMEOUT:
                    Log.e(CalendarView_ver2.this.getResources().getString(R.string.app_name),
                            "Search::Handler() ONVIF_ERROR_TIMEOUT or ONVIF_ERROR_CONNECTION");
                    new AlertDialog.Builder(CalendarView_ver2.this).setTitle(R.string.devicemenu_searchnplayback).setMessage(
                            R.string.conn_error).setNegativeButton(R.string.alertdlg_close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CalendarView_ver2.this.finish();
                        }
                    }).setCancelable(false).show();
                    break;
                case OnVifClientInf.ONVIF_ERROR_ETC:
                    Log.e(CalendarView_ver2.this.getResources().getString(R.string.app_name),
                            "Search::Handler() ONVIF_ERROR_ETC");
                    new AlertDialog.Builder(CalendarView_ver2.this).setTitle(R.string.devicemenu_searchnplayback).setMessage(
                            R.string.conn_etcerror).setNegativeButton(R.string.alertdlg_close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CalendarView_ver2.this.finish();
                        }
                    }).setCancelable(false).show();
                    break;
                case OnVifClientInf.ONVIF_ERROR_USER_OVER:
                case OnVifClientInf.ONVIF_ERROR_POWER_USED:
                case OnVifClientInf.ONVIF_ERROR_ADMIN_USED:
                case OnVifClientInf.ONVIF_ERROR_ID_USE_OTHER: // LOGIN_EXIST_USER
                    Log.e(CalendarView_ver2.this.getResources().getString(R.string.app_name),
                            "Live1ch_v2::Handler() LOGIN_EXIST_USER");
                    new AlertDialog.Builder(CalendarView_ver2.this).setTitle(R.string.conn_login).setMessage(R.string.conn_exist_user)
                            .setPositiveButton(R.string.alertdlg_close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    CalendarView_ver2.this.finish();
                                }
                            }).setCancelable(false).show();
                    break;
                // The grid days are rebuilt for the new month right away, and markers follow once
                // the restarted calendarUpdater posts, which also closes the refresh dialog.
                case END_REFRESH_CAL:
                    adapter.refreshDays();
                    adapter.notifyDataSetChanged();
                    new Thread(calendarUpdater).start();
                    title.setText(DateFormat.format("MMMM yyyy", month));
                    break;
                }
            } catch (Exception e) {
                Log.e(CalendarView_ver2.this.getResources().getString(R.string.app_name), "Search::handleMessage() Error");
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds one name per channel, up to the smaller of dvrcameraCount and the names list. With
     * count 4 and three names, the loop stops after three; a channel without privilege or with an
     * empty name gets the default label plus its number, such as " 02".
     */
    private ArrayList<String> getChannelList(int dvrcameraCount, boolean[] cameraPrivilege) {
        if (cameraMap != null) {
            cameraMap.clear();
        } else {
            cameraMap = new HashMap<Integer, Integer>();
        }

        ArrayList<String> cameraList = new ArrayList<String>();
        String str_camera = getResources().getString(R.string.selcamera_camera);

        int camList_Size = m_deviceInfo.getCameraNameList().size();
        for (int i = 0; i < dvrcameraCount; i++) {

            if (i >= camList_Size) {
                break;
            }

            // The key is put before adding, so it equals the index of this iteration's entry,
            // which is always i here.
            cameraMap.put(cameraList.size(), i);

            if (cameraPrivilege[i] == true) {
                String str_chname = m_deviceInfo.getCameraNameList().get(i);

                if (str_chname != null && str_chname.length() > 0) {
                    cameraList.add(str_chname);
                } else {
                    cameraList.add(str_camera + String.format(" %02d", i + 1));
                }
            } else {
                cameraList.add(str_camera + String.format(" %02d", i + 1));
            }
        }

        return cameraList;

    }

    /**
     * Runs on the UI thread after dayData ends, binding whatever contacts holds at that moment.
     */
    private Handler day_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Custom_adapter = new ContactsAdapter(contacts);
            listView.setAdapter(Custom_adapter);

            if (day_progressDialog != null) {
                day_progressDialog.dismiss();
            }

        }
    };

    /**
     * Requests one day's timetable for each channel, taking the lock per channel so other requests
     * can go in between.
     */
    class dayData extends Thread {

        private DeviceInfo deviceInfo = null;
        int mCameraCountTmp;
        private Handler d_Handler;
        String timetable_data_ = null;
        int tempYear, tempMonth, tempDay;

        dayData(DeviceInfo deviceinfo, Handler handler, int m_mYear, int m_mMonth, int m_mDay) {
            d_Handler = handler;
            tempYear = m_mYear;
            tempMonth = m_mMonth;
            tempDay = m_mDay;
            deviceInfo = deviceinfo;
        }

        @Override
        public void run() {
            boolean bCheckRecorded = false;

            String Cameralist_Info = deviceInfo.Cameralist;

            // Only an exact "All" means every channel is requested without checking Cameralist.
            boolean boolean_All = Cameralist_Info.equals("All");

            synchronized (onVifClient) {
                mCameraCountTmp = onVifClient.getDVRCameraCount(deviceInfo);
            }

            for (int i = 0; i < mCameraCountTmp; i++) {
                synchronized (onVifClient) {
                    // 타임 테이블을 받아온다.
                    if (boolean_All == true) {
                        // recording 이 되어있는 날짜만 요청하기 때문에 bCheckRecorded 는 무조건 true
                        bCheckRecorded = true;
                        timetable_data_ = onVifClient.getTimetable(deviceInfo, tempYear, tempMonth, tempDay, 0, i);

                    } else {
                        // Builds a pattern such as ".*03.*" for channel 3 or ".*12.*" for channel
                        // 12; matches() must cover the whole string, hence ".*" on both ends.
                        String temp_data = Integer.toString(i + 1);

                        if (i + 1 < 10) {
                            temp_data = temp_data.replaceFirst("^", ".*0"); //카메라가 한자리수 일때 숫자 앞에 0을 붙여 2자리로 만들어준다.
                        } else {
                            temp_data = temp_data.replaceFirst("^", ".*");
                        }
                        temp_data = temp_data.concat(".*"); // 정규식을 이용하기 때문에 ".*'를 붙여서 뒤에 문자열이 붙어도 검색 동작하도록 함.

                        // 요청한 날짜가 recording 이 되어있는 카메라 채널인 경우에만 스케줄을 요청
                        if (Cameralist_Info.matches(temp_data) == true) {
                            bCheckRecorded = true;
                            timetable_data_ = onVifClient.getTimetable(deviceInfo, tempYear, tempMonth, tempDay, 0, i);
                        } else {
                            bCheckRecorded = false;
                        }
                    }
                }

                // Rebuilds the whole contacts list for each matching channel, from this worker
                // thread.
                if (bCheckRecorded == true) {
                    SelectedDay_CameraList(1, timetable_data_, mCameraCountTmp);

                }
            }
            // An empty message; day_Handler ignores its contents.
            Message message = new Message();
            d_Handler.sendMessage(message);
        }
    }

    /**
     * Asks the given handler to refresh the calendar; started when the
     * previous or next month is shown.
     */
    class refreshCalendar extends Thread {

        private Handler r_Handler;

        refreshCalendar(Handler handler) {
            r_Handler = handler;
        }

        /**
         * Sending from this thread only queues the message; the refresh runs on the thread that
         * owns the handler.
         */
        @Override
        public void run() {
            // 캘린더 refresh
            r_Handler.sendEmptyMessage(END_REFRESH_CAL);
        }
    }

}

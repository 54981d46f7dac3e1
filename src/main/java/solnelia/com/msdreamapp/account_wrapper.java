/*
 * Shows a member's account in four tabs: a summary of generated, paid and balance totals, and
 * three transaction lists for a date range. Tab clicks, and horizontal swipes on the root view or
 * the list, highlight a tab and start one of two AsyncTasks. Each task makes a SOAP call on a
 * background thread and stores the JSON array reply in the static jsonData. Back on the UI thread,
 * the task checks connectivity and renders that array. The open tab is kept in ListType, and the
 * range is kept in FromDate and UptoDate as dd/MM/yyyy strings, which are edited in a settings
 * dialog with calendar pickers. newInstance must run before the views are created, because the
 * UserID it sets is sent with every request.
 */
package solnelia.com.msdreamapp;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class account_wrapper extends Fragment{

    /**
     * Set by newInstance and read by both requests. Because the field is static, the value from
     * the latest newInstance call applies to every instance of this fragment.
     */
    private static String UserID;
    /**
     * Shared by both request tasks. Whichever task finishes its call last overwrites it, and a
     * failed call clears it.
     */
    private static JSONArray jsonData = null;
    /**
     * txtDuration belongs to the fragment layout, while txtFromDate and txtUptoDate are found in
     * the settings dialog's layout.
     */
    TextView txtDuration,txtFromDate,txtUptoDate;
    /**
     * Tab headers. The selected tab gets the tab_bg background and the other three get
     * tab_bg_hover.
     */
    RelativeLayout btn_summary,btn_generated,btn_paid,btn_others;
    /**
     * Only one of ly_summary and ly_list is visible at a time. A click on ly_title opens the
     * settings dialog.
     */
    LinearLayout ly_summary,ly_list,ly_title;
    TextView txtGenerated,txtPaid,txtBalance;
    ListView listView;
    ListAdapter adapter;
    /**
     * Each action string is NAMESPACE plus the method name. SOAP_ACTION and METHOD_SPNAME go with
     * AccountSummary, and SOAP_ACTION2 and METHOD_SPNAME2 go with AccountDetail.
     */
    private final String NAMESPACE = "http://tempuri.org/";
    private final String URL = "https://api3.members-service.example/membersapi.asmx?WSDL";
    private final String SOAP_ACTION = "http://tempuri.org/UserBalance";
    private final String SOAP_ACTION2 = "http://tempuri.org/UserAccount";
    private final String METHOD_SPNAME = "UserBalance";
    private final String METHOD_SPNAME2 = "UserAccount";

    /**
     * Rebuilt on every detail result. Its keys transdate, amount, camount and narration must match
     * the from-array given to the SimpleAdapter.
     */
    ArrayList<HashMap<String, String>> mylist;
    /**
     * The row currently being filled from one JSON object before it is added to mylist.
     */
    HashMap<String,String> map2;
    /**
     * Both strings are day/month/year, zero-padded to two digits. They are sent to the service
     * joined with " - " and shown the same way in txtDuration.
     */
    String FromDate,UptoDate;
    /**
     * -1 means the summary tab. 1, 2 and 0 mean the generated, paid and others lists, the values
     * the tab handlers pass to showAccountDetail. It is sent as TransType and also drives the
     * swipe order.
     */
    int ListType;

    /**
     * Built once per onCreateView and reused each time the title is clicked.
     */
    Dialog dSettings;
    Button btnCancelSetting, btnUpdateSetting;

    /**
     * The Id goes into the static UserID, not into the fragment arguments, so a fragment that the
     * system recreates uses whatever UserID was last stored.
     */
    public static account_wrapper newInstance(String Id) {
        account_wrapper account_wrapperFragment = new account_wrapper();
        UserID=Id;
        return account_wrapperFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_account_wrapper, container, false);
        btn_summary= (RelativeLayout) rootView.findViewById(R.id.ly_btn_summary);
        btn_generated= (RelativeLayout) rootView.findViewById(R.id.ly_btn_generated);
        btn_paid= (RelativeLayout) rootView.findViewById(R.id.ly_btn_paid);
        btn_others= (RelativeLayout) rootView.findViewById(R.id.ly_btn_other);
        ly_summary= (LinearLayout) rootView.findViewById(R.id.ly_accnt_summery);
        ly_list= (LinearLayout) rootView.findViewById(R.id.ly_list);
        txtDuration= (TextView) rootView.findViewById(R.id.txtDuration);
        ly_title= (LinearLayout) rootView.findViewById(R.id.ly_title);
        txtGenerated= (TextView) rootView.findViewById(R.id.txtGenerated);
        txtPaid= (TextView) rootView.findViewById(R.id.txtPaid);
        txtBalance= (TextView) rootView.findViewById(R.id.txtDashBalance);
        listView= (ListView) rootView.findViewById(R.id.listDetails);

        // One detector serves both the list and the root view, so a swipe over either switches
        // tabs.
        final GestureDetector gesture = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {

                    // Returning true makes the touch listeners consume ACTION_DOWN, so they keep
                    // receiving the move and up events a fling needs.
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {
                        Log.e("Ravi Swip", "onFling has been called!");
                        // Distances are in pixels and the velocity is in pixels per second.
                        final int SWIPE_MIN_DISTANCE = 120;
                        final int SWIPE_MAX_OFF_PATH = 250;
                        final int SWIPE_THRESHOLD_VELOCITY = 200;
                        try {
                            // Swipes that are too vertical are ignored. A drag from (300,100) to
                            // (100,400) moves 300 px vertically, which exceeds 250, so it returns
                            // false before any tab change.
                            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                                return false;
                            // right to left swipe
                            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                                Log.e("Ravi Swip", "Right to Left");
                                // A right-to-left swipe steps forward: summary (-1) to generated
                                // (1), then paid (2), then others (0). On others there is no case,
                                // so nothing changes. From x=400 to x=200 at 500 px/s, the 200 px
                                // distance passes 120 and the speed passes 200, so ListType 1
                                // moves to 2.
                                switch (ListType)
                                {
                                    case -1:
                                        ly_list.setVisibility(View.VISIBLE);
                                        ly_summary.setVisibility(View.GONE);
                                        btn_summary.setBackgroundResource(R.drawable.tab_bg_hover);
                                        btn_generated.setBackgroundResource(R.drawable.tab_bg);
                                        btn_paid.setBackgroundResource(R.drawable.tab_bg_hover);
                                        btn_others.setBackgroundResource(R.drawable.tab_bg_hover);
                                        showAccountDetail(1);
                                        break;
                                    case 1:
                                        ly_list.setVisibility(View.VISIBLE);
                                        ly_summary.setVisibility(View.GONE);
                                        btn_summary.setBackgroundResource(R.drawable.tab_bg_hover);
                                        btn_generated.setBackgroundResource(R.drawable.tab_bg_hover);
                                        btn_paid.setBackgroundResource(R.drawable.tab_bg);
                                        btn_others.setBackgroundResource(R.drawable.tab_bg_hover);
                                        showAccountDetail(2);
                                        break;
                                    case 2:
                                        ly_list.setVisibility(View.VISIBLE);
                                        ly_summary.setVisibility(View.GONE);
                                        btn_summary.setBackgroundResource(R.drawable.tab_bg_hover);
                                        btn_generated.setBackgroundResource(R.drawable.tab_bg_hover);
                                        btn_paid.setBackgroundResource(R.drawable.tab_bg_hover);
                                        btn_others.setBackgroundResource(R.drawable.tab_bg);
                                        showAccountDetail(0);
                                        break;
                                }
                            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                                Log.e("Ravi Swip", "Left to Right");
                                // A left-to-right swipe steps back through the same order: others
                                // (0) to paid (2), then generated (1), then summary. On the
                                // summary tab it does nothing.
                                switch (ListType)
                                {
                                    case -1:
                                        break;
                                    case 0:
                                        ly_list.setVisibility(View.VISIBLE);
                                        ly_summary.setVisibility(View.GONE);
                                        btn_summary.setBackgroundResource(R.drawable.tab_bg_hover);
                                        btn_generated.setBackgroundResource(R.drawable.tab_bg_hover);
                                        btn_paid.setBackgroundResource(R.drawable.tab_bg);
                                        btn_others.setBackgroundResource(R.drawable.tab_bg_hover);
                                        showAccountDetail(2);
                                        break;
                                    case 2:
                                        ly_list.setVisibility(View.VISIBLE);
                                        ly_summary.setVisibility(View.GONE);
                                        btn_summary.setBackgroundResource(R.drawable.tab_bg_hover);
                                        btn_generated.setBackgroundResource(R.drawable.tab_bg);
                                        btn_paid.setBackgroundResource(R.drawable.tab_bg_hover);
                                        btn_others.setBackgroundResource(R.drawable.tab_bg_hover);
                                        showAccountDetail(1);
                                        break;
                                    case 1:
                                        ly_summary.setVisibility(View.VISIBLE);
                                        ly_list.setVisibility(View.GONE);
                                        btn_summary.setBackgroundResource(R.drawable.tab_bg);
                                        btn_generated.setBackgroundResource(R.drawable.tab_bg_hover);
                                        btn_paid.setBackgroundResource(R.drawable.tab_bg_hover);
                                        btn_others.setBackgroundResource(R.drawable.tab_bg_hover);
                                        // The classSummary constructor resets ListType to -1, so
                                        // later swipes start from the summary position.
                                        classSummary task= new classSummary(getActivity());
                                        task.execute();
                                        break;
                                }

                            }
                        } catch (Exception e) {
                            // nothing
                        }
                        // SimpleOnGestureListener's own onFling returns false, so every fling is
                        // reported as unhandled, whether or not it switched a tab.
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }
                });

        // The listener consumes an event exactly when the detector reports it handled.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gesture.onTouchEvent(event))
                    return true;
                else
                    return false;

            }
        });
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gesture.onTouchEvent(event))
                    return true;
                else
                    return false;
            }
        });

        // txtFromDate and txtUptoDate are looked up in this dialog, so they exist before the
        // dialog is first shown.
        dSettings = new Dialog(getActivity());
        dSettings.setContentView(R.layout.datesettings);
        btnCancelSetting = (Button) dSettings.findViewById(R.id.btnCancel);
        btnUpdateSetting = (Button) dSettings.findViewById(R.id.btnOK);
        txtFromDate= (TextView) dSettings.findViewById(R.id.txtFromDate);
        txtUptoDate= (TextView) dSettings.findViewById(R.id.txtUptoDate);

        //Initialized From-Upto Date
        final Calendar cdate=Calendar.getInstance();
        // The default range runs from yesterday to today. Calendar.add rolls over month and year,
        // so on the first of a month the From date is the last day of the previous month.
        final Calendar fdate= Calendar.getInstance();
        fdate.add(Calendar.DATE,-1);
        final String DateFormat="00";
        // Calendar.MONTH is zero-based, hence the +1. DecimalFormat("00") pads a day of 5 to "05"
        // and a month index of 8 to "09".
        FromDate=new DecimalFormat(DateFormat).format(fdate.get(Calendar.DATE)) + "/" + new DecimalFormat(DateFormat).format((fdate.get(Calendar.MONTH)+1)) + "/" +  fdate.get(Calendar.YEAR);
        UptoDate=new DecimalFormat(DateFormat).format(cdate.get(Calendar.DATE)) + "/" + new DecimalFormat(DateFormat).format((cdate.get(Calendar.MONTH)+1)) + "/" +  String.valueOf(cdate.get(Calendar.YEAR));
        txtDuration.setText(FromDate + " - " + UptoDate);
        txtFromDate.setText(FromDate);
        txtUptoDate.setText(UptoDate);

        // The first load shows the summary. Creating the task also sets ListType to -1.
        classSummary classs=new classSummary(getActivity());
        classs.execute();

        // Each tab handler follows the same three steps: show its panel, highlight itself, then
        // start the request for that tab.
        btn_summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_summary.setVisibility(View.VISIBLE);
                ly_list.setVisibility(View.GONE);
                btn_summary.setBackgroundResource(R.drawable.tab_bg);
                btn_generated.setBackgroundResource(R.drawable.tab_bg_hover);
                btn_paid.setBackgroundResource(R.drawable.tab_bg_hover);
                btn_others.setBackgroundResource(R.drawable.tab_bg_hover);
                classSummary task= new classSummary(getActivity());
                task.execute();
            }
        });

        // Generated list, sent as TransType 1.
        btn_generated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_list.setVisibility(View.VISIBLE);
                ly_summary.setVisibility(View.GONE);
                btn_summary.setBackgroundResource(R.drawable.tab_bg_hover);
                btn_generated.setBackgroundResource(R.drawable.tab_bg);
                btn_paid.setBackgroundResource(R.drawable.tab_bg_hover);
                btn_others.setBackgroundResource(R.drawable.tab_bg_hover);
                showAccountDetail(1);
            }
        });

        // Paid list, sent as TransType 2.
        btn_paid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_list.setVisibility(View.VISIBLE);
                ly_summary.setVisibility(View.GONE);
                btn_summary.setBackgroundResource(R.drawable.tab_bg_hover);
                btn_generated.setBackgroundResource(R.drawable.tab_bg_hover);
                btn_paid.setBackgroundResource(R.drawable.tab_bg);
                btn_others.setBackgroundResource(R.drawable.tab_bg_hover);
                showAccountDetail(2);
            }
        });

        // Others list, sent as TransType 0.
        btn_others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_list.setVisibility(View.VISIBLE);
                ly_summary.setVisibility(View.GONE);
                btn_summary.setBackgroundResource(R.drawable.tab_bg_hover);
                btn_generated.setBackgroundResource(R.drawable.tab_bg_hover);
                btn_paid.setBackgroundResource(R.drawable.tab_bg_hover);
                btn_others.setBackgroundResource(R.drawable.tab_bg);
                showAccountDetail(0);
            }
        });

        ly_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogSettings();
            }
        });

        btnCancelSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dSettings.dismiss();
            }
        });

        // Reloads the detail list for the current ListType. On the summary tab that value is -1,
        // so the request carries TransType -1 and the result fills the hidden list, while the
        // totals stay as they were.
        btnUpdateSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields hold text written by the pickers or by showDialogSettings, so they
                // keep the dd/MM/yyyy form that StringToLongDate parses.
                FromDate=txtFromDate.getText().toString();
                UptoDate=txtUptoDate.getText().toString();
                txtDuration.setText(FromDate + " - " + UptoDate);
                classAccountDetail task= new classAccountDetail(getActivity());
                task.execute();
                dSettings.dismiss();
            }
        });

        txtUptoDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker dialog is built on each click. It preselects the date parsed from
                // the field, and the current time of day is kept, which the calendar ignores.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.calendar_main);
                final MaterialCalendarView calendarView = (MaterialCalendarView) dialog.findViewById(R.id.calendarView1);
                calendarView.setDateTextAppearance(android.R.style.TextAppearance_DeviceDefault_Medium);
                Calendar dealtime=Calendar.getInstance();
                dealtime.setTimeInMillis(StringToLongDate(txtUptoDate.getText().toString()));
                calendarView.setSelectedDate(dealtime);

                Button btn_Cancel = (Button) dialog.findViewById(R.id.btn_cancel);
                // This button commits the picked date, whatever its id says. The library's month
                // is treated as zero-based, like Calendar, hence the +1.
                btn_Cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CalendarDay date= calendarView.getSelectedDate();
                        // UptoDate changes as soon as a date is picked, before Update is pressed.
                        // Cancelling the settings dialog afterwards keeps the new value for the
                        // next request, although txtDuration is only refreshed when data loads.
                        UptoDate=new DecimalFormat("00").format(date.getDay()) + "/" + new DecimalFormat("00").format(date.getMonth()+1) + "/" +  String.valueOf(date.getYear());
                        txtUptoDate.setText(UptoDate);
                        dialog.dismiss();
                    }
                });

                // Not cancelable, so the back key and outside touches don't close it. The only way
                // out is the button that writes the date.
                dialog.setCancelable(false);
                dialog.show();
            }
        });

        // Same flow as the Upto picker, but it writes FromDate and txtFromDate.
        txtFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.calendar_main);
                final MaterialCalendarView calendarView = (MaterialCalendarView) dialog.findViewById(R.id.calendarView1);
                calendarView.setDateTextAppearance(android.R.style.TextAppearance_DeviceDefault_Medium);
                Calendar dealtime=Calendar.getInstance();
                dealtime.setTimeInMillis(StringToLongDate(txtFromDate.getText().toString()));
                calendarView.setSelectedDate(dealtime);

                Button btn_Cancel = (Button) dialog.findViewById(R.id.btn_cancel);
                btn_Cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CalendarDay date= calendarView.getSelectedDate();
                        // As with UptoDate, FromDate is replaced immediately, not when Update is
                        // pressed.
                        FromDate=new DecimalFormat("00").format(date.getDay()) + "/" + new DecimalFormat("00").format(date.getMonth()+1) + "/" +  String.valueOf(date.getYear());
                        txtFromDate.setText(FromDate);
                        dialog.dismiss();
                    }
                });

                dialog.setCancelable(false);
                dialog.show();
            }
        });

        return rootView;
    }

    /**
     * ListType must be set before the task starts, because AccountDetail reads it on the
     * background thread to fill TransType.
     */
    public void showAccountDetail(int TransType)
    {
        ListType=TransType;
        classAccountDetail task= new classAccountDetail(getActivity());
        task.execute();
    }

    /**
     * Refills both fields from FromDate and UptoDate each time, so text left in the fields from an
     * earlier opening is replaced.
     */
    public void showDialogSettings()
    {
        txtFromDate.setText(FromDate);
        txtUptoDate.setText(UptoDate);
        dSettings.setTitle("Settings Panel");
        dSettings.show();
    }

    /**
     * Splits on "/" into day, month and year. Parts 7, 9 and a year set DATE 7 and MONTH 8. A
     * non-numeric part throws NumberFormatException, and fewer than three parts throws
     * ArrayIndexOutOfBoundsException. The time of day stays at the current time.
     */
    public long StringToLongDate(String SDate)
    {
        Calendar fdate= Calendar.getInstance();
        String[] tmp=SDate.split("[/]");
        fdate.set(Calendar.DATE,Integer.parseInt(tmp[0]));
        fdate.set(Calendar.MONTH,Integer.parseInt(tmp[1])-1);
        fdate.set(Calendar.YEAR,Integer.parseInt(tmp[2]));
        return  fdate.getTimeInMillis();
    }

    /**
     * The inverse of StringToLongDate. The "00" pattern only sets a minimum of two digits, so a
     * four-digit year is written unchanged.
     */
    public String LongDateToString(long lDate)
    {
        Calendar fdate= Calendar.getInstance();
        fdate.setTimeInMillis(lDate);
        String tmp=new DecimalFormat("00").format(fdate.get(Calendar.DATE)) + "/" + new DecimalFormat("00").format(fdate.get(Calendar.MONTH)+1);
        tmp=tmp + "/" + new DecimalFormat("00").format(fdate.get(Calendar.YEAR));
        return  tmp;
    }

    /**
     * A blocking network call, run from classSummary.doInBackground off the UI thread. Only
     * UserName is sent. The outcome is reported through jsonData, not a return value.
     */
    public void AccountSummary() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME);
        PropertyInfo unamePI = new PropertyInfo();

        //Set Name
        request.addProperty("UserName", UserID);

        //Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // With dotNet set, ksoap2 serializes the request in the form .NET ASMX services expect,
        // with properties qualified by the namespace.
        envelope.dotNet = true;

        //Set output SOAP object
        envelope.setOutputSoapObject(request);

        //Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        try {
            //Invoke web service
            androidHttpTransport.call(SOAP_ACTION, envelope);
            //Get the response
            SoapPrimitive response =(SoapPrimitive) envelope.getResponse();
            // The service returns a JSON array as text inside a primitive. A non-array reply
            // throws, is logged and clears jsonData.
            jsonData = new JSONArray(response.toString());
        } catch (Exception e) {
            // null signals a failed call to onPostExecute, where it leads to the
            // NullPointerException branch and an error alert.
            jsonData = null;
            e.printStackTrace();
        }
    }

    /**
     * Sends UserName, TransType (from ListType) and DateRange ("from - upto"). It is also blocking
     * and runs from classAccountDetail.doInBackground.
     */
    public void AccountDetail() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME2);
        PropertyInfo unamePI = new PropertyInfo();

        //Set Name
        request.addProperty("UserName", UserID);
        // ListType is read here on the background thread. A tab change after execute but before
        // this line would change the value that is sent.
        request.addProperty("TransType", ListType);
        request.addProperty("DateRange", (FromDate + " - " + UptoDate));

        //Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        //Set output SOAP object
        envelope.setOutputSoapObject(request);

        //Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        try {
            //Invoke web service
            androidHttpTransport.call(SOAP_ACTION2, envelope);
            //Get the response
            SoapPrimitive response =(SoapPrimitive) envelope.getResponse();
            // As in AccountSummary, the result replaces the shared jsonData, and a failure clears it.
            jsonData = new JSONArray(response.toString());
        } catch (Exception e) {
            jsonData = null;
            Log.e("Ravi Error",e.getMessage());
        }
    }
    /**
     * Lifecycle: onPreExecute shows a progress dialog, doInBackground calls AccountDetail, and
     * onPostExecute turns jsonData into list rows. The String result is always null and not used.
     */
    private class classAccountDetail extends AsyncTask<String, Void, String> {

        private Context _context;

        ProgressDialog pd ;

        public classAccountDetail(Context context){
            this._context = context;
        }
        @Override
        protected String doInBackground(String... params) {

            AccountDetail();
            return null;
        }
        @Override
        protected void onPreExecute() {
            // Created on the UI thread before the background call. Cancelable means the back key
            // hides the dialog, but the task keeps running.
            pd = new ProgressDialog(_context);
            super.onPreExecute();
            pd.setTitle("Processing");
            pd.setMessage("Please wait...");
            pd.setCancelable(true);
            pd.setIndeterminate(true);
            pd.show();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // If the fragment is no longer attached, it returns before touching views or the
            // context. The progress dialog is not dismissed on this path.
            if (getActivity() == null) return;

            if(pd.isShowing()){
                pd.dismiss();
            }

            // Connectivity is checked after the call has finished. When offline, it shows an alert
            // and keeps the previous adapter.
            ConnectionDetector cd;

            // creating connection detector class instance
            cd = new ConnectionDetector(getActivity());
            // get Internet status
            if(!cd.isConnectingToInternet() ){
                // Internet Connection is not present
                GlobalClass.showAlertDialog2(getActivity(),"No Internet Connection",
                        "You don't have internet connection.", false);
                return;
            }
            try
            {
                txtDuration.setText(FromDate + " - " + UptoDate);
                // A fresh list for each result. The adapter below replaces the old one, so earlier
                // rows are not kept.
                mylist = new ArrayList<HashMap<String,String>>();

                // A null jsonData throws NullPointerException here, which is caught below and shown.
                // Rows added before a JSONException remain in mylist.
                for(int i = 0; i < jsonData.length(); i++)
                {
                    JSONObject oneObject = jsonData.getJSONObject(i);
                    map2 = new HashMap<String,String>();
                    map2.put("transdate",oneObject.getString("stransdate"));
                    // "0.00" always gives two decimals with no grouping, using the default
                    // locale's separator. 1234.5 becomes "1234.50".
                    map2.put("amount",(new DecimalFormat("0.00").format((oneObject.getDouble("amount")))));
                    map2.put("camount",(new DecimalFormat("0.00").format((oneObject.getDouble("camount")))));
                    map2.put("narration",oneObject.getString("narration"));
                    mylist.add(map2);
                }
            }
            catch (JSONException er)
            {
                // A bad or missing field only logs. The rows read before it are still shown by the
                // adapter below.
                Log.e("Ravi Error",er.getMessage());
            } catch (NullPointerException e) {
                Log.e("Null Pointer Exception account_wrapper.java",e.getMessage());
                GlobalClass.showAlertDialog2(getActivity(), "Error", "Error while getting data.", false);
            }

            try {
                // This runs after either catch as well. With a null jsonData, mylist is the empty
                // list made above, so the view is cleared. amount goes to lblcredit and camount to
                // lbldebit.
                adapter=new SimpleAdapter(_context, mylist, R.layout.accountlist,new String[] {"transdate", "amount", "camount", "narration"},
                        new int[] {R.id.transdate, R.id.lblcredit, R.id.lbldebit,R.id.lblnarration});
                listView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same lifecycle as classAccountDetail, but it calls AccountSummary and writes the three
     * totals from the first array element.
     */
    private class classSummary extends AsyncTask<String, Void, String> {

        private Context _context;

        ProgressDialog pd ;

        public classSummary(Context context){
            // Set on the UI thread when the task is created, before execute, so the swipe logic
            // sees the summary position at once.
            ListType=-1;
            this._context = context;
        }
        @Override
        protected String doInBackground(String... params) {

            AccountSummary();
            return null;
        }
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(_context);
            super.onPreExecute();
            pd.setTitle("Processing");
            pd.setMessage("Please wait...");
            pd.setCancelable(true);
            pd.setIndeterminate(true);
            pd.show();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (getActivity() == null) return;

            if(pd.isShowing()){
                pd.dismiss();
            }

            ConnectionDetector cd;

            // creating connection detector class instance
            cd = new ConnectionDetector(getActivity());
            // get Internet status
            if(!cd.isConnectingToInternet() ){
                // Internet Connection is not present
                GlobalClass.showAlertDialog2(getActivity(),"No Internet Connection",
                        "You don't have internet connection.", false);
                return;
            }

            try
            {
                // Only the first element is read. An empty array leaves the totals from the
                // previous load on screen.
                if(jsonData.length()>0) {

                    JSONObject oneObject = jsonData.getJSONObject(0);
                    // Keys are case-sensitive: Generated, Paid and lowercase balance. A missing
                    // key throws JSONException, so totals written before it stay updated and later
                    // ones keep their old text.
                    txtGenerated.setText(new DecimalFormat("0.00").format((oneObject.getDouble("Generated"))));
                    txtPaid.setText(new DecimalFormat("0.00").format((oneObject.getDouble("Paid"))));
                    txtBalance.setText(new DecimalFormat("0.00").format((oneObject.getDouble("balance"))));

                }
            }
            catch (JSONException er)
            {
                Log.e("Ravi Error",er.getMessage());
            } catch (NullPointerException e) {
                // Reached when jsonData is null after a failed call. It logs and shows an error
                // alert, and the totals keep their previous values.
                Log.e("Ravi Error Null Point Exception Account_Wrapper2",e.getMessage());
                GlobalClass.showAlertDialog2(getActivity(), "Error", "Error while getting data.", false);
            }
        }
    }
}

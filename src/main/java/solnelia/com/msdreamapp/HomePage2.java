/*
 * Hosts the member area: a full-screen side drawer whose entries each swap a fragment into the
 * content frame, plus its own back-navigation history kept in the fragments list. Each drawer
 * handler checks connectivity, pushes its screen's instance onto that list unless it is already on
 * top, shows a fresh instance built by newInstance(UserID) and closes the drawer. onBackPressed,
 * CancelPayment and replaceFragments pop or swap the top entry and show whatever is then on top.
 * When online, onCreate starts getPfInfo, which runs the blocking SOAP call getUserName off the UI
 * thread and fills the drawer's name labels from the static jsonData. Logging out, from the
 * sign-out button, the drawer entry or back with the drawer open, goes through a confirmation
 * dialog that ends the process.
 */
package solnelia.com.msdreamapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HomePage2 extends Activity {

    /**
     * Request code handed to requestPermissions; the system returns it with the user's answer so
     * that answer can be matched to this request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together, though verifyStoragePermissions decides
     * whether to ask by checking only the write permission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private DrawerLayout mDrawerLayout;
    private ImageView menu;
    /**
     * The drawer's content panel; isDrawerOpen, openDrawer and closeDrawer all take it to name the
     * drawer they act on.
     */
    private LinearLayout mDrawerList;
    private LinearLayout ly_changepassword;
    private LinearLayout ly_pin;
    private LinearLayout ly_recharge, ly_rechargehistory;
    private LinearLayout ly_downline;
    private LinearLayout ly_pintransfer;
    private LinearLayout ly_purchasepin;
    private LinearLayout ly_binarypayout;
    private LinearLayout ly_salarypayout;
    private LinearLayout ly_payoutSummary;
    private LinearLayout ly_account;
    private LinearLayout ly_updateaccounthistory;
    private LinearLayout ly_imps_payment, ly_imps_payment_history;

    private ImageView sign_out;
    private TreeView treeview;
    private LinearLayout acctsummary, tv_treeview, ly_uploadimage;
    private LinearLayout ly_logout;
    private changepassword ChangePassword;
    private Downline downline;

    private ProfilePhoto UpdateAccount;
    private updateaccounthistory UpdateAccountHistory;
    private pins Pins;
    private transferpins_wrapper transferpin;
    private recharge Recharge;
    private IMPSPayment ImpsPayment;
    private rechargehistory RechargeHistory;
    private purchasepin PurchasePin;
    private binarypayout BinaryPayout;
    private salaryhistory SalaryHistory;
    private frmBusinessSummary payoutSummary;
    private impspaymenthistory ImpsPaymentHistory;
    private account_wrapper AccountWrapper;
    private ProfilePhoto profilePhoto;
    private DashBoard dashboard;
    private DashBoard dashboard2;
    private TextView lblUserName;
    private TextView lblName;
    private static String UserID;

    /**
     * Written by getUserName on the AsyncTask worker thread and read in onPostExecute on the UI
     * thread. AsyncTask orders those two steps, so the reader sees the finished value. Null means
     * the last fetch failed.
     */
    private static JSONArray jsonData;
    /**
     * Navigation history for this activity, kept apart from the FragmentManager back stack. Index
     * 0 is the root dashboard and the last element is the screen the user is on. Drawer handlers
     * and LoadPaymentFragment push, back and CancelPayment pop, and replaceFragments swaps the
     * top.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Latest payment screen created by LoadPaymentFragment; the same object is pushed onto
     * fragments and shown.
     */
    private paymentview PaymentView;

    private String[] mPlanetTitles;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;

    /**
     * SOAP_ACTION equals NAMESPACE followed by METHOD_SPNAME, the form a .NET web service expects
     * in the SOAPAction header, so the three values have to change together.
     */
    private final String NAMESPACE = "http://tempuri.org/";
    private final String URL = "https://api3.members-portal.example/membersapi.asmx?WSDL";
    private final String SOAP_ACTION = "http://tempuri.org/GetPersonalInfoByID";
    private final String METHOD_SPNAME = "GetPersonalInfoByID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies this activity's own slide animations to the transition that brought it on
        // screen.
        overridePendingTransition(R.anim.view_to_left, R.anim.view_to_right);
        setContentView(R.layout.homepage2);

        // Runtime permissions start at API 23, and checkSelfPermission and requestPermissions on
        // Activity don't exist below it, so older devices skip the call. The request is
        // asynchronous, and onCreate carries on without waiting for the answer.
        if (android.os.Build.VERSION.SDK_INT > 22)
            verifyStoragePermissions(HomePage2.this);

        mPlanetTitles = getResources().getStringArray(R.array.planets_array);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (LinearLayout) findViewById(R.id.left_drawer);
        menu = (ImageView) findViewById(R.id.menu);
        sign_out = (ImageView) findViewById(R.id.btn_signout);

        acctsummary = (LinearLayout) findViewById(R.id.ly_accnt_summery);
        tv_treeview = (LinearLayout) findViewById(R.id.ly_tree_view);
        ly_uploadimage = (LinearLayout) findViewById(R.id.ly_uploadimage);
        ly_changepassword = (LinearLayout) findViewById(R.id.ly_drw_btn_change_pass);
        ly_pin = (LinearLayout) findViewById(R.id.ly_drw_pins);
        ly_downline = (LinearLayout) findViewById(R.id.ly_downline);
        ly_pintransfer = (LinearLayout) findViewById(R.id.ly_drw_pintransfer);
        ly_purchasepin = (LinearLayout) findViewById(R.id.ly_drw_purchasepin);
        ly_binarypayout = (LinearLayout) findViewById(R.id.ly_drw_binarypayout);
        ly_payoutSummary = (LinearLayout) findViewById(R.id.ly_drw_payoutSummary);
        ly_account = (LinearLayout) findViewById(R.id.ly_drw_account);
        ly_recharge = (LinearLayout) findViewById(R.id.ly_drw_recharge);
        ly_rechargehistory = (LinearLayout) findViewById(R.id.ly_drw_rechargehistory);
        ly_logout = (LinearLayout) findViewById(R.id.ly_drw_logout);
        ly_updateaccounthistory = (LinearLayout) findViewById(R.id.ly_updateaccounthistory);
        ly_imps_payment = (LinearLayout) findViewById(R.id.ly_drw_imps_payment);
        ly_imps_payment_history = (LinearLayout) findViewById(R.id.ly_drw_imps_payment_history);
        ly_salarypayout = (LinearLayout) findViewById(R.id.ly_drw_salary_history);

        // drawer fills the whole screen and slides in from the left
        android.support.v4.widget.DrawerLayout.LayoutParams drawerParams = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT);
        mDrawerLayout.updateViewLayout(mDrawerList, drawerParams);


        // Back released while the drawer is open asks to log out instead of closing the drawer.
        // Matching only ACTION_UP keeps one press from opening the dialog twice, once on key-down
        // and once on key-up. Returning false leaves every other key to normal handling.
        mDrawerLayout.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && mDrawerLayout.isDrawerOpen(mDrawerList)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    Exit_App();
                    return true;
                }
                return false;
            }
        });


        // UserID is static and shared by all instances of this activity. Each onCreate overwrites
        // it from the application object, or after process death, when that object no longer holds
        // it, from the saved state; every newInstance call passes it to the fragments.
        UserID = savedInstanceState != null ? savedInstanceState.getString("UserID") : ((GlobalClass) getApplicationContext()).GetUserID();

        // Back to the root shows this entry itself, also when no dashboard has been shown yet (an
        // offline start), so newInstance sets the dashboard's user for it.
        dashboard = DashBoard.newInstance(UserID);
        // These screens are created once per activity instance. They then serve as the identity
        // markers that the drawer handlers compare against the top of the list.
        treeview = new TreeView();
        UpdateAccount = new ProfilePhoto();
        ChangePassword = new changepassword();
        downline = new Downline();
        Pins = new pins();
        transferpin = new transferpins_wrapper();
        Recharge = new recharge();
        RechargeHistory = new rechargehistory();
        BinaryPayout = new binarypayout();
        AccountWrapper = new account_wrapper();
        UpdateAccountHistory = new updateaccounthistory();
        PurchasePin = new purchasepin();
        ImpsPayment = new IMPSPayment();
        ImpsPaymentHistory = new impspaymenthistory();
        SalaryHistory = new salaryhistory();
        profilePhoto = new ProfilePhoto();

        payoutSummary = new frmBusinessSummary();


        // Each drawer entry below follows the same steps as this one. Offline, it shows the alert
        // and changes neither the list nor the screen.
        acctsummary.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    GlobalClass.showAlertDialog2(HomePage2.this, "No Internet Connection", "You don't have internet connection.", false);
                    return;
                }
                // Comparing by identity against the top entry keeps repeated taps from stacking
                // copies. Tapping this entry twice from [dashboard, Pins] gives [dashboard, Pins,
                // dashboard] rather than two dashboards on top, so a single back press leaves it.
                if (fragments.get(fragments.size() - 1) != dashboard) {
                    fragments.add(dashboard);
                }

                FragmentManager frgmnManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = frgmnManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                // The list keeps the field instance, while the screen shows a new one built with
                // the current UserID. A later back press shows the field instance itself, not this
                // one.
                fragmentTransaction.replace(R.id.content_frame, dashboard.newInstance(UserID), "dashboard");
                // onBackPressed is overridden without calling super, so back does not pop this
                // FragmentManager back-stack entry; the fragments list alone drives back
                // navigation.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                // The drawer covers the whole screen, so it has to be closed before the new
                // content can be seen.
                mDrawerLayout.closeDrawer(mDrawerList);

            }
        });

        // Shows profilePhoto, a ProfilePhoto instance of its own; the duplicate check compares
        // against this field, not against UpdateAccount.
        ly_uploadimage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    GlobalClass.showAlertDialog2(HomePage2.this, "No Internet Connection", "You don't have internet connection.", false);
                    return;
                }
                if (fragments.get(fragments.size() - 1) != profilePhoto) {
                    fragments.add(profilePhoto);
                }

                FragmentManager frgmnManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = frgmnManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                fragmentTransaction.replace(R.id.content_frame, profilePhoto.newInstance(UserID), "updateaccount");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });

        ly_imps_payment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    GlobalClass.showAlertDialog2(HomePage2.this, "No Internet Connection", "You don't have internet connection.", false);
                    return;
                }
                if (fragments.get(fragments.size() - 1) != ImpsPayment) {
                    fragments.add(ImpsPayment);
                }
                FragmentManager frgmnManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = frgmnManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                fragmentTransaction.replace(R.id.content_frame, ImpsPayment.newInstance(UserID), "impspayment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                mDrawerLayout.closeDrawer(mDrawerList);

            }
        });

        ly_imps_payment_history.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    GlobalClass.showAlertDialog2(HomePage2.this, "No Internet Connection", "You don't have internet connection.", false);
                    return;
                }
                if (fragments.get(fragments.size() - 1) != ImpsPaymentHistory) {
                    fragments.add(ImpsPaymentHistory);
                }
                FragmentManager frgmnManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = frgmnManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                fragmentTransaction.replace(R.id.content_frame, ImpsPaymentHistory.newInstance(UserID), "impspayment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });

        ly_updateaccounthistory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    GlobalClass.showAlertDialog2(HomePage2.this, "No Internet Connection", "You don't have internet connection.", false);
                    return;
                }

                if (fragments.get(fragments.size() - 1) != UpdateAccountHistory) {
                    fragments.add(UpdateAccountHistory);
                }

                FragmentManager frgmnManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = frgmnManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                fragmentTransaction.replace(R.id.content_frame, UpdateAccountHistory.newInstance(UserID), "updateaccounthistory");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                mDrawerLayout.closeDrawer(mDrawerList);

            }
        });

        tv_treeview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    GlobalClass.showAlertDialog2(HomePage2.this, "No Internet Connection", "You don't have internet connection.", false);
                    return;
                }
                if (fragments.get(fragments.size() - 1) != treeview) {
                    fragments.add(treeview);
                }

                FragmentManager frgmnManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = frgmnManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                fragmentTransaction.replace(R.id.content_frame, treeview.newInstance(UserID), "treeview");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });

        ly_changepassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    GlobalClass.showAlertDialog2(HomePage2.this, "No Internet Connection", "You don't have internet connection.", false);
                    return;
                }
                if (fragments.get(fragments.size() - 1) != ChangePassword) {
                    fragments.add(ChangePassword);
                }

                FragmentManager frgmnManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = frgmnManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                fragmentTransaction.replace(R.id.content_frame, ChangePassword.newInstance(UserID), "changepassword");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                mDrawerLayout.closeDrawer(mDrawerList);

            }
        });


        ly_downline.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    GlobalClass.showAlertDialog2(HomePage2.this, "No Internet Connection", "You don't have internet connection.", false);
                    return;
                }
                if (fragments.get(fragments.size() - 1) != downline) {
                    fragments.add(downline);
                }

                FragmentManager frgmnManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = frgmnManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                fragmentTransaction.replace(R.id.content_frame, downline.newInstance(UserID), "dowline");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });

        ly_pin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    GlobalClass.showAlertDialog2(HomePage2.this, "No Internet Connection", "You don't have internet connection.", false);
                    return;
                }
                if (fragments.get(fragments.size() - 1) != Pins) {
                    fragments.add(Pins);
                }

                FragmentManager frgmnManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = frgmnManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                fragmentTransaction.replace(R.id.content_frame, Pins.newInstance(UserID), "pins");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });

        ly_pintransfer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    GlobalClass.showAlertDialog2(HomePage2.this, "No Internet Connection", "You don't have internet connection.", false);
                    return;
                }
                if (fragments.get(fragments.size() - 1) != transferpin) {
                    fragments.add(transferpin);
                }

                FragmentManager frgmnManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = frgmnManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                fragmentTransaction.replace(R.id.content_frame, transferpin.newInstance(UserID), "pintransfer");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });

        ly_purchasepin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    GlobalClass.showAlertDialog2(HomePage2.this, "No Internet Connection", "You don't have internet connection.", false);
                    return;
                }

                if (fragments.get(fragments.size() - 1) != PurchasePin) {
                    fragments.add(PurchasePin);
                }

                FragmentManager frgmnManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = frgmnManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                fragmentTransaction.replace(R.id.content_frame, PurchasePin.newInstance(UserID), "purchasepin");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                mDrawerLayout.closeDrawer(mDrawerList);

            }
        });

        ly_recharge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    GlobalClass.showAlertDialog2(HomePage2.this, "No Internet Connection", "You don't have internet connection.", false);
                    return;
                }
                if (fragments.get(fragments.size() - 1) != Recharge) {
                    fragments.add(Recharge);
                }

                FragmentManager frgmnManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = frgmnManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                fragmentTransaction.replace(R.id.content_frame, Recharge.newInstance(UserID), "recharge");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                mDrawerLayout.closeDrawer(mDrawerList);

            }
        });

        ly_rechargehistory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    GlobalClass.showAlertDialog2(HomePage2.this, "No Internet Connection", "You don't have internet connection.", false);
                    return;
                }

                if (fragments.get(fragments.size() - 1) != RechargeHistory) {
                    fragments.add(RechargeHistory);
                }

                FragmentManager frgmnManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = frgmnManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                fragmentTransaction.replace(R.id.content_frame, RechargeHistory.newInstance(UserID), "rechargehistory");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });

        ly_account.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    GlobalClass.showAlertDialog2(HomePage2.this, "No Internet Connection", "You don't have internet connection.", false);
                    return;
                }

                if (fragments.get(fragments.size() - 1) != AccountWrapper) {
                    fragments.add(AccountWrapper);
                }

                FragmentManager frgmnManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = frgmnManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                fragmentTransaction.replace(R.id.content_frame, AccountWrapper.newInstance(UserID), "account");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });

        ly_binarypayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    GlobalClass.showAlertDialog2(HomePage2.this, "No Internet Connection", "You don't have internet connection.", false);
                    return;
                }

                if (fragments.get(fragments.size() - 1) != BinaryPayout) {
                    fragments.add(BinaryPayout);
                }

                FragmentManager frgmnManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = frgmnManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                fragmentTransaction.replace(R.id.content_frame, BinaryPayout.newInstance(UserID), "binarypayout");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });

        ly_payoutSummary.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    GlobalClass.showAlertDialog2(HomePage2.this, "No Internet Connection", "You don't have internet connection.", false);
                    return;
                }

                if (fragments.get(fragments.size() - 1) != payoutSummary) {
                    fragments.add(payoutSummary);
                }
                FragmentManager frgmnManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = frgmnManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                fragmentTransaction.replace(R.id.content_frame, payoutSummary.newInstance(UserID), "payoutsummary");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });

        ly_salarypayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    GlobalClass.showAlertDialog2(HomePage2.this, "No Internet Connection", "You don't have internet connection.", false);
                    return;
                }

                if (fragments.get(fragments.size() - 1) != SalaryHistory) {
                    fragments.add(SalaryHistory);
                }
                FragmentManager frgmnManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = frgmnManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                fragmentTransaction.replace(R.id.content_frame, SalaryHistory.newInstance(UserID), "salaryhistory");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });

        // Even opening or closing the drawer needs a connection. Offline, the tap only shows the
        // alert and leaves the drawer as it was.
        menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    GlobalClass.showAlertDialog2(HomePage2.this, "No Internet Connection", "You don't have internet connection.", false);
                    return;
                }

                if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                } else {
                    mDrawerLayout.openDrawer(mDrawerList);
                }
            }
        });

        // Created before the connectivity check below, so the navigation list exists even when the
        // activity starts offline. Every handler reads its last element, so they rely on this
        // list holding at least one entry.
        fragments = new ArrayList<Fragment>();
        fragments.add(dashboard);

        // Offline, onCreate stops here. The sign-out and logout entries get no listener, the name
        // labels are not looked up, no profile fetch starts and the dashboard is not put on
        // screen. The drawer entries wired above still work once a connection returns.
        if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
            GlobalClass.showAlertDialog2(this, "No Internet Connection", "You don't have internet connection.", false);
            return;
        }

        sign_out.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Exit_App();
            }
        });

        ly_logout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Exit_App();
            }
        });

        // Looked up before getPfInfo starts, because its onPostExecute writes into these two
        // labels.
        lblName = (TextView) findViewById(R.id.tv_Name);
        lblUserName = (TextView) findViewById(R.id.tv_UserName);

        // Runs getUserName on a worker thread; the results reach the UI only through jsonData and
        // onPostExecute.
        new getPfInfo(HomePage2.this).execute();

        // Shows the first screen. The list is left unchanged because dashboard already sits at
        // index 0 as the root.
        FragmentManager frgmnManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = frgmnManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
        fragmentTransaction.replace(R.id.content_frame, dashboard.newInstance(UserID), "dashboard");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Pairs with the savedInstanceState branch in onCreate; the key "UserID" must be the same on
     * both sides.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("UserID", UserID);
    }

    /**
     * Only write access is checked. When it is missing, both permissions in PERMISSIONS_STORAGE
     * are requested in one system dialog. The method returns at once, and the answer arrives later
     * tagged with REQUEST_EXTERNAL_STORAGE.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            activity.requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Forwards the position of a tapped list item to selectItem.
     */
    private class DrawerItemClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(@SuppressWarnings("rawtypes") AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Swaps fragments in the main content view
     */

    private void selectItem(int position) {
        DashBoard frgObj = new DashBoard();
        fragments.add(frgObj);

        FragmentManager frgmnManager = this.getFragmentManager();

        // Positions 0, 1 and 2 show the dashboard, the tree view and the profile photo. These
        // commits are not added to the FragmentManager back stack. Any other position shows
        // nothing new, and the drawer is still closed below.
        switch (position) {
            case 0:
                DashBoard frgDashBoard = new DashBoard();
                if (fragments.get(fragments.size() - 1) == frgDashBoard) {
                    fragments.add(frgDashBoard);
                }
                frgmnManager.beginTransaction()
                        .replace(R.id.content_frame,
                                frgDashBoard.newInstance(UserID)).commit();
                break;

            case 1:
                TreeView frgTreeView = new TreeView();
                if (fragments.get(fragments.size() - 1) == frgTreeView) {
                    fragments.add(frgTreeView);
                }
                frgmnManager.beginTransaction()
                        .replace(R.id.content_frame,
                                frgTreeView.newInstance(UserID)).commit();
                break;

            case 2:
                ProfilePhoto frgUpdateAccount = new ProfilePhoto();
                if (fragments.get(fragments.size() - 1) == frgUpdateAccount) {
                    fragments.add(frgUpdateAccount);
                }
                frgmnManager.beginTransaction()
                        .replace(R.id.content_frame,
                                frgUpdateAccount.newInstance(UserID),
                                "updateaccount").commit();
                break;
        }

        // close the drawer
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Stores the title in mTitle and forwards it to the action bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    /**
     * super.onKeyDown starts tracking the back key, so the matching key-up still reaches
     * onBackPressed. The method then reports back as consumed and every other key as unhandled,
     * whatever super returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handled = true;
        }
        return handled;
    }

    /**
     * At the root, back never leaves the activity: it opens the drawer, or does nothing when the
     * drawer is already open.
     */
    @Override
    public void onBackPressed() {
        if (fragments.size() == 1) {
            if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
                mDrawerLayout.openDrawer(mDrawerList);
            }
        } else {
            Fragment nextFrag;

            // A payment in progress is left only after the user confirms in CancelPayment, which
            // pops the entry itself.
            if (fragments.get(fragments.size() - 1) instanceof paymentview) {
                CancelPayment();
            } else {
                if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    GlobalClass.showAlertDialog2(this, "No Internet Connection", "You don't have internet connection.", false);
                    return;
                }

                // Example: [dashboard, Pins, Recharge] becomes [dashboard, Pins], and the stored
                // Pins instance is shown again. Offline, the return above leaves both the list and
                // the screen unchanged.
                fragments.remove(fragments.size() - 1);
                nextFrag = fragments.get(fragments.size() - 1);

                FragmentManager frgmnManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = frgmnManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                fragmentTransaction.replace(R.id.content_frame, nextFrag, nextFrag.getTag());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Replaces the current screen by code: 1 dashboard, 2 pins, 3 recharge history, 4 transfer
     * history, each built for UserID. Unlike the drawer handlers, this puts into the list the same
     * instance it shows.
     */
    public void replaceFragments(int intent) {

        Fragment fragment = null;

        try {

            switch (intent) {
                case 1:
                    fragment = DashBoard.newInstance(UserID);
                    break;

                case 2:
                    fragment = pins.newInstance(UserID);
                    break;

                case 3:
                    fragment = rechargehistory.newInstance(UserID);
                    break;

                case 4:
                    fragment = transferhistory.newInstance(UserID);
                    break;

                // Any code other than 1 to 4 leaves fragment null. fragment.getTag() then throws,
                // and the catch below only prints the trace; the entry removed below is not
                // restored.
                default:
                    fragment = null;
                    break;
            }


            if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                GlobalClass.showAlertDialog2(this, "No Internet Connection", "You don't have internet connection.", false);
                return;
            }

            // The current top entry is dropped only once the replacement can be shown. The new
            // screen takes its place rather than stacking on top, so back returns to the screen
            // beneath it.
            fragments.remove(fragments.size() - 1);
            // Example: from [dashboard, paymentview], code 3 gives [dashboard, rechargehistory],
            // and back then shows the dashboard.
            fragments.add(fragment);
            FragmentManager frgmnManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = frgmnManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
            fragmentTransaction.replace(R.id.content_frame, fragment, fragment.getTag());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pushes a payment screen for PaymentID on top of the current one. There is no duplicate
     * check, so each call adds an entry. While that screen is on top, back goes through
     * CancelPayment instead of popping directly.
     */
    public void LoadPaymentFragment(String PaymentID) {
        try {

            if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                GlobalClass.showAlertDialog2(this, "No Internet Connection", "You don't have internet connection.", false);
                return;
            }
            // PaymentView keeps only the latest payment screen; earlier ones stay reachable only
            // through the list.
            PaymentView = paymentview.newInstance(PaymentID);

            fragments.add(PaymentView);
            FragmentManager frgmnManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = frgmnManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
            fragmentTransaction.replace(R.id.content_frame, PaymentView, "paymentview");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before logging out; a new dialog is built on each call.
     */
    public void Exit_App() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomePage2.this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("Logout");
        builder.setMessage("Are you sure you want to logout?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Yes sets the user ID to an empty string on a newly created GlobalClass object.
                // It then finishes any activity this one started with request code 4 and ends the
                // whole process with System.exit(0), so nothing after it runs.
                GlobalClass newGlobalClass = new GlobalClass();
                newGlobalClass.SetUserID("");
                finishActivity(4);
                System.exit(0);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // No also closes the drawer, since the dialog may have been opened from the
                // drawer's logout entry or by back with the drawer open.
                mDrawerLayout.closeDrawer(mDrawerList);
                dialog.dismiss();
            }
        });
        // Create the alert dialog using alert dialog builder
        AlertDialog alert = builder.create();

        // Finally, display the alert dialog
        alert.show();
    }

    /**
     * Called by onBackPressed only when the top entry is a payment view and the list holds at
     * least two entries, so the pop in Yes always leaves a screen to show.
     */
    public void CancelPayment() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomePage2.this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("Cancel Transaction");
        builder.setMessage("Are you sure you want cancel transaction?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Offline, Yes only shows the alert; the payment entry stays on top and stays on
                // screen.
                if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    GlobalClass.showAlertDialog2(HomePage2.this, "No Internet Connection", "You don't have internet connection.", false);
                    return;
                }

                fragments.remove(fragments.size() - 1);
                Fragment nextFrag = fragments.get(fragments.size() - 1);

                FragmentManager frgmnManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = frgmnManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                fragmentTransaction.replace(R.id.content_frame, nextFrag, nextFrag.getTag());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        // No needs no action, because an AlertDialog button closes the dialog by itself and the
        // payment screen stays as it is.
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        // Create the alert dialog using alert dialog builder
        AlertDialog alert = builder.create();

        // Finally, display the alert dialog
        alert.show();
    }

    /**
     * Blocking network call that must run off the UI thread, as it does from getPfInfo. On any
     * failure it prints the trace and clears jsonData, so no earlier reply is shown.
     */
    public void getUserName() {
        // The request carries one parameter, the current UserID, sent under the name "UserName".
        SoapObject xchange = new SoapObject(NAMESPACE, METHOD_SPNAME);
        PropertyInfo pi = new PropertyInfo();
        xchange.addProperty("UserName", UserID); // pass param with String

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet = true makes ksoap2 encode the request the way a .NET ASMX service expects,
        // including the namespace on its parameters.
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(xchange);
        // The transport posts the envelope over HTTP and blocks until the reply arrives or the
        // connection fails; failures surface as exceptions caught below.
        HttpTransportSE transport = new HttpTransportSE(URL);
        try {
            transport.call(SOAP_ACTION, soapEnvelope);

            // The reply is expected as a single string holding a JSON array. Any other response
            // type fails this cast and lands in the catch below, as does a string that isn't valid
            // JSON.
            SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();

            jsonData = new JSONArray(response.toString());

        } catch (Exception e) {
            jsonData = null;
            e.printStackTrace();
        }

    }

    /**
     * Shows a one-button dialog whose icon is a tick when status is true and a cross when it is
     * false. Pressing OK finishes this activity. status is unboxed, so a null Boolean throws here.
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(
                context).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting alert dialog icon
        alertDialog.setIcon((status) ? R.drawable.ic_done_blue_24dp : R.drawable.ic_clear_red_24dp);

        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                HomePage2.this.finish();

            }
        });

        // Showing Alert Message
        alertDialog.show();
    }


    /**
     * Wraps getUserName in an AsyncTask so the SOAP call stays off the UI thread, with a progress
     * dialog shown from start to finish. The String result is always null; the data travels
     * through jsonData instead.
     */
    private class getPfInfo extends AsyncTask<String, Void, String> {
        private Context _context;
        ProgressDialog pd;

        public getPfInfo(Context context) {
            this._context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the activity passed in, since a dialog needs a context that owns a window.
            pd = new ProgressDialog(_context);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            getUserName();
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject jsonres;
            try {
                // Each array element overwrites both labels and the stored values, so with several
                // elements the last one wins. An empty array changes nothing and shows no error.
                for (int i = 0; i < jsonData.length(); i++) {
                    jsonres = jsonData.getJSONObject(i);
                    // lblUserName shows the ID that was sent, not a value from the reply.
                    lblUserName.setText(UserID);
                    lblName.setText(jsonres.getString("Applicant Name").toUpperCase());

                    // Copies the "Applicant Name" and "DOJ" values into the application object. A
                    // missing key throws JSONException, which is only printed, and earlier writes
                    // stay in place.
                    GlobalClass newGlobalClass = (GlobalClass) getApplicationContext();
                    newGlobalClass.SetUserName(jsonres.getString("Applicant Name"));
                    newGlobalClass.SetUserDOJ(jsonres.getString("DOJ"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException exception) {
                GlobalClass.showAlertDialog2(HomePage2.this, "Error", "Error while getting data.", false);
            } catch (Exception exception) {
                GlobalClass.showAlertDialog2(HomePage2.this, "Error", "Error while getting data.", false);
            }

            // Reached after every caught exception as well, so the progress dialog is closed in
            // each of those cases.
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

}

/*
 * Holds the web addresses the app calls, as public static strings in three groups: loan-offer
 * service methods, plain web pages, and service methods built from Server_Name and path. The
 * fields are not final, so any class can reassign them. The values that end in a question mark
 * expect the caller to append a query string.
 */
package solnelia.com.msdreamapp.util;

public class URL {
    /**
     * Unlike the other service methods, this one has no trailing question mark, so a caller adds
     * the separator itself if it sends parameters.
     */
    public static String GetLoanRate = "https://203.0.113.10/INSTAHOMELOAN/Service.asmx/GetLoanRate";
    public static String ELIGIBILITY_STEP1 = "https://203.0.113.10/INSTAHOMELOAN/Service.asmx/GetEligibility?";
    public static String UpdateSelectedOffer = "https://203.0.113.10/INSTAHOMELOAN/Service.asmx/UpdateSelectedOffer?";
    /**
     * Same host as the entries around it but a different service folder; moving hosts means
     * editing each of these five literals by hand.
     */
    public static String GET_LOAN_ELIGIBILITY_JSON = "https://203.0.113.10/INSTAHL_DMZ_WS/Service.asmx/GET_LOAN_ELIGIBILITY_JSON?";
    public static String UpdateApplicant = "https://203.0.113.10/INSTAHOMELOAN/Service.asmx/UpdateApplicant?";
    /**
     * These four point to web pages rather than .asmx methods and have no trailing question mark.
     */
    public static String PRODUCTSERACH = "http://m.property.example/";
    public static String PrivacyPolicy = "http://m.homeloans.example/mobile/groupcompanies.aspx";
    public static String FAQ = "http://m.homeloans.example/mobile/faqs.aspx";
    public static String Disclamer = "http://m.homeloans.example/mobile/thank_you.aspx";
    public static String UserAgreement = "http://m.homeloans.example/mobile/deposits.aspx";

	/**
	 * Must end with a slash, because each derived field joins it directly to path. For example,
	 * Server_Name, then path, then service.asmx/CHECK_LOGIN_USER? gives the Login address with one
	 * slash at each join.
	 */
	public static String Server_Name = "https://online.homeloans.example/";

	/**
	 * Must end with a slash and must not start with one, for the same joins.
	 */
	public static String path = "inetmobilews/";


    /**
     * Static initializers run in text order, so Server_Name and path are already set here.
     * Reassigning either one later at run time leaves every derived field unchanged, because these
     * strings were built once.
     */
    public static String chksystem = Server_Name+path+"service.asmx/ChkSystem?";
    public static String Add_Download_User = Server_Name+path+"service.asmx/Add_Download_User?";
    public static String Login = Server_Name+path+"service.asmx/CHECK_LOGIN_USER?";
    public static String GetAccoun_noByID = Server_Name+path+"service.asmx/GET_AccountNo?";
    public static String GetAccoun_noByFile = Server_Name+path+"service.asmx/GET_ACCOUNT_NO?";
    public static String Account_Summery = Server_Name+path+"service.asmx/GET_AC_SUMMARY?";
    public static String Message_accnt_summary = Server_Name+path+"service.asmx/MsgForUser?";
    public static String GET_LOAN_DETS = Server_Name+path+"service.asmx/GET_LOAN_DETS?";
    public static String Provisional_Interest = Server_Name+path+"service.asmx/GET_Provisional_Interest?";
    public static String Interest_Rate_Change = Server_Name+path+"service.asmx/GET_Interest_Rate_Revisions?";
    public static String ForgotPass_SU = Server_Name+path+"service.asmx/FORGOT_PASSWORD?";
    public static String FORGOT_PASSWORD_MU = Server_Name+path+"service.asmx/FORGOT_PASSWORD_AccNo?";
    public static String Get_Disbrusement_details = Server_Name+path+"service.asmx/GET_DISB_DETS?";
    public static String GET_AC_ALL_INFO_DETAILS = Server_Name+path+"service.asmx/GET_AC_DETAILS?";
    public static String GET_EMI_TRANS = Server_Name+path+"service.asmx/GET_EMI_TRANS?";
    public static String GET_Pre_EMI_TRANS = Server_Name+path+"service.asmx/GET_PMI_TRANS?";
    public static String GET_transactions_TRANS = Server_Name+path+"service.asmx/Get_Transactions_AllGrid?";
    public static String GET_summary_TRANS = Server_Name+path+"service.asmx/Get_Transactions_All?";
    public static String CHANGE_PASSWORD = Server_Name+path+"service.asmx/CHANGE_PASSWORD?";
    /**
     * Splitting the expression across lines does not change the value; the pieces join exactly as
     * they would on one line.
     */
    public static String ACCOUNT_STATEMENT_current_yr = Server_Name + path
            + "service.asmx/Generate_Account_Cert_Current?";
    public static String ACCOUNT_STATEMENT_previous_yr = Server_Name + path
            + "service.asmx/Generate_Account_Cert_Prev?";
    /**
     * Builds the same string as Generate_IT_Cert below, so both names reach the same service
     * method.
     */
    public static String INCOME_TAX_CERTFICATE = Server_Name + path
            + "service.asmx/Generate_IT_Cert?";
    public static String FORM_MAND_DEBIT = Server_Name + path+ "service.asmx/Generate_DCS_Mandate?";
    public static String New_Loan_Request = Server_Name + path+ "service.asmx/New_Loan_Request?";
    public static String Get_CloseOrActiveCase = Server_Name + path+ "service.asmx/Get_CloseOrActiveCase?";
    public static String Online_Query_Request = Server_Name + path+ "service.asmx/Online_Query_Request?";
    public static String Register1 = Server_Name + path+ "service.asmx/REGISTERUSER?";
    public static String REGISTERUSER2 = Server_Name + path+ "service.asmx/REGISTERUSER2?";
    public static String GET_PaymentHistory = Server_Name + path+ "service.asmx/GET_PaymentHistory?";
    public static String Add_Feedback = Server_Name + path+ "service.asmx/Add_Feedback?";
    public static String GET_CONTACT_INFO = Server_Name + path+ "service.asmx/GET_CONTACT_INFO?";
    public static String UPDATE_CONTACT_INFO = Server_Name + path+ "service.asmx/UPDATE_CONTACT_INFO?";
    public static String Get_Subject = Server_Name + path+ "service.asmx/Get_Subject?";
    public static String Get_Feedback_History = Server_Name + path+ "service.asmx/Get_Questions_History?";
    public static String GET_LOAN_DETAILS = Server_Name + path+ "service.asmx/GET_LOAN_DETAILS?";
    public static String GET_DISB_DETAILS = Server_Name + path+ "service.asmx/GET_DISB_DETAILS?";
    public static String GET_DET_CONV_N_POPULATE = Server_Name + path+ "service.asmx/GET_DET_CONV_N_POPULATE?";
    public static String Get_New_EMI_TERM = Server_Name + path+ "service.asmx/Get_New_EMI_TERM?";
    public static String Ins_Lac_Conv_Dtls = Server_Name + path+ "service.asmx/Ins_Lac_Conv_Dtls?";
    public static String Upd_Lac_Conv_Dtls = Server_Name + path+ "service.asmx/Upd_Lac_Conv_Dtls?";
    public static String Generate_Conversion_Letter = Server_Name + path+ "service.asmx/Generate_Conversion_Letter?";
    public static String GET_LOV_FAVOUR_OF = Server_Name + path+ "service.asmx/GET_LOV_FAVOUR_OF?";
    public static String Generate_IT_Cert = Server_Name + path+ "service.asmx/Generate_IT_Cert?";
    public static String Apply_User_Req = Server_Name + path+ "service.asmx/Apply_User_Req?";
    public static String Write_to_us = Server_Name + path+ "service.asmx/Write_to_us?";
    public static String Update_User_Alerts = Server_Name + path+ "service.asmx/Update_User_Alerts?";
    public static String Get_Banners = Server_Name + path+ "service.asmx/Get_Banners?";
    public static String INS_WEB_DISB_SCHEDULE = Server_Name + path+ "service.asmx/INS_WEB_DISB_SCHEDULE?";
    public static String CheckAccNo = Server_Name + path+ "service.asmx/CheckAccNo?";
    public static String Get_CD_MASTER = Server_Name + path+ "service.asmx/Get_CD_MASTER?";
    /**
     * Like every derived entry, this ends with a question mark, so the caller appends name=value
     * pairs joined by ampersands.
     */
    public static String Req_Prin_Outstanding= Server_Name + path+ "service.asmx/Req_Prin_Outstanding?";
}

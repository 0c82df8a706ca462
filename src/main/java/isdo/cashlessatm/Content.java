/*
 * Holds the server endpoints as compile-time string constants. Each one is BaseURl plus a script
 * path, so editing BaseURl moves them all together. Because the values are constant expressions,
 * Java inlines them into the classes that read them, such as ChangePassword with ChangePassURL and
 * ContactSponsorActivity with GetsponsorURL. Those classes must be recompiled to see a change.
 */
package isdo.cashlessatm;

public class Content {
    //Main url
    public final static String BaseURl="https://payserver.example/apisevices1/";


    /**
     * RequestURl here and Requesturl further down differ only in letter case and name different
     * scripts. Java treats them as separate fields, so the wrong case picks the other endpoint.
     */
    public final static String RequestURl=BaseURl+"Request_Url.php";
    public final static String LoginURL=BaseURl+"login.php";
    public final static String RegistrationURL=BaseURl+"registration.php";
    public final static String CheckuserURL=BaseURl+"Requestcheckuser.php";
    public final static String CreateuserURL=BaseURl+"Requestcreateuser.php";
    public  final static String imageupURL=BaseURl+"update_Pic.php";
    public final static String ProfileupURL=BaseURl+"update_Profile.php";
    public final static String ProfileURL=BaseURl+"cust_Profile.php";
    public final static String KYCURL=BaseURl+"updatekyc.php";
    public final static String verifyotpURL=BaseURl+"VerifyOTP.php";
    public final static String resendotpURL=BaseURl+"RendOTP.php";
    public final static String TranferURL=BaseURl+"transferbank.php";
    public final static String CashTrasDetailURL=BaseURl+"cash_Transfer_AC_Detail.php";
    public final static String transhURL=BaseURl+"get_trans_history.php";
    public final static String GetShopnameURL=BaseURl+"get_Shop_Name.php";
    public final static String ChainDashboardURL=BaseURl+"chaindashboard.php";
    public final static String AccountstURL=BaseURl+"Accountst.php";
    public final static String GetTransactionURL=BaseURl+"get_Transaction_History.php";
    public final static String GetpassURL=BaseURl+"getPass.php";
    public final static String SveQrURL=BaseURl+"save_QRcode.php";
    public final static String GetQrArrayURL=BaseURl+"get_ArrayFor_QR.php";
    public final static String Requesturl=BaseURl+"Requesturl.php";
    public final static String GetsponsorURL=BaseURl+"get_Sponsoe_Detail.php";
    public final static String EarnPriceURL=BaseURl+"earnprice_Update.php";
    public final static String EarnAdmobURL=BaseURl+"Admobearning.php";
    public final static String AddbeneficiaryURL=BaseURl+"addbeneficiary.php";
    public final static String VerifyACURL=BaseURl+"verify_Account.php";
    public final static String TNCURL=BaseURl+"TNC.php";
    public final static String PaymentPolicyURL=BaseURl+"payment_Policy.php";
    public final static String Shopurl=BaseURl+"Getshopurl.php";
    public final static String DeleteURL=BaseURl+"Deletebeneficiary.php";
    public final static String ChangePassURL=BaseURl+"change_Password.php";
    /**
     * Token holds an endpoint address like the rest, not a token value.
     */
    public final static String Token=BaseURl+"Token.php";
    public final static String ResendLink=BaseURl+"ResendURL.php";
    public final static String GetwalletamoutURL=BaseURl+"getwalletamount.php";
    public final static String MonetStoMURL=BaseURl+"mTransfer_SwallettoMwallet.php";
    public final static String TeamURL=BaseURl+"team_Member.php";
    /**
     * This and the other PAYCASH/ entries sit one folder deeper, but they are still built on
     * BaseURl.
     */
    public final static String Aboutus=BaseURl+"PAYCASH/aboutus.php";
    public final static String Notification=BaseURl+"Get_Notification.php";
    public final static String recharge=BaseURl+"recharge.php";
    public final static String SendMoneyURL=BaseURl+"PAYCASH/sendmoney.php";
    public final static String sweetpay=BaseURl+"PAYCASH/payshop.php";
    public final static String tanfbank=BaseURl+"PAYCASH/tranfertobanke.php";
    public final static String getoffer =BaseURl+"Get_Offer.php";
    public final static String ViewbeneficiaryURL=BaseURl+"viewbeneficiary.php";
    public final static String ChangeEmail=BaseURl+"Change_Email.php";
    public final static String ReTranferURL=BaseURl+"ReMoneytransfer.php";
    public final static String downloadapk=BaseURl+"Getdownloadapk.php";
}

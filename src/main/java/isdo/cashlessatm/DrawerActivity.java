/*
 * Hosts a start-side navigation drawer. addContentView inflates a layout into the frame inside
 * that drawer layout, so a screen's own content can sit under the same menu. onCreate must run
 * before addContentView, because onCreate sets the content view and looks up the frame. The menu
 * is built from two parallel arrays of titles and icons handed to CustomList. A click listener
 * maps each row position to a screen launch, a share chooser, the store page or logout. logout and
 * clearSession both overwrite the stored session values through SessionManager with blanks or "0".
 */
package isdo.cashlessatm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import isdo.cashlessatm.cuelink.NorvovoActivity;

public class DrawerActivity extends Activity
{
    /**
     * Row titles in display order. The index of each title is the position the click listener
     * switches on, so inserting or reordering entries here changes which row opens which screen
     * unless the switch is changed with it.
     */
    String[] Menutitle =
    {
            "Home","Pay Bill","Recharge","Money Transfer To Bank","Store's and Shop Payment","Transaction History","Chain Dashboard","Ads Criteria","Shop Now","Promote Your Ads","Generate QR code","Setting","Team Member","Terms and Conditions","Contact Us","Share","Rate Us","Logout"
    };

    /**
     * Icons matched to Menutitle by index; both arrays hold 18 entries and are passed side by side
     * to CustomList, so entry i of each describes row i.
     */
    Integer[] Menuimage =
    {
            R.drawable.home,R.drawable.paybil,R.drawable.recharge,R.drawable.sendmoneyicon,R.drawable.sweeticon,R.drawable.payhistoryicon,R.drawable.dhashboard,R.drawable.earningpoint,R.drawable.shopnow,R.drawable.addpost,R.drawable.qrcodeicon,R.drawable.settingicon,R.drawable.teamicon,R.drawable.tncicon,R.drawable.contact,R.drawable.share,R.drawable.rate,R.drawable.logout
    };
    DrawerLayout drawer;
    ListView Menulist;
    FrameLayout framlayout;
    ImageView Notification;
    /**
     * Created in onCreate; logout, clearSession and shareTextUrl all read or write the stored
     * session through it, so they depend on onCreate having run first.
     */
    SessionManager manager;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The drawer layout becomes the whole screen; framlayout1, looked up below, is the slot
        // that addContentView later fills.
        setContentView(R.layout.activity_drawerayout);
        manager = new SessionManager();
        Notification = findViewById(R.id.toolbarimage);
        drawer = findViewById(R.id.drawer_layout);
        framlayout = findViewById(R.id.framlayout1);
        ImageView menuimage =findViewById(R.id.drawermenu);
        Menulist = findViewById(R.id.listview);
        // Each row pairs a title with the icon at the same index.
        CustomList adapter = new CustomList(DrawerActivity.this, Menutitle, Menuimage);
        Menulist.setAdapter(adapter);
        Menulist.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                        {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                            {
                                                // Position 0 is Home, which is this screen, so it
                                                // only closes the drawer. The other handled rows do
                                                // their action first and then close the drawer, so
                                                // it is shut when the user comes back.
                                                switch(position)
                                                {
                                                    case 0:
                                                        drawer.closeDrawer(Gravity.START);
                                                        break;
                                                    case 1:

                                                        Intent paybill = new Intent(DrawerActivity.this,PayBillActivity.class);
                                                        startActivity(paybill);
                                                        // Slide-in animation for the screen just started;
                                                        // the in-app launches use it, but the share chooser
                                                        // and the store page do not.
                                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                                        drawer.closeDrawer(Gravity.START);
                                                        break;

                                                    case 2:

                                                        Intent reacharge = new Intent(DrawerActivity.this,RechargeActivity.class);
                                                        startActivity(reacharge);
                                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                                        drawer.closeDrawer(Gravity.START);
                                                        break;

                                                    case 3:
                                                        Intent transfertobank = new Intent(DrawerActivity.this,TransferToBank.class);
                                                        startActivity(transfertobank);
                                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                                        drawer.closeDrawer(Gravity.START);
                                                        break;

                                                    case 4:
                                                        Intent sweetpatment = new Intent(DrawerActivity.this,SweetPaymentActivity.class);
                                                        startActivity(sweetpatment);
                                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                                        drawer.closeDrawer(Gravity.START);
                                                        break;

                                                    case 5:
                                                        Intent paymenthistory = new Intent(DrawerActivity.this,PaymentHistoryActivity.class);
                                                        startActivity(paymenthistory);
                                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                                        drawer.closeDrawer(Gravity.START);
                                                        break;

                                                    case 6:
                                                        Intent chaindashboard = new Intent(DrawerActivity.this,ChainDashboardActivity.class);
                                                        startActivity(chaindashboard);
                                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                                        drawer.closeDrawer(Gravity.START);
                                                        break;

                                                    case 7:
                                                        Intent earning = new Intent(DrawerActivity.this,EarningActivity.class);
                                                        startActivity(earning);
                                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                                        drawer.closeDrawer(Gravity.START);
                                                        break;
                                                    case 8:
                                                        // Shop Now opens NorvovoActivity from the cuelink
                                                        // package rather than a screen in this package.
                                                        Intent shopnow = new Intent(DrawerActivity.this,NorvovoActivity.class);
                                                        startActivity(shopnow);
                                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                                        drawer.closeDrawer(Gravity.START);
                                                        break;
                                                    case 10:
                                                        Intent qrcode = new Intent(DrawerActivity.this,QRcodegeneratorActivity.class);
                                                        startActivity(qrcode);
                                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                                        drawer.closeDrawer(Gravity.START);
                                                        break;
                                                    case 11:
                                                        Intent setting = new Intent(DrawerActivity.this,SettingActivity.class);
                                                        startActivity(setting);
                                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                                        drawer.closeDrawer(Gravity.START);
                                                        break;
                                                    case 12:
                                                        Intent teammember = new Intent(DrawerActivity.this,TeamMemberActivity.class);
                                                        startActivity(teammember);
                                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                                        drawer.closeDrawer(Gravity.START);
                                                        break;
                                                    case 13:
                                                        Intent tnc = new Intent(DrawerActivity.this,TNCActivity.class);
                                                        startActivity(tnc);
                                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                                        drawer.closeDrawer(Gravity.START);
                                                        break;
                                                    case 14:
                                                        Intent contact = new Intent(DrawerActivity.this,ContactActivity.class);
                                                        startActivity(contact);
                                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                                        drawer.closeDrawer(Gravity.START);
                                                        break;
                                                    case 15:
                                                        // Opens a chooser for sharing the store link with
                                                        // the user's sponsor id.
                                                        shareTextUrl();
                                                        drawer.closeDrawer(Gravity.START);
                                                        break;
                                                    case 16:
                                                        // Opens the app's store page with ACTION_VIEW, so
                                                        // the system picks the browser or store app that
                                                        // handles it.
                                                        Intent rate = new Intent(Intent.ACTION_VIEW);
                                                        rate.setData(Uri.parse("https://play.google.com/store/apps/details?id=isdo.cashlessatm&hl=en"));
                                                        startActivity(rate);
                                                        drawer.closeDrawer(Gravity.START);
                                                        break;
                                                    case 17:
                                                       // logout clears the session and starts LoginActivity
                                                       // before finishing this activity.
                                                       logout();
                                                        drawer.closeDrawer(Gravity.START);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
        );
        // The toolbar menu icon opens or closes the drawer on each tap.
        menuimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                toggleMenu();
            }
        });
    }


    /**
     * Opens the start-side drawer when it is shut and closes it when it is open.
     */
    public void toggleMenu()
    {
        if(drawer != null && !drawer.isDrawerOpen(Gravity.START)){
            drawer.openDrawer(Gravity.START);
        }
        else{
            drawer.closeDrawer(Gravity.START);
        }
    }
    @Override
    public void onBackPressed()
    {
        // Looked up again by id; this is the same drawer_layout view that onCreate stored in the
        // field.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is already shut does the default
        // behaviour run and leave the screen.
        if(drawer.isDrawerOpen(Gravity.START))
        {
            drawer.closeDrawer(Gravity.START);
        }
        else
        {
            super.onBackPressed();
        }
    }
    /**
     * Inflates the given layout and attaches it as a child of framlayout, so the content appears
     * inside the drawer layout. framlayout is null until onCreate has run. This overload takes
     * only a resource id and is separate from Activity's addContentView(View, LayoutParams).
     */
    public void addContentView(int resourceId)
    {
        getLayoutInflater().inflate(resourceId, framlayout);
    }
    /**
     * Overwrites the stored session values so that login status, verify statuses, wallet and
     * subwallet read "0" and the ids, name, contact, email and token read blank. It then opens
     * LoginActivity and finishes this screen.
     */
    public void logout()
    {
        manager.setLoginstatus(this, "status", "0");
        manager.setUserid(this, "userid", "");
        manager.setcustId(this, "custid", "");
        manager.setcustName(this, "custname", "");
        manager.setSponsorid(this, "sponsorid", "");
        manager.setVerifyStatus(this, "verifystatus", "0");
        manager.setVerifyStatusac(this, "verifystatusac", "0");
        manager.setContact(this, "contact", "");
        manager.setEmail(this, "email", "");
        manager.setWalletAmount(this, "walletamount", "0");
        manager.setSubwallet(this,"subwallet","0");
        manager.setToken(this,"token","");
        startActivity(new Intent(DrawerActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * Resets the same twelve session values as logout but starts nothing and does not finish,
     * leaving navigation to the caller.
     */
    public void clearSession()
    {
        manager.setLoginstatus(this, "status", "0");
        manager.setUserid(this, "userid", "");
        manager.setcustId(this, "custid", "");
        manager.setcustName(this, "custname", "");
        manager.setSponsorid(this, "sponsorid", "");
        manager.setVerifyStatus(this, "verifystatus", "0");
        manager.setVerifyStatusac(this, "verifystatusac", "0");
        manager.setContact(this, "contact", "");
        manager.setEmail(this, "email", "");
        manager.setWalletAmount(this, "walletamount", "0");
        manager.setSubwallet(this,"subwallet","0");
        manager.setToken(this,"token","");

    }
    //----------------------------    SHARE Text -------------------------------//
    private void shareTextUrl()
    {
        // Builds a plain-text ACTION_SEND whose subject and body carry the sponsor id read from
        // the session, then wraps it in a chooser so the user picks the app to share through.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_SUBJECT, "Download Cashless ATM using sponsor id "+manager.getSponsorid(this,"sponsorid"));
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=isdo.cashlessatm&hl=en  Download Cashless ATM using sponsor id-"+manager.getSponsorid(this,"sponsorid"));
        startActivity(Intent.createChooser(share, "Share link!"));
    }

}

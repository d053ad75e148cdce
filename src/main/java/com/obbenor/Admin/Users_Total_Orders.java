/*
 * Shows one member's orders for a month and year that the admin picks, read from the Firebase
 * Realtime Database path allMembers/<uid>/orders/<year>/<month>. Picking a month clears both
 * tables and the running totals, then runs one single-value read. That read fills the top table
 * with a date, item and quantity row for each ordered item, and fills the bottom table with each
 * item's summed quantity. The rest of the activity is shared shell code: auth-state and session
 * checks that send the user back to Start, the navigation drawer, and role-based menu visibility.
 */
package com.obbenor.Admin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.firebase.ui.auth.AuthUI;
import com.github.dewinjm.monthyearpicker.MonthYearPickerDialog;
import com.github.dewinjm.monthyearpicker.MonthYearPickerDialogFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obbenor.Constants.DynamicViewsOrdersDetails;
import com.obbenor.Constants.MyUtil;
import com.obbenor.Constants.UserCons;
import com.obbenor.HelpSlider;
import com.obbenor.Order;
import com.obbenor.Profile;
import com.obbenor.Purchase;
import com.obbenor.R;
import com.obbenor.Start;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Users_Total_Orders extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private TextView HeaderName;
    private Button fromDateBut;
    private TableLayout gridLayout,gridLayout2;
    private DynamicViewsOrdersDetails dynamicViews;
    private Context context;
    private String userName;
    private MyUtil myUtil;
    public UserCons userCons;
    /**
     * auth_state is 1 while the auth listener sees a signed-in user and 0 otherwise, and both
     * logout handling and menu visibility read it. TimeSnapshotCount holds the number of order
     * snapshots in the month. ItemsCount holds the item count of the last order read.
     */
    private int auth_state,TimeSnapshotCount=0,ItemsCount=0;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout drawerLayout;
    private TextView thisVersionID;
    private String USERUID;
    private TableRow tableRow,tableRow2;
    /**
     * Gets one " ITEM: name QTY: n" line appended for each summary row built in the month query.
     */
    private StringBuilder TotalOrderString=new StringBuilder();
    /**
     * Running quantity total per item name for the selected month; the date callback empties it
     * and the query fills it, so summary rows reflect only one month.
     */
    private HashMap<String,Integer> Item_QTY_HashMap =new HashMap<>();
    /**
     * Counts order snapshots processed so far; it is compared with TimeSnapshotCount before the
     * summary table is built.
     */
    private int itemCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.users_total_orders);
        Log.e("Users_Total_Orders", "UsersTotalOrders: " );
        myUtil=new MyUtil(Users_Total_Orders.this);

        // The application object is cast to UserCons, which holds the session data (title, company
        // ID, subscription) used throughout this screen.
        userCons = (UserCons) getApplicationContext();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        setNavigationViewListner();
        drawerLayout = findViewById(R.id.start);
        actionBarDrawerToggle = new ActionBarDrawerToggle(Users_Total_Orders.this, drawerLayout, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        thisVersionID = findViewById(R.id.thisVersionID);
        // Subscription start and end are stored as epoch-millisecond strings; they are parsed and
        // shown as dd/MM/yyyy. A null or non-numeric value makes Long.parseLong throw here.
        if (userCons.isPurchased()) {
            String p_date = userCons.getSubscriptionStartDate();
            String e_date = userCons.getSubscriptionEndDate();
            long purDate = Long.parseLong(p_date);
            long endDate = Long.parseLong(e_date);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            p_date = dateFormat.format(new Date(purDate));
            e_date = dateFormat.format(new Date(endDate));
            String rdate = "Full Version\nRegistration Date: " + p_date + "\nRegistration End: " + e_date;
            thisVersionID.setText(rdate);
        } else {
            thisVersionID.setText("Free Version");
        }
        HeaderName=findViewById(R.id.textView4);
        fromDateBut=findViewById(R.id.butFrom);
        gridLayout =findViewById(R.id.ttttable);
        gridLayout2 =findViewById(R.id.ttttable2);
        dynamicViews =new DynamicViewsOrdersDetails(context);
        mAuth = FirebaseAuth.getInstance();
        // The listener only takes effect between onStart and onStop. A null user sends the screen
        // to Start; a signed-in user sets auth_state to 1 and invalidates the menu, so
        // onPrepareOptionsMenu runs again and shows logout.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user == null) {
                    auth_state = 0;
                    startActivity(new Intent(Users_Total_Orders.this,Start.class));
                    finish();
                } else {
                    auth_state = 1;
                    invalidateOptionsMenu();
                }
            }
        };

        // USERUID and the header text come only from the launching intent's "UserUID" and
        // "UserName" extras; the month query builds its database path from USERUID.
        Bundle extras=getIntent().getExtras();
        if(extras!=null) {
            USERUID = extras.getString("UserUID");
            userName=extras.getString("UserName")+" Orders";
            HeaderName.setText(userName);
        }

        Calendar myCalendar = Calendar.getInstance();
        int year = myCalendar.get(Calendar.YEAR);
        // The picker starts on the current month and year; its month index is zero-based, as with
        // Calendar.MONTH.
        final MonthYearPickerDialogFragment dialogFragment = MonthYearPickerDialogFragment
                .getInstance(myCalendar.get(Calendar.MONTH), year);

        fromDateBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogFragment.show(getSupportFragmentManager(), null);
                // The date listener is attached again on every click, after show, so the latest
                // callback always handles the pick.
                dialogFragment.setOnDateSetListener(
                        new MonthYearPickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(int year, int monthOfYear) {
                                // Clearing the totals and both tables before querying stops a new
                                // month's rows from mixing with the rows shown before.
                                Item_QTY_HashMap.clear();

                                gridLayout.removeAllViews();
                                gridLayout2.removeAllViews();
                                // picker months are zero-based, database months are one-based
                                getOrderDetailsOnThatTime(USERUID,year,monthOfYear+1);
                            }
                        });
            }
        });

    }



    private void getOrderDetailsOnThatTime(String USERUID, int year,int month) {
        // The progress dialog shown here is dismissed on each exit of the callback: data found, no
        // data, or cancelled.
        myUtil.ShowDialog();
        // Both counters are reset so the itemCount == TimeSnapshotCount check only compares counts
        // from this query.
        itemCount=0;TimeSnapshotCount=0;
        // Year and month are used as plain number keys, for example month 3 for March, since the
        // caller has already added 1 to the picker's month.
        DatabaseReference monthRef=FirebaseDatabase.getInstance().getReference().child("allMembers").child(USERUID).child("orders").child(String.valueOf(year)).child(String.valueOf(month));

        monthRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                monthRef.removeEventListener(this);
                // A month with no orders ends with the dialog dismissed and a "No Order Recorded!"
                // message.
                if (dataSnapshot.exists()) {
                    for (DataSnapshot orderSnapshot : dataSnapshot.getChildren()) {
                        String orderTime = orderSnapshot.getKey();

                        // TimeSnapshotCount is set to the same month child count on every pass, so
                        // it already holds its final value after the first order.
                        ItemsCount = (int) orderSnapshot.getChildrenCount();
                        TimeSnapshotCount = (int) dataSnapshot.getChildrenCount();

                        // Items inside an order must be keyed "1" to "n", where n is the order's
                        // child count, and each must have a numeric qty. Otherwise String.valueOf
                        // yields "null" and Integer.valueOf throws.
                        for (int i = 0; i < orderSnapshot.getChildrenCount(); i++) {
                            String itemName = String.valueOf(orderSnapshot.child(String.valueOf(i + 1)).child("itemName").getValue());
                            String qty = String.valueOf(orderSnapshot.child(String.valueOf(i + 1)).child("qty").getValue());
                            Integer qtyInt=Integer.valueOf(qty);
                            // Each order's key is its creation time in epoch milliseconds, used
                            // both as the row's date and as the order's identity.
                            long orderMillis = Long.parseLong(orderTime);
                            // hh:mm aa gives 12-hour time with an AM/PM marker, so an order placed
                            // at 14:05 shows as 02:05 PM.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.ENGLISH);
                            String orderDate = dateFormat.format(new Date(orderMillis));
                            DisplayMetrics metrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            int width = metrics.widthPixels;
                            TableRow.LayoutParams LP= new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                            tableRow=dynamicViews.tableRow1(getApplicationContext());
                            TextView tv1 = new TextView(Users_Total_Orders.this);
                            TextView tv2 = new TextView(Users_Total_Orders.this);
                            TextView tv3 = new TextView(Users_Total_Orders.this);
                            //set params
                            LP.setMargins(2,2,2,2);
                            //set TV properties
                            tv1.setLayoutParams(LP);
                            tv1.setGravity(Gravity.CENTER_HORIZONTAL);
                            tv1.setTextSize(13);
                            tv1.setTextColor(getResources().getColor(R.color.white));
                            tv1.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                            tv1.setMaxEms(8);
                            // Each of the three columns gets a third of the screen width in
                            // pixels; on a screen 1080 pixels wide each cell is set to 360.
                            tv1.setWidth(width/3);

                            //set TV properties
                            tv2.setLayoutParams(LP);
                            tv2.setGravity(Gravity.CENTER_HORIZONTAL);
                            tv2.setTextSize(15);
                            tv2.setTextColor(getResources().getColor(R.color.white));
                            tv2.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                            tv2.setMaxEms(8);
                            tv2.setWidth(width/3);

                            //set TV properties
                            tv3.setLayoutParams(LP);
                            tv3.setGravity(Gravity.CENTER_HORIZONTAL);
                            tv3.setTextSize(15);
                            tv3.setTextColor(getResources().getColor(R.color.white));
                            tv3.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                            tv3.setMaxEms(8);
                            tv3.setWidth(width/3);
                            tv1.setText(orderDate);
                            tv2.setText(itemName);
                            tv3.setText(qty);
                            tableRow.addView(tv1);
                            tableRow.addView(tv2);
                            tableRow.addView(tv3);
                            // Inserting at index 0 puts each new row above the previous ones.
                            // Snapshot children arrive in key order, so the last order read, and
                            // within it the highest-numbered item, ends up at the top.
                            gridLayout.addView(tableRow,0);
                            // Quantities are summed per exact item name. For example, "tea" with
                            // qty 2 in one order and qty 3 in another becomes tea=5, and "Tea"
                            // would count as a separate item.
                            if(Item_QTY_HashMap.get(itemName)!=null){
                                int val=Item_QTY_HashMap.get(itemName);
                                Item_QTY_HashMap.put(itemName,val+qtyInt);
                            }else {Item_QTY_HashMap.put(itemName,qtyInt);}

                        }


                        // Counts this order as processed; after the loop it equals the number of
                        // orders in the month.
                        itemCount++;


                    }


                    // Iterates the HashMap, so summary rows come in no fixed order; each distinct
                    // item name gets exactly one row.
                    for (Map.Entry<String, Integer> entry : Item_QTY_HashMap.entrySet()) {
                        // By this point every order has been counted, so the condition holds, and
                        // the summary is built only from complete totals.
                        if (itemCount == TimeSnapshotCount) {
                            TotalOrderString.append(" ITEM: ");
                            TotalOrderString.append(entry.getKey());
                            TotalOrderString.append(" QTY: ");
                            TotalOrderString.append(entry.getValue());
                            TotalOrderString.append(System.getProperty("line.separator"));


                            DisplayMetrics metrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            int width = metrics.widthPixels;
                            TableRow.LayoutParams LP2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                            tableRow2 = dynamicViews.tableRow1(getApplicationContext());
                            TextView Itemtv = new TextView(Users_Total_Orders.this);
                            TextView Qtytv = new TextView(Users_Total_Orders.this);
                            //set params
                            LP2.setMargins(2, 2, 2, 2);
                            //set TV properties
                            Itemtv.setLayoutParams(LP2);
                            Itemtv.setGravity(Gravity.CENTER_HORIZONTAL);
                            Itemtv.setTextSize(13);
                            Itemtv.setTextColor(getResources().getColor(R.color.white));
                            Itemtv.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                            Itemtv.setMaxEms(8);
                            // The summary has two columns, so each gets half the width: 540 pixels
                            // on a screen 1080 pixels wide.
                            Itemtv.setWidth(width / 2);

                            //set TV properties
                            Qtytv.setLayoutParams(LP2);
                            Qtytv.setGravity(Gravity.CENTER_HORIZONTAL);
                            Qtytv.setTextSize(15);
                            Qtytv.setTextColor(getResources().getColor(R.color.white));
                            Qtytv.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                            Qtytv.setMaxEms(8);
                            Qtytv.setWidth(width / 2);
                            Itemtv.setText(entry.getKey());
                            Qtytv.setText(String.valueOf(entry.getValue()));
                            tableRow2.addView(Itemtv);
                            tableRow2.addView(Qtytv);
                            // Like the detail rows, each summary row is inserted at the top of the
                            // second table.
                            gridLayout2.addView(tableRow2, 0);
                        }
                    }

                    myUtil.DismissDialog();





                }else {myUtil.DismissDialog();myUtil.showText("No Order Recorded!");
                }
                    }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read, for example one refused by database rules, dismisses the
                // dialog and shows the database error message.
                myUtil.DismissDialog();
                myUtil.showText(databaseError.getMessage());
            }
        });
    }



    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        // If any of the four session values (company ID, name, UID, title) is missing, the screen
        // cannot work for this role, so it returns to Start and closes itself.
        if(userCons.getCoID()!=null && userCons.getName()!=null && userCons.getUID()!=null && userCons.getTitle()!=null){}
        else {
            startActivity(new Intent(Users_Total_Orders.this, Start.class));
            finish();
        }

    }
    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered in onStart and removed in onStop, so auth changes are handled
        // only while the activity is visible.
        mAuth.addAuthStateListener(mAuthListener);
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (mAuthListener != null) mAuth.removeAuthStateListener(mAuthListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Gives the drawer toggle the first chance at the home/up button, so tapping it opens or
        // closes the drawer.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Most destinations start their activity and finish this one. Invite and About leave it on
        // the back stack, because they open a chooser or browser and the user comes back here.
        switch (item.getItemId()) {
            case R.id.profile:
                startActivity(new Intent(Users_Total_Orders.this, Profile.class));
                finish();
                return true;
            case R.id.Invite:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The share text includes the session company ID, so a recipient can enter it when
                // joining.
                String ShareMessage = "Please join my company!" +
                        "\nJust download this application and join my company" +
                        "\n Please use this ID as my company ID: " + userCons.getCoID() + "" +
                        "\nhttps://play.google.com/store/apps/details?id=com.obbenor";
                intent.putExtra(Intent.EXTRA_TEXT, ShareMessage);
                startActivity(Intent.createChooser(intent, "Share Using"));
                return true;
            case R.id.MyTOTALorders:
                startActivity(new Intent(Users_Total_Orders.this, MyTotalOrders.class));
                finish();
                return true;

            case R.id.OrderList:
                startActivity(new Intent(Users_Total_Orders.this, Order.class));
                finish();
                return true;
            case R.id.PurchaseID:
                startActivity(new Intent(Users_Total_Orders.this, Purchase.class));
                finish();
                return true;
            case R.id.UserTotalOrdersID:
                startActivity(new Intent(Users_Total_Orders.this, All_Users.class));
                finish();
                return true;
            case R.id.JoiningRequests:
                startActivity(new Intent(Users_Total_Orders.this, JoiningRequests.class));
                finish();
                return true;
            case R.id.About:
                // Opens the company link string resource in whatever app handles ACTION_VIEW for
                // that URL.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.company_link))));
                return true;

            case R.id.Help:
                startActivity(new Intent(Users_Total_Orders.this, HelpSlider.class));
                finish();
                return true;

            case R.id.logout:
                // Sign-out runs only when auth_state marks a signed-in user; once it completes the
                // activity finishes, and the auth listener also reacts to the null user while it
                // is registered.
                if (auth_state == 1) {
                    AuthUI.getInstance().signOut(Users_Total_Orders.this).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            finish();
                        }
                    });
                }
                return true;
            default:
                // Any unlisted item is still reported as handled, so the drawer treats every tap
                // as consumed.
                return true;
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Changes the navigation drawer's menu, not the options menu passed in;
        // invalidateOptionsMenu from the auth listener is what re-runs this.
        NavigationView navigationView = findViewById(R.id.nav_view_id);
        Menu nav_Menu = navigationView.getMenu();
        nav_Menu.findItem(R.id.profile).setVisible(true);
        nav_Menu.findItem(R.id.MyTOTALorders).setVisible(true);
        nav_Menu.findItem(R.id.OrderList).setVisible(true);
        nav_Menu.findItem(R.id.About).setVisible(true);
        nav_Menu.findItem(R.id.Help).setVisible(true);
        nav_Menu.findItem(R.id.ShiftEnd).setVisible(false);
        // Only the "admin" title sees user orders and joining requests, and the purchase entry
        // appears only for admins without a subscription. Non-admins see none of the three.
        if ("admin".equals(userCons.getTitle())) {
            if (userCons.isPurchased()) {
                nav_Menu.findItem(R.id.PurchaseID).setVisible(false);
            } else {
                nav_Menu.findItem(R.id.PurchaseID).setVisible(true);
            }
            nav_Menu.findItem(R.id.UserTotalOrdersID).setVisible(true);
            nav_Menu.findItem(R.id.JoiningRequests).setVisible(true);
        } else {
            nav_Menu.findItem(R.id.PurchaseID).setVisible(false);
            nav_Menu.findItem(R.id.UserTotalOrdersID).setVisible(false);
            nav_Menu.findItem(R.id.JoiningRequests).setVisible(false);
        }

        // Logout is offered only after the auth listener has confirmed a signed-in user.
        if (auth_state == 1) {
            nav_Menu.findItem(R.id.logout).setVisible(true);
        } else nav_Menu.findItem(R.id.logout).setVisible(false);

        // The options menu itself is passed on unchanged; only drawer item visibility changes
        // above.
        return super.onPrepareOptionsMenu(menu);
    }
    private void setNavigationViewListner() {
        NavigationView navigationView = findViewById(R.id.nav_view_id);
        // Routes drawer taps to onNavigationItemSelected; it runs before the drawer toggle is
        // created.
        navigationView.setNavigationItemSelectedListener(this);
    }
    @Override
    public void onBackPressed() {
        // Back always opens the All_Users list and closes this screen, instead of popping whatever
        // was on the back stack.
        startActivity(new Intent(this,All_Users.class));
        finish();
    }
}

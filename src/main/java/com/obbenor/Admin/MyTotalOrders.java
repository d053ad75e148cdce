/*
 * Lets a signed-in user pick a month and see that month's orders, read once from the Firebase
 * Realtime Database path allMembers/<uid>/orders/<year>/<month>. The month picker feeds
 * getOrderDetailsOnThatTime, which builds one three-column row (date, item, quantity) per ordered
 * item in the first table. It also sums the quantities per item name into Item_QTY_HashMap, which
 * fills the two-column totals table. A FirebaseAuth listener, attached in onStart and detached in
 * onStop, supplies the user id, sets auth_state for the drawer menu, or sends a signed-out user to
 * Start. The drawer and back button move to other screens, and most of those moves finish this
 * one.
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

public class MyTotalOrders extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Root drawer layout (R.id.start), which the toggle below opens and closes from the toolbar.
     */
    private DrawerLayout drawerLayout;
    /**
     * Set to 1 by the auth listener when a user is signed in and 0 otherwise; read by
     * onPrepareOptionsMenu and by the logout branch.
     */
    private int auth_state;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * USERUID is filled only by the auth listener and becomes the user key in the database path.
     * userName is the header text.
     */
    private String USERUID, userName;
    private Context context;
    private TextView thisVersionID, HeaderName;
    /**
     * gridLayout receives one row per ordered item, and gridLayout2 receives one row per distinct
     * item name with its summed quantity.
     */
    private TableLayout gridLayout, gridLayout2;
    private TableRow tableRow, tableRow2;
    /**
     * Both are set while reading a month: TimeSnapshotCount holds the number of orders in the
     * month, and ItemsCount holds the number of items in the current order, which is only logged.
     */
    private int TimeSnapshotCount = 0, ItemsCount = 0;
    /**
     * Collects one " ITEM: name QTY: n" line per total, with a platform line separator. It is
     * appended to across fetches and never cleared in this class.
     */
    private StringBuilder TotalOrderString = new StringBuilder();
    /**
     * Maps each item name to its summed quantity for the chosen month. It is cleared before each
     * new fetch so totals from different months never mix.
     */
    private HashMap<String, Integer> Item_QTY_HashMap = new HashMap<>();
    /**
     * Counts the orders processed in the current fetch. It is reset to 0 at the start of each
     * fetch and compared with TimeSnapshotCount before the totals are drawn.
     */
    private int itemCount = 0;
    private Button fromDateBut;
    private MyUtil myUtil;
    public UserCons userCons;
    private DynamicViewsOrdersDetails dynamicViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_total_orders);
        Log.e("MyTotalOrders", "MyTotalOrders: ");
        myUtil = new MyUtil(MyTotalOrders.this);
        // The application object is cast to UserCons, so it must be the app's Application class;
        // it holds the cached profile fields read throughout.
        userCons = (UserCons) getApplicationContext();


        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        setNavigationViewListner();

        drawerLayout = findViewById(R.id.start);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        thisVersionID = findViewById(R.id.thisVersionID);

        // Subscription start and end are stored as strings of epoch milliseconds. Long.parseLong
        // throws if either one is not a whole number, and each value is shown as dd/MM/yyyy.
        if (userCons.isPurchased()) {                                                    //version date
            String startDate = userCons.getSubscriptionStartDate();
            String endDate = userCons.getSubscriptionEndDate();
            long startMillis = Long.parseLong(startDate);
            long endMillis = Long.parseLong(endDate);
            SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            String regisDate = formatDate.format(new Date(startMillis));
            String endRegisDate = formatDate.format(new Date(endMillis));

            String Version = "Full Version" + "\n" + "Registration Date: " + regisDate + "\n" + "Registration End: " + endRegisDate;
            thisVersionID.setText(Version);

        } else {
            thisVersionID.setText("Free Version");
        }

        HeaderName = findViewById(R.id.textView4);
        fromDateBut = findViewById(R.id.butFrom);

        gridLayout = findViewById(R.id.ttttable);
        gridLayout2 = findViewById(R.id.ttttable2);
        dynamicViews = new DynamicViewsOrdersDetails(context);

        //-----------------------------------------------------
        mAuth = FirebaseAuth.getInstance();
        // Runs on every auth change while attached (onStart to onStop). A non-null user supplies
        // USERUID and refreshes the drawer menu through invalidateOptionsMenu. A null user leaves
        // for Start and finishes this screen.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {

                    USERUID = user.getUid();
                    auth_state = 1;
                    // Makes onPrepareOptionsMenu run again, so the logout item appears now that
                    // auth_state is 1.
                    invalidateOptionsMenu();
                    userName = userCons.getName() + " Orders";
                    HeaderName.setText(userName);

                } else {
                    // auth_state decides whether the logout item is shown and whether the
                    // logout branch signs out.
                    auth_state = 0;
                    startActivity(new Intent(MyTotalOrders.this, Start.class));
                    finish();
                    return;
                }
            }
        };
        //-----------------------------------------------------

        ///////////- DATE CONFIGURATION
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the current month and year; Calendar.MONTH is zero-based.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // One dialog fragment is created and reused for every click on the button.
        final MonthYearPickerDialogFragment dialogFragment = MonthYearPickerDialogFragment.getInstance(month, year);

        fromDateBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialogFragment.show(getSupportFragmentManager(), null);
                // The date listener is set again on each click, and each call replaces the one set
                // before, so one fetch runs per chosen date.
                dialogFragment.setOnDateSetListener(new MonthYearPickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int monthOfYear) {

                        // clearing all the previous values
                        Item_QTY_HashMap.clear();
                        // Both tables are emptied before the fetch, so rows from an earlier month
                        // are not kept above the new ones.
                        gridLayout.removeAllViews();
                        gridLayout2.removeAllViews();

                        // The picker reports months in the same zero-based form as Calendar.MONTH,
                        // while the database path uses 1-based months. For example, March arrives
                        // as 2 and is read from child "3".
                        getOrderDetailsOnThatTime(USERUID, year, monthOfYear + 1);

                    }
                });
            }
        });

    }

    /**
     * Reads the chosen month once and builds both tables from the snapshot. Each child of the
     * month node is an order keyed by its time in epoch milliseconds. Each order holds items keyed
     * "1" to "n", each with itemName and qty. The progress dialog shown first is dismissed in
     * every outcome: data, no data, or cancellation.
     */
    private void getOrderDetailsOnThatTime(String currentUserId, int year, int month) {

        myUtil.ShowDialog();
        itemCount = 0;
        TimeSnapshotCount = 0;
        DatabaseReference timeDetailRef = FirebaseDatabase.getInstance().getReference().child("allMembers").child(currentUserId).child("orders").child(String.valueOf(year)).child(String.valueOf(month));

        timeDetailRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot monthSnapshot) {
                // addListenerForSingleValueEvent already delivers only once; this also detaches
                // the listener from the reference.
                timeDetailRef.removeEventListener(this);
                if (monthSnapshot.exists()) {
                    // -----------------------------------------
                    // getting total ITEMS DETAILS at that time
                    for (DataSnapshot orderSnapshot : monthSnapshot.getChildren()) {
                        String orderTime = orderSnapshot.getKey();

                        ItemsCount = (int) orderSnapshot.getChildrenCount();
                        TimeSnapshotCount = (int) monthSnapshot.getChildrenCount();
                        // -----------------------------------------
                        // getting particular order details of that ITEM
                        for (int i = 0; i < orderSnapshot.getChildrenCount(); i++) {
                            int id = i + 1;
                            // String.valueOf turns a missing value into the text "null". For qty,
                            // Integer.valueOf then throws NumberFormatException, ending the
                            // callback before the dialog is dismissed.
                            String itemName = String.valueOf(orderSnapshot.child(String.valueOf(id)).child("itemName").getValue());
                            String itemQty = String.valueOf(orderSnapshot.child(String.valueOf(id)).child("qty").getValue());
                            Integer itemQty_Integer = Integer.valueOf(itemQty);

                            Log.e("MyTotalOrders", "  TimeSnapshotCount " + TimeSnapshotCount + "  ItemsCount " + ItemsCount);

                            //convert time to date
                            long orderMillis = Long.parseLong(orderTime);
                            // Shows time as well as date, as hh:mm on the 12-hour clock with its
                            // AM/PM marker.
                            SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.ENGLISH);
                            String orderDate = formatDate.format(new Date(orderMillis));

                            //---------------------------------------------
                            DisplayMetrics metrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            // Screen width in pixels is used to split the row into equal columns;
                            // a 1080 px wide screen gives 360 px per column.
                            int widthInPX = metrics.widthPixels;
                            //---------------------------------------------

                            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                            // Each item row comes from DynamicViewsOrdersDetails.tableRow1 and is
                            // then filled with three TextViews sharing one set of layout params.
                            tableRow = dynamicViews.tableRow1(getApplicationContext());
                            //---------------------------------------------

                            final TextView tv0 = new TextView(MyTotalOrders.this);
                            final TextView tv1 = new TextView(MyTotalOrders.this);
                            final TextView tv2 = new TextView(MyTotalOrders.this);

                            layoutParams.setMargins(2, 2, 2, 2);    //left top right bottom


                            tv0.setLayoutParams(layoutParams);
                            tv0.setGravity(Gravity.CENTER_HORIZONTAL);
                            tv0.setTextSize(13);
                            tv0.setTextColor(getResources().getColor(R.color.white));
                            tv0.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                            tv0.setMaxEms(8);
                            tv0.setWidth(widthInPX / 3);    //to make 3 column

                            //---------------------------------------------

                            tv1.setLayoutParams(layoutParams);
                            tv1.setGravity(Gravity.CENTER_HORIZONTAL);
                            tv1.setTextSize(15);
                            tv1.setTextColor(getResources().getColor(R.color.white));
                            tv1.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                            tv1.setMaxEms(8);
                            tv1.setWidth(widthInPX / 3);

                            //---------------------------------------------

                            tv2.setLayoutParams(layoutParams);
                            tv2.setGravity(Gravity.CENTER_HORIZONTAL);
                            tv2.setTextSize(15);
                            tv2.setTextColor(getResources().getColor(R.color.white));
                            tv2.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                            tv2.setMaxEms(8);
                            tv2.setWidth(widthInPX / 3);

                            //---------------------------------------------

                            tv0.setText(orderDate);
                            tv1.setText(itemName);
                            tv2.setText(itemQty);

                            tableRow.addView(tv0);
                            tableRow.addView(tv1);
                            tableRow.addView(tv2);
                            // Inserting at index 0 puts each new row above the earlier ones, so
                            // the table lists items in reverse of the order they are read.
                            gridLayout.addView(tableRow, 0);

                            // adding all the ITEM and their Quantity in a hashmap
                            if (Item_QTY_HashMap.get(itemName) != null) {
                                int value = Item_QTY_HashMap.get(itemName);   //getting the old value
                                value = value + itemQty_Integer;
                                Item_QTY_HashMap.put(itemName, value);
                            } else {
                                Item_QTY_HashMap.put(itemName, itemQty_Integer);
                            }
                        }
                        // One increment per finished order, so after the loop itemCount equals the
                        // number of orders read.
                        itemCount = itemCount + 1;
                    }

                    //Showing the Items with their Quantity
                    for (Map.Entry<String, Integer> entry : Item_QTY_HashMap.entrySet()) {

                        Log.e("MyTotalOrders", "ItemName: " + entry.getKey() + " ItemQty: " + entry.getValue());
                        Log.e("MyTotalOrders", "itemCount: " + itemCount + " TimeSnapshotCount: " + TimeSnapshotCount);

                        // The month node's child count is stored in TimeSnapshotCount inside the
                        // loop, and itemCount counts the same children. Once the loop has
                        // finished, both equal the number of orders, so every total is drawn.
                        if (itemCount == TimeSnapshotCount) {

                            TotalOrderString.append(" ITEM: ").append(entry.getKey()).append(" QTY: ").append(entry.getValue()).append(System.getProperty("line.separator"));    //newLine seperator

                            //---------------------------------------------
                            DisplayMetrics metrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            // Totals rows use two columns, so each cell is half the screen width,
                            // for example 540 px on a 1080 px screen.
                            int widthInPX = metrics.widthPixels;
                            //---------------------------------------------

                            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                            tableRow2 = dynamicViews.tableRow1(getApplicationContext());
                            //---------------------------------------------

                            final TextView tv1 = new TextView(MyTotalOrders.this);
                            final TextView tv2 = new TextView(MyTotalOrders.this);

                            layoutParams.setMargins(2, 2, 2, 2);    //left top right bottom

                            tv1.setLayoutParams(layoutParams);
                            tv1.setGravity(Gravity.CENTER_HORIZONTAL);
                            tv1.setTextSize(13);
                            tv1.setTextColor(getResources().getColor(R.color.white));
                            tv1.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                            tv1.setMaxEms(8);
                            tv1.setWidth(widthInPX / 2);

                            //---------------------------------------------

                            tv2.setLayoutParams(layoutParams);
                            tv2.setGravity(Gravity.CENTER_HORIZONTAL);
                            tv2.setTextSize(15);
                            tv2.setTextColor(getResources().getColor(R.color.white));
                            tv2.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                            tv2.setMaxEms(8);
                            tv2.setWidth(widthInPX / 2);

                            //---------------------------------------------

                            tv1.setText(entry.getKey());
                            tv2.setText(String.valueOf(entry.getValue()));


                            tableRow2.addView(tv1);
                            tableRow2.addView(tv2);
                            gridLayout2.addView(tableRow2, 0);
                        }
                    }
                    myUtil.DismissDialog();
                } else {
                    // The month node does not exist, so nothing was ordered that month; the tables
                    // stay empty because they were cleared before the fetch.
                    myUtil.DismissDialog();
                    myUtil.showText("No Order Recorded!");
                }
            }

            //-----------------------------------------------------------------------------------

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Called when the read is refused or cancelled. It dismisses the dialog and shows
                // the database's error message.
                myUtil.DismissDialog();
                myUtil.showText(error.getMessage());
            }
        });
    }

    /**
     * Runs after each resume. If any of company id, name, uid or title is missing from UserCons,
     * the user is sent to Start and this screen is finished.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (userCons.getCoID() == null || userCons.getName() == null || userCons.getUID() == null || userCons.getTitle() == null) {
            startActivity(new Intent(MyTotalOrders.this, Start.class));
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener fires once right after being added, which sets USERUID and the header text
        // on each start.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the drawer toggle handle the home/up button, so tapping it opens or closes the
        // drawer.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Most choices open another screen and finish this one. Invite and About open an outside
     * chooser or link and keep this screen on the back stack. The listener always returns true, so
     * the tapped item is shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.profile: {
                startActivity(new Intent(MyTotalOrders.this, Profile.class));
                finish();
                break;
            }
            case R.id.UserTotalOrdersID: {
                startActivity(new Intent(MyTotalOrders.this, All_Users.class));
                finish();
                break;
            }
            case R.id.JoiningRequests: {
                startActivity(new Intent(MyTotalOrders.this, JoiningRequests.class));
                finish();
                break;
            }


            case R.id.OrderList: {
                startActivity(new Intent(MyTotalOrders.this, Order.class));
                finish();
                break;
            }

            case R.id.PurchaseID: {
                startActivity(new Intent(MyTotalOrders.this, Purchase.class));
                finish();
                break;
            }

            case R.id.Invite: {
                // Share
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text carries the company id from UserCons so the recipient can join
                // that company.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Please join my company!" + "\n" + "Just download this application and join my company\n Please use this ID as my company ID: " + userCons.getCoID() + "\n" + "https://play.google.com/store/apps/details?id=com.obbenor");
                startActivity(Intent.createChooser(shareIntent, "Share Using"));
                break;
            }
            case R.id.About: {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.company_link)))); //opening the link to company website
                break;
            }
            case R.id.Help: {
                startActivity(new Intent(this, HelpSlider.class));
                finish();
                break;
            }

            case R.id.logout: {
                // Signs out only when a user is signed in. This screen is finished when the
                // sign-out task completes, whether or not it succeeded.
                if (auth_state == 1) {
                    AuthUI.getInstance()
                            .signOut(this)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                public void onComplete(@NonNull Task<Void> task) {
                                    finish();
                                }
                            });
                }
                break;
            }

            // Starts a fresh copy of this screen and finishes the current one;
            // onPrepareOptionsMenu keeps this item hidden.
            case R.id.MyTOTALorders:{
                startActivity(new Intent(MyTotalOrders.this, MyTotalOrders.class));
                finish();
                break;
            }
        }
        return true;
    }

    /**
     * Sets drawer item visibility each time the options menu is prepared, including after
     * invalidateOptionsMenu. Only a title of exactly "admin" shows the user list and joining
     * requests. Purchase is shown only to an admin who has not purchased, and logout only when
     * auth_state is 1.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        NavigationView navigationView = findViewById(R.id.nav_view_id);
        Menu menuNav = navigationView.getMenu();

        menuNav.findItem(R.id.profile).setVisible(true);
        menuNav.findItem(R.id.MyTOTALorders).setVisible(false);
        menuNav.findItem(R.id.OrderList).setVisible(true);
        menuNav.findItem(R.id.About).setVisible(true);
        menuNav.findItem(R.id.Help).setVisible(true);
        menuNav.findItem(R.id.ShiftEnd).setVisible(false);

        if ("admin".equals(userCons.getTitle())) {
            if (userCons.isPurchased()) {
                menuNav.findItem(R.id.PurchaseID).setVisible(false);
            } else {
                menuNav.findItem(R.id.PurchaseID).setVisible(true);
            }
            menuNav.findItem(R.id.UserTotalOrdersID).setVisible(true);
            menuNav.findItem(R.id.JoiningRequests).setVisible(true);
        } else {
            menuNav.findItem(R.id.PurchaseID).setVisible(false);
            menuNav.findItem(R.id.UserTotalOrdersID).setVisible(false);
            menuNav.findItem(R.id.JoiningRequests).setVisible(false);
        }

        if (auth_state == 1) {
            menuNav.findItem(R.id.logout).setVisible(true);
        } else {
            menuNav.findItem(R.id.logout).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }


    // navigationbar
    private void setNavigationViewListner() {
        NavigationView navigationView = findViewById(R.id.nav_view_id);
        navigationView.setNavigationItemSelectedListener(MyTotalOrders.this);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(MyTotalOrders.this, Order.class));
        finish();
    }
}

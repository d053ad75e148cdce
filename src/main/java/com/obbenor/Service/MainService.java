/*
 * Main screen for serving orders: it shows a live list of the company's current orders, one row
 * per ordered item, with a navigation drawer. onCreate sets up the toolbar, the drawer, the
 * subscription label, an auth listener, and an empty list bound to Service_Adapter. onStart
 * attaches the auth listener. On sign-in it calls getUsersItems, which listens on the company's
 * nowOrders node and rebuilds the list on each change. On sign-out it opens Start. onPause
 * detaches that listener and starts LestiningService unless the shift was ended, and onPostResume
 * stops the service and reattaches the listener. auth_state is shared with the drawer menu and
 * decides whether logout is shown.
 */
package com.obbenor.Service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obbenor.Adapter.Service_Adapter;
import com.obbenor.Admin.All_Users;
import com.obbenor.Admin.JoiningRequests;
import com.obbenor.Admin.MyTotalOrders;
import com.obbenor.Constants.ListItem_Service;
import com.obbenor.Constants.MyUtil;
import com.obbenor.Constants.UserCons;
import com.obbenor.HelpSlider;
import com.obbenor.Order;
import com.obbenor.Profile;
import com.obbenor.Purchase;
import com.obbenor.R;
import com.obbenor.Services.LestiningService;
import com.obbenor.Start;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainService extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * The same list object is handed to the adapter, so it must be cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<ListItem_Service> listItems;
    private FirebaseAuth mAuth;
    /**
     * Stays null until the first signed-in auth callback, which is why onPause and onPostResume
     * check it before use.
     */
    private DatabaseReference nowOrdersRef;
    private ValueEventListener nowOrdersListener;
    private RecyclerView.Adapter adapter;
    private TextView thisVersionID;

    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * 1 while signed in and 0 after sign-out; it starts at 0. It decides whether the drawer shows
     * logout and whether logout acts at all.
     */
    private int auth_state;
    /**
     * Set only by the ShiftEnd item, just before finish, so that onPause does not start the
     * background service.
     */
    private boolean shiftEnded = false;


    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;

    private UserCons userCons;
    private MyUtil myUtil;
    private RecyclerView recyclerView;



    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_service);

        Log.e("MainService", "MainService: ");

        myUtil = new MyUtil(this);
        // This cast only works because UserCons is the application class; the session values were
        // filled before this screen opened.
        userCons = (UserCons) getApplicationContext();
        //   Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        setNavigationViewListner();

        //   nav drawerLayout
        drawerLayout = findViewById(R.id.start);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawerLayout,R.string.open,R.string.close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        actionBarDrawerToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        thisVersionID = findViewById(R.id.thisVersionID);

        // Both dates must hold digits only, or Long.parseLong throws NumberFormatException, which
        // includes the case where they are null.
        if(userCons.isPurchased()){
            // The label shows day/month/year, with English locale rules for formatting.
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            String RegDAte = userCons.getSubscriptionStartDate();
            String endDate = userCons.getSubscriptionEndDate();
            long regTime = Long.parseLong(RegDAte);
            long end = Long.parseLong(endDate);
            Date date2 = new Date(regTime);
            Date date3 = new Date(end);

            thisVersionID.setText("Full Version\n"+"Registration Date: "+formatter.format(date2)+"\nRegistration End: "+formatter.format(date3));
        }else{
            thisVersionID.setText("Free Version");
        }

        mAuth = FirebaseAuth.getInstance();

        // Firebase calls this once when the listener is attached and again on each sign-in or
        // sign-out. Because onStart attaches it each time, it runs after every stop and start.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {

                if (firebaseAuth.getCurrentUser() != null) {
                    auth_state = 1;
                    // Marks the menu as changed so that onPrepareOptionsMenu runs again and shows
                    // logout.
                    invalidateOptionsMenu();
                    // Runs on every signed-in callback, and each run swaps in a fresh order
                    // listener.
                    getUsersItems();

                } else {
                    // user is signed out
                    auth_state = 0;
                    // Signed out: the app goes back to Start and this screen closes.
                    startActivity(new Intent(MainService.this, Start.class));
                    finish();
                }

            }
        };



        recyclerView = findViewById(R.id.recyclerview_id);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list stays empty until the first snapshot arrives.
        listItems = new ArrayList<>();
        adapter = new Service_Adapter(this,this,
                listItems);
        recyclerView.setAdapter(adapter);



    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // All four session fields must be set. If any is missing, for example after the process
        // was recreated with an empty UserCons, the user is sent back to Start.
        if(userCons.getCoID()!=null&&userCons.getName()!=null&&
                userCons.getUID()!=null&&userCons.getTitle()!=null){
            // Stops the service that onPause started while this screen is in front.
            stopService(new Intent(this, LestiningService.class));
            // onPause detached the order listener; a screen that was only paused gets it back.
            if (nowOrdersRef != null) {
                nowOrdersRef.keepSynced(true);
                nowOrdersRef.addValueEventListener(nowOrdersListener);
            }
        }else{
            startActivity(new Intent(this,Start.class));
            finish();
        }



    }

    /**
     * Attaches a live listener to companies/<CoID>/nowOrders, so CoID must be set. Each call
     * creates a new listener and replaces nowOrdersListener.
     */
    private void getUsersItems(){
        // A listener that onPause detached and onPostResume put back is replaced by this one.
        if (nowOrdersRef != null) {
            nowOrdersRef.removeEventListener(nowOrdersListener);
        }

        adapter.notifyDataSetChanged();

        nowOrdersRef = FirebaseDatabase.getInstance().getReference().child("companies")
                .child(userCons.getCoID()).child("nowOrders");
        // Keeps the local cache of this path synced while the screen is active; onPause turns this
        // off.
        nowOrdersRef.keepSynced(true);
        nowOrdersListener = new ValueEventListener() {

            @Override
            public void onDataChange( DataSnapshot dataSnapshot) {

                // Each update rebuilds the whole list from the snapshot. If nowOrders is absent,
                // the list ends empty and the stored count goes back to 0, so the next order rings.
                listItems.clear();
                if (dataSnapshot.exists()) {


                    for (DataSnapshot orderSnapshot : dataSnapshot.getChildren()){

                        // the key of an order is its time
                        String orderTime = orderSnapshot.getKey();
                        // String.valueOf turns a missing field into the text "null" and not a null
                        // reference. The same holds for the item fields read below.
                        String Depart = String.valueOf(orderSnapshot.child("department").getValue());
                        String name = String.valueOf(orderSnapshot.child("name").getValue());
                        String userUID = String.valueOf(orderSnapshot.child("userUID").getValue());

                        int itemIndex = 0;
                        // Runs once per child of order, reading keys "1" to n; for an order with 3
                        // items, itemIndex 0, 1 and 2 read keys "1", "2" and "3".
                        while (itemIndex<orderSnapshot.child("order").getChildrenCount()){
                            int sameOrderCount = (int) orderSnapshot.child("order").getChildrenCount();
                            DataSnapshot itemsSnapshot = orderSnapshot.child("order");
                            // order items are keyed from 1
                            int itemKey = itemIndex+1;
                            // itemKey+"" turns the number into the string key of the child.
                            String orderItem = String.valueOf(itemsSnapshot.child(itemKey+"").child("itemName").getValue());
                            String quantity = String.valueOf(orderSnapshot.child("order").child(itemKey+"").child("qty").getValue());
                            String desc = String.valueOf(orderSnapshot.child("order").child(itemKey+"").child("desc").getValue());

                            Log.e("MainService","  Item "+orderItem+"  DES "+desc+"  QTY "+quantity);
                            // The quantity must be numeric and the order key must be a number of
                            // digits; otherwise these parses throw. A missing qty arrives as the
                            // text "null" and also throws.
                            int QTY = Integer.parseInt(quantity);
                            long timeLong = Long.parseLong(orderTime);
                            ListItem_Service listItem_service = new ListItem_Service();

                            listItem_service.setDepart(Depart);
                            listItem_service.setName(name);
                            listItem_service.setTimeLong(timeLong);
                            listItem_service.setItemName(orderItem);
                            listItem_service.setDescription(desc);
                            listItem_service.setQty(QTY);
                            listItem_service.setSameOrderCount(sameOrderCount);
                            // Only the item whose key equals the child count is flagged. With 3
                            // items, key "3" is last and keys "1" and "2" are not.
                            if(itemKey ==orderSnapshot.child("order").getChildrenCount()){
                                listItem_service.setLastItem(true);
                            }else{
                                listItem_service.setLastItem(false);
                            }

                            Log.e("MainService","MainService "+" item.isLastItem() "+listItem_service.isLastItem());

                            listItems.add(listItem_service);
                            itemIndex ++;

                        }}
                } else {
                    userCons.setOrderCount(0);
                }
                // Runs after either branch, so the screen also redraws when the list has just been
                // emptied.
                adapter.notifyDataSetChanged();


            }

            @Override
            public void onCancelled( DatabaseError error) {
                // A read that fails, for example because access is denied, shows the database's
                // message as an error toast.
                myUtil.showText(error.getMessage());
            }
        };

        // Stays attached until onPause removes it; onPostResume attaches it again.
        nowOrdersRef.addValueEventListener(nowOrdersListener);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item){
       // The toggle handles a tap on the toolbar's home icon by opening or closing the drawer.
       if(actionBarDrawerToggle.onOptionsItemSelected(item)){
           return true;
       }
        return super.onOptionsItemSelected(item);
    }




    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Most items open another screen and finish this one. Leaving triggers onPause, which
        // starts the background service because shiftEnded is still false.
        switch (item.getItemId()){
            case R.id.profile:
                startActivity(new Intent(this,Profile.class));
                finish();
                return  true;
            case R.id.OrderList:
                startActivity(new Intent(this,Order.class));
                finish();
                return  true;
            case R.id.logout:
                // Logout acts only while signed in. While the auth listener is attached, signing
                // out also fires it, and it opens Start.
                if(auth_state==1){
                    AuthUI.getInstance().signOut(this).addOnCompleteListener(new OnCompleteListener<Void>() {

                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            finish();
                        }
                    });
                }
                return  true;
            case R.id.Help:
                startActivity(new Intent(this,HelpSlider.class));
                finish();
                return  true;
            case R.id.About:
                // Opens the link from resources in an outside app and keeps this screen open.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.company_link))));

                return  true;
            case R.id.ShiftEnd:
                // The flag must be set before finish so that the onPause which follows skips
                // starting the service.
                shiftEnded = true;
                finish();
                return  true;
            case R.id.Invite:
                // Shares a plain-text invite that carries the company ID, through the system
                // chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "Please join my company!\nJust download this application and join my company\n Please use this ID as my company ID: "
                                +userCons.getCoID()
                +"\nhttps://play.google.com/store/apps/details?id=com.obbenor");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share Using"));
                return  true;
            case R.id.PurchaseID:
                startActivity(new Intent(this,Purchase.class));
                finish();
                return  true;
            case R.id.JoiningRequests:
                startActivity(new Intent(this, JoiningRequests.class));
                finish();
                return true;
            case R.id.UserTotalOrdersID:
                startActivity(new Intent(this, All_Users.class));
                finish();
                return true;
            case R.id.MyTOTALorders:
                startActivity(new Intent(this, MyTotalOrders.class));
                finish();

                return  true;
            default: return true;
        }
    }

    private void setNavigationViewListner() {
        NavigationView navigationView = findViewById(R.id.nav_view_id);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Changes the drawer's menu, not the toolbar's. The visibility is fixed for this screen
        // except for logout, which follows auth_state. It runs again after each
        // invalidateOptionsMenu call.
        NavigationView navigationView = findViewById(R.id.nav_view_id);
        Menu nav_Menu = navigationView.getMenu();
        nav_Menu.findItem(R.id.profile).setVisible(true);
        nav_Menu.findItem(R.id.MyTOTALorders).setVisible(false);
        nav_Menu.findItem(R.id.OrderList).setVisible(false);
        nav_Menu.findItem(R.id.About).setVisible(true);
        nav_Menu.findItem(R.id.Help).setVisible(true);
        nav_Menu.findItem(R.id.UserTotalOrdersID).setVisible(false);
        nav_Menu.findItem(R.id.ShiftEnd).setVisible(true);
        nav_Menu.findItem(R.id.JoiningRequests).setVisible(false);
        nav_Menu.findItem(R.id.PurchaseID).setVisible(false);
        if (auth_state == 1) {
            nav_Menu.findItem(R.id.logout).setVisible(true);
        } else {
            nav_Menu.findItem(R.id.logout).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop: the auth listener is attached only while the screen is started.
        mAuth.addAuthStateListener(mAuthListener);

    }

    @Override
    protected void onStop() {
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
        super.onStop();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed(){
        // Back first closes an open drawer, and closes the screen only when the drawer is already
        // shut.
        if(drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawer(Gravity.LEFT);
        }else{  finish();}
    }
    @Override
    protected void onPause() {
        super.onPause();
        // the listener is only set up once the user is signed in
        if (nowOrdersRef != null) {
            // Stops syncing and listening while the screen is not in front; onPostResume restores
            // both.
            nowOrdersRef.keepSynced(false);
            nowOrdersRef.removeEventListener(nowOrdersListener);
        }
        // Unless the shift was ended, order listening goes on in LestiningService after the screen
        // leaves the foreground.
        if (!shiftEnded) {
            Intent listeningIntent = new Intent(this, LestiningService.class);
            // From Android 8.0 (API 26) on, a service started while the app may be in the
            // background needs startForegroundService, and the service must then call
            // startForeground soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(listeningIntent);
            } else {
                startService(listeningIntent);
            }

        }
    }
}

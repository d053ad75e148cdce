/*
 * Lists the pending requests to join the signed-in user's company, inside the same
 * drawer-and-toolbar frame as the members screen. An auth listener, attached in onStart and
 * detached in onStop, calls getJoiningRequests once it sees a signed-in user. That method reads
 * the company's joiningRequest node once, turns each child into a ListJoining and hands the whole
 * list to a new Joining_Adapter. Session values come from the application object cast to UserCons,
 * and a missing value on resume or a signed-out user sends the screen to Start. The drawer opens
 * other screens, shares an invite carrying the company ID, or signs out.
 */
package com.obbenor.Admin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import com.obbenor.Adapter.Joining_Adapter;
import com.obbenor.Constants.ListJoining;
import com.obbenor.Constants.MyUtil;
import com.obbenor.Constants.UserCons;
import com.obbenor.HelpSlider;
import com.obbenor.Order;
import com.obbenor.Profile;
import com.obbenor.Purchase;
import com.obbenor.R;
import com.obbenor.Start;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class JoiningRequests extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Rows for the adapter. It is cleared and fully refilled inside one callback, so unlike the
     * member list it is complete before it is shown.
     */
    private List<ListJoining> listItems;
    /**
     * 1 while the auth listener sees a signed-in user, 0 otherwise. It controls the logout item's
     * visibility and whether logout signs out.
     */
    private int auth_state;
    /**
     * The application context cast to UserCons, holding the company ID, user, title and
     * subscription values used by this screen.
     */
    public UserCons userCons;
    private TextView thisVersionID;
    private MyUtil myUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joining_requests);
        Log.e("JoiningRequests", "JoiningRequests: " );

        myUtil = new MyUtil(JoiningRequests.this);
        userCons = (UserCons) getApplicationContext();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        setNavigationViewListner();
        //getNavitagion
        drawerLayout = findViewById(R.id.start);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawerLayout,R.string.open,R.string.close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //SetSubscription Starting & end Date
        thisVersionID = findViewById(R.id.thisVersionID);
        // The start and end values must be decimal strings of epoch milliseconds. A null or
        // non-numeric value makes Long.parseLong throw when the screen is created.
        if(userCons.isPurchased()){
            String startDate = userCons.getSubscriptionStartDate();
            String endDate = userCons.getSubscriptionEndDate();
            long longStartDate = Long.parseLong(startDate);
            long longEndDate = Long.parseLong(endDate);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            //Set the date into readable form
            String StartDate = simpleDateFormat.format(new Date(longStartDate));
            String EndDate = simpleDateFormat.format(new Date(longEndDate));
            String versionIS = "Full Version"+"\n"+"Registration Date: "+StartDate+"\n"+"Registration End: "+EndDate;
            //Set Version Date
            thisVersionID.setText(versionIS);
        }else {
            //If company is not purchased the Product yet
            thisVersionID.setText("Free Version");
        }

        mAuth = FirebaseAuth.getInstance();
        // Called when added in onStart and on each later auth change, so the request list is read
        // again every time the screen returns to the foreground.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() != null) {
                    auth_state = 1;
                    // Refreshes the drawer through onPrepareOptionsMenu so the logout item appears
                    // now that auth_state is 1.
                    invalidateOptionsMenu();
                    //Load the company's joining requests
                    getJoiningRequests();

                } else {
                    //Navigate the user to choose one of the option to sign-in
                    auth_state = 0;
                    // Without a user there is nothing to show, so the screen hands over to Start
                    // and removes itself from the back stack.
                    startActivity(new Intent(JoiningRequests.this, Start.class));
                    finish();
                }
            }
        };
        recyclerView = findViewById(R.id.recyclerview_id);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        listItems = new ArrayList<>();
    }

    /**
     * Reads companies/<coID>/joiningRequest once and rebuilds the whole list from its children. It
     * needs a non-null company ID in UserCons.
     */
    private void getJoiningRequests(){
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("companies").child(userCons.getCoID()).child("joiningRequest");
        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Detaching on the first call makes the value listener a single read, so a new
                // request arriving later does not trigger a second pass while the screen is open.
                databaseReference.removeEventListener(this);
                // Each read starts from an empty list, so a return to this screen shows each
                // request once.
                listItems.clear();
                if(snapshot.exists()){
                    for(DataSnapshot singleJoiningRequests : snapshot.getChildren()){
                        //Get Joining Requests List
                        String userUID = String.valueOf(singleJoiningRequests.child("userUID").getValue());
                        String userName = String.valueOf(singleJoiningRequests.child("name").getValue());
                        String userDep = String.valueOf(singleJoiningRequests.child("department").getValue());
                        String userTitle = String.valueOf(singleJoiningRequests.child("title").getValue());
                        String CompanyID = String.valueOf(singleJoiningRequests.child("companyID").getValue());
                        String Time = String.valueOf(singleJoiningRequests.child("time").getValue());

                        final ListJoining listJoining= new ListJoining();
                        listJoining.setUID(userUID);
                        listJoining.setName(userName);
                        listJoining.setDepart(userDep);
                        listJoining.setTitle(userTitle);
                        listJoining.setCompanyID(CompanyID);
                        listJoining.setTime(Time);
                        listItems.add(listJoining);
                    }
                }
                //Set Data to Adapter
                adapter = new Joining_Adapter(JoiningRequests.this, JoiningRequests.this, listItems);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Guards against a restored process whose UserCons lost its values. Any null among the
        // four sends the user to Start before the list or drawer reads them.
        if (userCons.getCoID() == null || userCons.getName() == null || userCons.getUID() == null || userCons.getTitle() == null) {
            startActivity(new Intent(this, Start.class));
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attached here and removed in onStop, so the listener fires on every return to the
        // foreground and getJoiningRequests reloads into a cleared list.
        mAuth.addAuthStateListener(mAuthListener);
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    //Onclick on Item of menu and toolbar
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The drawer toggle handles the home button. Any other item goes to the default handling.
        if (actionBarDrawerToggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Navigation items other than About and Invite finish this screen after starting the next,
        // so Back does not return here.
        switch (item.getItemId()) {
            case R.id.profile:
                startActivity(new Intent(this, Profile.class));
                finish();
                return true;
            case R.id.JoiningRequests:
                // This item reopens the requests screen itself. It is hidden here by
                // onPrepareOptionsMenu.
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
                return true;
            case R.id.OrderList:
                startActivity(new Intent(this, Order.class));
                finish();
                return true;
            case R.id.PurchaseID:
                //Get Full Version over here of company version control service
                startActivity(new Intent(this, Purchase.class));
                finish();
                return true;
            case R.id.Help:
                //About HELP
                startActivity(new Intent(this, HelpSlider.class));
                finish();
                return true;
            case R.id.About:
                //Check website of company
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.company_link))));
                return true;
            case R.id.Invite:
                //Invite Friends!
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The message includes the company ID needed to request joining, and it is sent as
                // plain text through a share chooser.
                String inviteMessage = "Please join my company!" + "\n" + "Just download this application and join my company" + "\n" + " Please use this ID as my company ID: " + userCons.getCoID() + "\n" + "https://play.google.com/store/apps/details?id=com.obbenor";
                sendIntent.putExtra(Intent.EXTRA_TEXT, inviteMessage);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share Using"));
                return true;
            case R.id.logout:
                // Signs out only if the listener has recorded a user. The completion callback
                // finishes the screen, and the still-attached auth listener then sees no user and
                // starts Start.
                if (auth_state == 1) {
                    AuthUI.getInstance().signOut(this).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            //Callback for Log out
                            finish();
                        }
                    });
                }
                return true;
            default:
                //Nothing over here
                return true;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Visibility is set on the drawer's menu found by ID. The options menu parameter is only
        // passed through to the superclass.
        NavigationView navigationView = findViewById(R.id.nav_view_id);
        final Menu theMENU = navigationView.getMenu();
        theMENU.findItem(R.id.profile).setVisible(true);
        theMENU.findItem(R.id.MyTOTALorders).setVisible(true);
        theMENU.findItem(R.id.OrderList).setVisible(true);
        theMENU.findItem(R.id.About).setVisible(true);
        theMENU.findItem(R.id.Help).setVisible(true);
        theMENU.findItem(R.id.ShiftEnd).setVisible(false);
        // On this screen the requests item and ShiftEnd are hidden, while the member list item
        // depends on the title below.
        theMENU.findItem(R.id.JoiningRequests).setVisible(false);

        // A null title counts as no admin. Purchase shows only for unpaid admins, and the member
        // list only for admins.
        if ("admin".equals(userCons.getTitle())){
            if(userCons.isPurchased()){
                theMENU.findItem(R.id.PurchaseID).setVisible(false);
            }else {
                theMENU.findItem(R.id.PurchaseID).setVisible(true);
            }
            theMENU.findItem(R.id.UserTotalOrdersID).setVisible(true);
        }else{
            theMENU.findItem(R.id.PurchaseID).setVisible(false);
            theMENU.findItem(R.id.UserTotalOrdersID).setVisible(false);
        }
        // Logout stays hidden until the auth listener has confirmed a signed-in user and refreshed
        // the menu.
        if(auth_state==1){
            theMENU.findItem(R.id.logout).setVisible(true);
        }else {
            theMENU.findItem(R.id.logout).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    //Set NavigationListener
    private void setNavigationViewListner() {
        NavigationView navigationView = findViewById(R.id.nav_view_id);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back replaces the usual previous-screen behaviour: it always opens Order and closes this
        // screen.
        startActivity(new Intent(this, Order.class));
        finish();
    }
}

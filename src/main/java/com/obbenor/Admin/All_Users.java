/*
 * Shows the company's members in a list, inside a screen with a navigation drawer and a line
 * giving the subscription state. Once an auth listener, attached in onStart and detached in
 * onStop, sees a signed-in user, getCompanyUsers reads the company's member keys. For each key,
 * getUsersName and then getUserDep read that member's name and department, add one row to the
 * shared list and rebuild the adapter. Session values come from the application object cast to
 * UserCons, and a missing value on resume or a signed-out user sends the screen to Start. The
 * drawer items open other screens, share an invite or sign out.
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
import com.obbenor.Adapter.All_Users_Adapter;
import com.obbenor.Constants.ListUsers;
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

public class All_Users extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Rows for the adapter. getCompanyUsers clears it, and each finished getUserDep callback
     * appends one member, so it fills a row at a time after the loop has run.
     */
    private List<ListUsers> listItems;
    private TextView thisVersionID;
    /**
     * Set to 1 by the auth listener when a user is signed in and to 0 otherwise.
     * onPrepareOptionsMenu reads it to show the logout item, and the logout case only signs out
     * when it is 1.
     */
    private int auth_state;
    /**
     * The application context cast to UserCons, which holds the session values (company ID, name,
     * UID, title, purchase state) read across this screen.
     */
    public UserCons userCons;
    private MyUtil myUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_users);
        Log.e("All_Users", "Users: " );

        myUtil = new MyUtil(All_Users.this);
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
        // Both subscription values are stored as strings of milliseconds since the epoch.
        // Long.parseLong throws NumberFormatException if either is null or not a plain decimal
        // number, so a purchased session must carry both.
        if(userCons.isPurchased()){
            String startDate = userCons.getSubscriptionStartDate();
            String endDate = userCons.getSubscriptionEndDate();
            long longStartDate = Long.parseLong(startDate);
            long longEndDate = Long.parseLong(endDate);
            // Locale.ENGLISH keeps the digits and separators in ASCII whatever the device
            // language, while the time zone used is still the device default.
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

        //-----------------Authentications------------------------------------------------------

        mAuth = FirebaseAuth.getInstance();
        // Fires once when added in onStart and again on each sign-in or sign-out, so the member
        // list is read at least once per visit to the foreground.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() != null) {
                    auth_state = 1;
                    // This makes the system call onPrepareOptionsMenu again, which now sees
                    // auth_state 1 and shows the logout item in the drawer.
                    invalidateOptionsMenu();
                    //Load the company members
                    getCompanyUsers();
                } else {
                    //Navigate the user to choose one of the option to sign-in
                    auth_state = 0;
                    // With no signed-in user the screen goes to Start and finishes, so a back
                    // press cannot return to a member list with no user behind it.
                    startActivity(new Intent(All_Users.this, Start.class));
                    finish();
                }
            }
        };

        recyclerView = findViewById(R.id.recyclerview_id);
        // The row count changes often, but the list's own size is fixed by its layout, so
        // RecyclerView can skip re-measuring itself on each update.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        listItems = new ArrayList<>();

    }
    /**
     * Reads the keys under companies/<coID>/members and starts a name lookup for each key, showing
     * the progress dialog while it does so. It needs a non-null company ID from UserCons.
     */
    private void getCompanyUsers(){
        //Fetching through a callback
        myUtil.ShowDialog();
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("companies").child(userCons.getCoID()).child("members");
        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Removing the listener on its first call turns this into a one-time read. A later
                // change to the members node would otherwise re-run the loop and start another set
                // of lookups.
                databaseReference.removeEventListener(this);
                // A new load starts from an empty list, so a return to this screen shows each
                // member once.
                listItems.clear();
                // Used to close the dialog once the loop has started the last lookup. With three
                // members, dialogGet reaches 3 on the third pass and the dialog is dismissed then,
                // before the name and department reads have answered.
                long children = snapshot.getChildrenCount();
                int dialogGet = 0;
                if(snapshot.exists()){
                    for(DataSnapshot singleMembers: snapshot.getChildren()){
                        //company members
                        String userUID = String.valueOf(singleMembers.getKey());
                        // Each key is a member UID. The row itself is built later, in getUserDep,
                        // after both of that member's reads return.
                        getUsersName(userUID);
                        dialogGet++;
                        if(dialogGet==children){
                            myUtil.DismissDialog();
                        }
                    }
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                myUtil.DismissDialog();
                myUtil.showText(error.getMessage());
            }
        });
    }

    /**
     * First of the two chained reads for one member: it fetches allMembers/<uid>/name once and
     * passes the name on to getUserDep. A member with no stored name gets no row.
     */
    private void getUsersName(final String userUID){
        final DatabaseReference nameRef = FirebaseDatabase.getInstance().getReference().child("allMembers").child(userUID).child("name");
        nameRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                nameRef.removeEventListener(this);
                if(snapshot.exists()){
                    String userName = String.valueOf(snapshot.getValue());
                    getUserDep(userUID,userName);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                myUtil.showText(error.getMessage());
            }
        });
    }

    /**
     * Fetches allMembers/<uid>/department once, builds the ListUsers row from the UID, name and
     * department, appends it and shows the list again.
     */
    private void getUserDep(final String userUID, final String userName){
        //Fetching through a callback
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("allMembers").child(userUID).child("department");
        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                databaseReference.removeEventListener(this);
                // When no department is stored, userDep stays empty, which is not "null", so the
                // row gets an empty department. Only a stored text of "null" becomes "service".
                String userDep = "";
                if(snapshot.exists()){
                    //Get User Department
                    userDep = String.valueOf(snapshot.getValue());
                }
                final ListUsers listUsers= new ListUsers();
                listUsers.setUID(userUID);
                listUsers.setName(userName);
                if(!userDep.equals("null")) {
                    listUsers.setDepart(userDep);
                }else{
                    listUsers.setDepart("service");
                }
                listItems.add(listUsers);
                //Set Data to Adapter
                adapter = new All_Users_Adapter(All_Users.this, All_Users.this, listItems);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                myUtil.showText(error.getMessage());
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // A restored process can come back with an empty UserCons. If any of the four session
        // values is null, the screen goes to Start before the member list or menu uses them.
        if (userCons.getCoID() == null || userCons.getName() == null || userCons.getUID() == null || userCons.getTitle() == null) {
            startActivity(new Intent(this, Start.class));
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered in onStart and removed in onStop. Each return to the
        // foreground fires it again and reloads the members into a cleared list.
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
        // Lets the toolbar's home button open and close the drawer. Other items fall through to
        // the default handling.
        if (actionBarDrawerToggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Most items open their screen and finish this one, so the back stack does not grow. About
        // and Invite leave this screen open beneath the browser or share sheet.
        switch (item.getItemId()) {
            case R.id.profile:
                startActivity(new Intent(this, Profile.class));
                finish();
                return true;
            case R.id.JoiningRequests:
                startActivity(new Intent(this, JoiningRequests.class));
                finish();
                return true;
            case R.id.UserTotalOrdersID:
                // This item reopens this same screen. onPrepareOptionsMenu hides it here, so it is
                // only reached from other screens.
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
                // The invite text carries the company ID so the receiver can enter it when asking
                // to join. The share chooser lets the user pick the app that sends it.
                String inviteMessage = "Please join my company!" + "\n" + "Just download this application and join my company" + "\n" + " Please use this ID as my company ID: " + userCons.getCoID() + "\n" + "https://play.google.com/store/apps/details?id=com.obbenor";
                sendIntent.putExtra(Intent.EXTRA_TEXT, inviteMessage);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share Using"));
                return true;
            case R.id.logout:
                // Sign-out only runs when the listener has seen a user. On completion this screen
                // finishes, and the auth listener, still attached while the screen is visible,
                // sees no user and opens Start.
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
        // Works on the drawer's menu, not the options menu passed in. The visibility it sets is
        // refreshed whenever invalidateOptionsMenu is called.
        NavigationView navigationView = findViewById(R.id.nav_view_id);
        final Menu theMENU = navigationView.getMenu();
        theMENU.findItem(R.id.profile).setVisible(true);
        theMENU.findItem(R.id.MyTOTALorders).setVisible(true);
        theMENU.findItem(R.id.OrderList).setVisible(true);
        theMENU.findItem(R.id.About).setVisible(true);
        theMENU.findItem(R.id.Help).setVisible(true);
        theMENU.findItem(R.id.ShiftEnd).setVisible(false);
        // The members item is hidden on the members screen itself, and ShiftEnd is hidden for
        // every user here.
        theMENU.findItem(R.id.UserTotalOrdersID).setVisible(false);

        // A null title (a restored process, on its way to Start) counts as no admin. Purchase is
        // offered only to admins of companies that have not paid, and Joining Requests only to
        // admins.
        if ("admin".equals(userCons.getTitle())){
            if(userCons.isPurchased()){
                theMENU.findItem(R.id.PurchaseID).setVisible(false);
            }else {
                theMENU.findItem(R.id.PurchaseID).setVisible(true);
            }
            theMENU.findItem(R.id.JoiningRequests).setVisible(true);
        }else{
            theMENU.findItem(R.id.PurchaseID).setVisible(false);
            theMENU.findItem(R.id.JoiningRequests).setVisible(false);
        }
        // Logout shows only after the auth listener has set auth_state to 1, so it stays hidden
        // until the first auth callback.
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
        // Back always leads to the Order screen and closes this one, whatever screen came before.
        startActivity(new Intent(this, Order.class));
        finish();
    }
}

/*
 * Shows the signed-in member's order items in a list and hosts the navigation drawer that leads to
 * the app's other screens. onCreate builds the views and an auth listener. That listener, attached
 * in onStart and removed in onStop, loads the items from the member's allMembers node once a user
 * is signed in and hands them to My_Adapter together with the total text and the submit button.
 * For admins it then keeps a listener on the company's joining requests that turns the bell red
 * and plays a sound until onDestroy. The session in the UserCons application object decides which
 * menu items appear, and each return from a pause recreates the activity.
 */
package com.obbenor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.obbenor.Adapter.My_Adapter;
import com.obbenor.Admin.All_Users;
import com.obbenor.Admin.JoiningRequests;
import com.obbenor.Admin.MyTotalOrders;
import com.obbenor.Constants.ListItem;
import com.obbenor.Constants.MyUtil;
import com.obbenor.Constants.UserCons;
import com.obbenor.Services.SoundService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Order extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onPause and read in onPostResume, so that coming back from a pause recreates the
     * activity; a new instance starts with false, so the first resume after onCreate does not
     * recreate again.
     */
    private boolean paused;
    public UserCons userCons;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    private List<ListItem> listItems;
    private RecyclerView.Adapter adapter;
    private String userItem;
    private String userItemDes;
    private TextView TotalOrder;
    private ImageView imageView;
    private Button Submit;
    private FirebaseAuth mAuth;
    private String USERUID;
    /**
     * 1 once the auth listener has seen a signed-in user and 0 after it sees none;
     * onPrepareOptionsMenu shows the logout item from it, and the logout case only signs out when
     * it is 1.
     */
    private int auth_state;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private MyUtil myUtil;
    private TextView thisVersionID;
    /**
     * Query and listener are kept together so onDestroy can detach the listener; both stay null
     * unless CheckForNewNotification ran, which only happens for admins.
     */
    private Query joiningRequests;
    private ValueEventListener joiningListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        Log.e("Order", "Order: ");
        myUtil = new MyUtil(this);
        userCons = (UserCons) getApplicationContext();
        thisVersionID = findViewById(R.id.thisVersionID);
        // Subscription start and end are stored as epoch-millisecond strings; Long.parseLong
        // throws NumberFormatException if either is not a number, so a purchased session needs
        // both set.
        if (userCons.isPurchased()) {
            String substart = userCons.getSubscriptionStartDate();
            String subend = userCons.getSubscriptionEndDate();
            long subStratTime = Long.parseLong(substart);
            long subEndTime = Long.parseLong(subend);
            // Both dates are shown as day/month/year with English locale rules, in the device's
            // default time zone.
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            Date startDate = new Date(subStratTime);
            Date endDate = new Date(subEndTime);
            String msg = "Full Version\n" +
                    "Registration Date: " + dateFormat.format(startDate) +
                    "\nRegistration End: " + dateFormat.format(endDate);
            thisVersionID.setText(msg);

        } else {
            thisVersionID.setText("Free Version");
        }
        //toolbar stuffs
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        //navigation listner
        setNavigationViewListner();
        drawerLayout = findViewById(R.id.start);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        // Shows the home button, which the drawer toggle draws as the drawer icon and handles in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        imageView = findViewById(R.id.notifications_add);
        // The title is null after the process was restored; onPostResume then sends the user to
        // Start.
        if (!"admin".equals(userCons.getTitle())) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            // The admin's bell opens the joining requests screen and finishes this one, so back
            // from there does not return here.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Order.this, JoiningRequests.class));
                    finish();
                }
            });
        }
        mAuth = FirebaseAuth.getInstance();
        // Runs on every auth state change while attached, including once right after
        // addAuthStateListener in onStart.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    USERUID = user.getUid();
                    auth_state = 1;
                    // Makes onPrepareOptionsMenu run again now that auth_state is 1, so the drawer
                    // shows the logout item.
                    invalidateOptionsMenu();
                    getUsersItems(USERUID);
                } else {
                    // User is signed out
                    auth_state = 0;
                    startActivity(new Intent(Order.this, Start.class));
                    finish();
                }
            }
        };
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Order.this, AddItem.class));
            }
        });
        recyclerView = findViewById(R.id.recyclerview_id);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; getUsersItems appends one ListItem per stored item and the adapter is
        // given this same list.
        listItems = new ArrayList<>();
        TotalOrder = findViewById(R.id.TotalOrderText);
        Submit = findViewById(R.id.SubmitIt);

    }

    /**
     * Reads the member's items once, builds the list adapter from them, and for admins continues
     * into CheckForNewNotification; the progress dialog shown here is closed by whichever callback
     * finishes the work.
     */
    private void getUsersItems(final String USERUID) {
        myUtil.ShowDialog();
        DatabaseReference itemsRef = FirebaseDatabase.getInstance().getReference().child("allMembers")
                .child(USERUID).child("items");
        itemsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Removing the listener on its first callback turns it into a single read, so
                // later changes to the items do not reach this screen until it is recreated.
                itemsRef.removeEventListener(this);
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    // String.valueOf turns a missing child into the text "null", so an item
                    // without a description shows "null".
                    userItem = String.valueOf(ds.child("item").getValue());
                    userItemDes = String.valueOf(ds.child("description").getValue());
                    ListItem Item = new ListItem();
                    Item.setDescription(userItem);
                    Item.setDescription2(userItemDes);
                    listItems.add(Item);
                }
                //recycler view adapter
                adapter = new My_Adapter(Order.this, Order.this, listItems, TotalOrder, USERUID, Submit);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // Non-admins are done here; for admins the dialog stays up until the first
                // callback of the joining-request listener closes it.
                if (!"admin".equals(userCons.getTitle())) {
                    myUtil.DismissDialog();
                } else {
                    CheckForNewNotification();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                myUtil.DismissDialog();
                myUtil.showText(databaseError.getMessage());
            }
        });
    }

    /**
     * Watches the company's joiningRequest node so an admin hears about new join requests while
     * this screen exists.
     */
    private void CheckForNewNotification() {
        DatabaseReference requestsRef = FirebaseDatabase.getInstance().getReference().child("companies")
                .child(userCons.getCoID()).child("joiningRequest");
        // keepSynced keeps a local copy of the requests node up to date, so the listener can fire
        // from that cache.
        requestsRef.keepSynced(true);
        // Ordering by key and keeping the last one means the snapshot holds at most one request;
        // for example three pending requests give a snapshot of only the last key, which still
        // exists.
        joiningRequests = requestsRef.orderByKey().limitToLast(1);
        joiningListener = joiningRequests.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Fires on attach and again on each change while attached; every time at least one
                // request is pending, the bell turns red and SoundService is started with "Sound"
                // set to "Joining".
                if (dataSnapshot.exists()) {
                    imageView.setImageResource(R.drawable.notifications_red);
                    Intent sound = new Intent(getApplicationContext(), SoundService.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Sound", "Joining");
                    sound.putExtras(bundle);
                    startService(sound);
                    myUtil.DismissDialog();
                } else {
                    myUtil.DismissDialog();
                }
            }

            @Override
            public void onCancelled(DatabaseError dbError) {
                myUtil.DismissDialog();
                myUtil.showText(dbError.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Each instance (one per recreate) listens for requests only while it exists.
        if (joiningListener != null) {
            joiningRequests.removeEventListener(joiningListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The dialog is closed before pausing so it is not left attached to a window that may be
        // recreated.
        myUtil.DismissDialog();
        this.paused = true;
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // All four session fields must be present; any missing one sends the user to Start
        // instead.
        if (userCons.getCoID() != null && userCons.getName() != null
                && userCons.getUID() != null && userCons.getTitle() != null) {
            //recreating the activity when after activity resume
            if (this.paused) {
                // recreate runs onCreate again on a new instance, which reattaches the auth
                // listener and reloads the items.
                recreate();
                this.paused = false;
            }
        } else {
            startActivity(new Intent(Order.this, Start.class));
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener lives only between onStart and onStop, so auth changes while stopped are
        // not seen until the next start.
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
        // The drawer toggle consumes taps on the home button to open or close the drawer; other
        // items fall through to the default handling.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Destinations that replace this screen finish it; About and Invite open something outside
        // the app and leave Order in place.
        switch (item.getItemId()) {
            case R.id.profile:
                startActivity(new Intent(Order.this, Profile.class));
                finish();
                return true;
            case R.id.MyTOTALorders:
                startActivity(new Intent(Order.this, MyTotalOrders.class));
                finish();
                return true;
            case R.id.About:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.company_link))));
                return true;
            case R.id.Help:
                startActivity(new Intent(this, HelpSlider.class));
                finish();
                return true;

            case R.id.Invite:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The invite text carries the company ID so the receiver can enter it when
                // joining.
                String inviteMessage = "Please join my company!\n" +
                        "Just download this application and join my company\n" +
                        " Please use this ID as my company ID: " + userCons.getCoID()
                        + "\n" + "https://play.google.com/store/apps/details?id=com.obbenor";
                sendIntent.putExtra(Intent.EXTRA_TEXT, inviteMessage);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share Using"));
                return true;
            case R.id.OrderList:
                startActivity(new Intent(Order.this, Order.class));
                finish();
                return true;
            case R.id.UserTotalOrdersID:
                startActivity(new Intent(Order.this, All_Users.class));
                finish();
                return true;
            case R.id.JoiningRequests:
                startActivity(new Intent(Order.this, JoiningRequests.class));
                finish();
                return true;
            case R.id.PurchaseID:
                startActivity(new Intent(Order.this, Purchase.class));
                finish();
                return true;
            case R.id.logout:
                //signout
                if (auth_state == 1) {
                    AuthUI.getInstance()
                            .signOut(this)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    finish();
                                }
                            });
                }
                return true;
            // Any other item is reported as handled without doing anything.
            default:
                return true;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        NavigationView view = findViewById(R.id.nav_view_id);
        Menu nav_Menu = view.getMenu();
        nav_Menu.findItem(R.id.profile).setVisible(true);
        nav_Menu.findItem(R.id.MyTOTALorders).setVisible(true);
        nav_Menu.findItem(R.id.OrderList).setVisible(false);
        nav_Menu.findItem(R.id.About).setVisible(true);
        nav_Menu.findItem(R.id.Help).setVisible(true);
        nav_Menu.findItem(R.id.ShiftEnd).setVisible(false);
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
        if (auth_state == 1) {
            nav_Menu.findItem(R.id.logout).setVisible(true);
        } else {
            nav_Menu.findItem(R.id.logout).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void setNavigationViewListner() {
        NavigationView view = findViewById(R.id.nav_view_id);
        view.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a second back finishes the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            finish();
        }
    }
}

/*
 * Runs the launch screen, which routes a user to the right next screen based on Firebase sign-in
 * state and several database reads. The auth listener first checks a first-run preference, then
 * sign-in, then starts a chain of one-shot reads: CheckVersion, then CheckUserExistance, then
 * CheckNumberOfUsers, then GoTHere. A progress dialog opened in CheckVersion stays up across this
 * chain and is dismissed where a branch ends. Known members have their profile copied into the
 * shared UserCons application object before routing by title. Users with no member record instead
 * get buttons to create a company or to join one by ID, and the ID is checked against the database
 * first.
 */
package com.obbenor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obbenor.Admin.NewCompany;
import com.obbenor.Constants.MyUtil;
import com.obbenor.Constants.UserCons;
import com.obbenor.Service.MainService;
import com.obbenor.Service.NewService;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;

public class Start extends AppCompatActivity {
    private MyUtil myUtil;
    /**
     * Holds the profile values set by the lookups below; it lives on the application object, so it
     * outlives this activity.
     */
    public UserCons userCons;
    private Button NewCoButID, JoinExistCoButID, JoinAsMemberButID, JoinAsServiceButID, logOutBut;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private EditText CoIDID;
    /**
     * RequestedVersion keeps the last value read in CheckVersion; e.g. a stored 7.5 gives 7.0 <
     * 7.5 and opens the upgrade screen, while a stored 7 is not greater and lets the chain
     * continue.
     */
    private double currentVersion = 7.0, RequestedVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_start);
        Log.e("Start", "Start: ");
        myUtil = new MyUtil(Start.this);
        // The cast only works if the manifest declares UserCons as the application class;
        // otherwise it throws ClassCastException.
        userCons = (UserCons) getApplicationContext();

        // Every control starts hidden and is shown only when CheckUserExistance finds no member
        // record, or when the join button is pressed.
        NewCoButID = findViewById(R.id.NewCoButID);
        NewCoButID.setVisibility(View.INVISIBLE);
        JoinExistCoButID = findViewById(R.id.JoinExistCoButID);
        JoinExistCoButID.setVisibility(View.INVISIBLE);
        JoinAsMemberButID = findViewById(R.id.JoinAsMemberButID);
        JoinAsMemberButID.setVisibility(View.INVISIBLE);
        JoinAsServiceButID =  findViewById(R.id.JoinAsServiceButID);
        JoinAsServiceButID.setVisibility(View.INVISIBLE);
        CoIDID = findViewById(R.id.CoIDID);
        CoIDID.setVisibility(View.INVISIBLE);
        // The filter is attached before the field is ever shown, so typed IDs are cleaned from the
        // first keystroke.
        limitTheEditeText(CoIDID);
        logOutBut = findViewById(R.id.logOutBut);
        logOutBut.setVisibility(View.INVISIBLE);

        JoinAsServiceButID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IDs shorter than five characters after trimming are rejected with no database
                // query; e.g. " ab12 " trims to "ab12", which has length 4 and shows the message.
                if(CoIDID.getText() == null || CoIDID.getText().toString().trim().length() < 5){
                    myUtil.showText("Please enter Valid ID!");
                }else{
                    // The "service" tag makes CheckCompanyExistance open the service registration
                    // screen instead of the user one.
                    CheckCompanyExistance(CoIDID.getText().toString().trim(), "service");

                }
            }
        });

        logOutBut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The activity finishes in onComplete, which runs whether sign-out succeeded or
                // failed.
                AuthUI.getInstance().signOut(Start.this).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        finish();
                    }
                });
            }

        });

        NewCoButID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishing removes this screen from the back stack, so Back from the new screen
                // does not return here.
                startActivity(new Intent(Start.this, NewCompany.class));
                finish();

            }
        });

        JoinExistCoButID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the join step by showing the ID field and both join buttons and
                // hiding the two first-choice buttons.
                JoinAsMemberButID.setVisibility(View.VISIBLE);
                JoinAsServiceButID.setVisibility(View.VISIBLE);
                CoIDID.setVisibility(View.VISIBLE);
                JoinExistCoButID.setVisibility(View.INVISIBLE);
                NewCoButID.setVisibility(View.INVISIBLE);


            }
        });

        JoinAsMemberButID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(CoIDID.getText() == null || CoIDID.getText().toString().trim().length() < 5){
                    myUtil.showText("Please enter Valid ID!");
                }else{
                    CheckCompanyExistance(CoIDID.getText().toString().trim(), "user");

                }

            }
        });
        mAuth = FirebaseAuth.getInstance();

        // Registered in onStart and removed in onStop, so it may fire again on each return to the
        // foreground and rerun the whole check chain.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                SharedPreferences prefs = getSharedPreferences("SecurityInfo", MODE_PRIVATE);
                // Only the key's presence is tested, not its value; without it, the help slider
                // opens whether or not anyone is signed in.
                if(!prefs.contains("firstTime")){
                    startActivity(new Intent(Start.this, HelpSlider.class));
                    finish();
                }else{
                    if (user != null) {
                        String uid = user.getUid();
                        // Tags later crash reports with the signed-in user's ID.
                        Crashlytics.setUserIdentifier(uid);
                        CheckVersion(uid);
                    } else {
                        startActivity(new Intent(Start.this, Authentication.class));
                        finish();
                    }
                }

            }
        };

    }
    /**
     * Carries the cleaned text between the nested onTextChanged calls made by the filter below.
     */
    String newStr = "";

    // Filters typed text down to the allowed ID characters by clearing and re-appending the cleaned value
    private void limitTheEditeText(final EditText editText){

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trace for typing "ab-1": s differs from newStr "", so "ab1" is stored and the
                // field cleared. The clear re-enters here with empty s, and append("ab1")
                // re-enters again with s equal to newStr, so nothing happens. Only then is newStr
                // reset. Resetting newStr before the append would make that re-entry clear the
                // field again.
                if (s.toString().isEmpty()) {
                    editText.append(newStr);
                    newStr = "";
                }else if(!s.toString().equals(newStr)){
                    // Keeps letters, digits and spaces; outer spaces are removed later by trim,
                    // and none of these characters is forbidden in a database key.
                    String newString = s.toString().replaceAll("[^A-Za-z0-9 ]", "");
                    newStr = newString;
                    editText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void CheckVersion(final String UID){
        Log.e("Start", "CheckVersion "+UID );
        // This dialog stays open through the member and subscription lookups; each branch that
        // ends the chain dismisses it.
        myUtil.ShowDialog();
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("SINGLECHILDS").child("REQUESTEDVERSION");
        // Removing the listener as its first step turns this persistent listener into a single
        // read, so later edits to the version node do not rerun the checks.
        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                databaseReference.removeEventListener(this);
                Log.e("Start", "gwa " );

                if (dataSnapshot.getValue() != null) {
                    Log.e("Start", "dataSnapshot.getValue() != null " );

                    // The stored value is parsed from its string form, so a value that is not a
                    // number makes parseDouble throw NumberFormatException.
                    RequestedVersion = Double.parseDouble(dataSnapshot.getValue().toString());
                    if(currentVersion < RequestedVersion){
                        myUtil.DismissDialog();
                        Log.e("Start", "Error UpgradeVersion " );
                        startActivity(new Intent(Start.this, UpgradeVersion.class));
                        finish();
                    }else{
                        Log.e("Start", "CheckUserExistance " );
                        CheckUserExistance(UID);
                    }

                }else{
                    // With no version node, the user gets an error text and every button stays
                    // hidden, so there is no way forward from this screen.
                    myUtil.DismissDialog();
                    myUtil.showText("Error Version!");
                    Log.e("Start", "Error Version " );
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                myUtil.DismissDialog();
                myUtil.showText(databaseError.getMessage());
                Log.e("Start", databaseError.getMessage() );

            }
        });



}

    private void CheckUserExistance(String UID){
        Log.e("Start", "CheckUserExistance "+ UID);
        // The member record is keyed by the Firebase user ID; its presence decides between routing
        // onward and offering the create/join buttons.
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("allMembers").child(UID);
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                databaseReference.removeEventListener(this);

                if (dataSnapshot.exists()) {
                    // A missing child gives a null value, which String.valueOf turns into the text
                    // "null", so these fields can hold that literal string.
                    final String NAME = String.valueOf(dataSnapshot.child("name").getValue());
                    final String CoID = String.valueOf(dataSnapshot.child("companyID").getValue());
                    final String Title = String.valueOf(dataSnapshot.child("title").getValue());
                    final String Department = String.valueOf(dataSnapshot.child("department").getValue());
                    userCons.setCoID(CoID);
                    userCons.setName(NAME);
                    userCons.setTitle(Title);
                    userCons.setDepartment(Department);
                    userCons.setUID(UID);
                    // The dialog is left open here; CheckNumberOfUsers dismisses it once the
                    // subscription is decided.
                    CheckNumberOfUsers(CoID, Title);

                } else {
                    // A signed-in user with no member record is offered creating a company,
                    // joining one, or signing out.
                    myUtil.DismissDialog();
                    NewCoButID.setVisibility(View.VISIBLE);
                    JoinExistCoButID.setVisibility(View.VISIBLE);
                    logOutBut.setVisibility(View.VISIBLE);

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                myUtil.DismissDialog();
                myUtil.showText(databaseError.getMessage());

            }
        });


    }


    private void CheckNumberOfUsers(final String CoID, final String Title) {

        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("CompanyReadOnlyDetails").child(CoID);
        // Uses the same read-once pattern as CheckVersion, removing the listener in the first
        // callback.
        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                databaseReference.removeEventListener(this);
                Log.e("Start", " String.valueOf(dataSnapshot.child(paid)) :"+ dataSnapshot.child("paid"));
                // The paid flag is compared by its string form, so both a boolean true and the
                // text "true" count as paid; a missing company node counts as unpaid.
                if (dataSnapshot.getValue() != null && String.valueOf(dataSnapshot.child("paid").getValue()).equals("true")) {
                    Log.e("Start", " String.valueOf(dataSnapshot.child(paid)) : Tamam");
                    // Both dates are parsed as millisecond longs; a missing child becomes "null"
                    // and makes parseLong throw NumberFormatException.
                    final long subscriptionStartDate = Long.parseLong(String.valueOf(dataSnapshot.child("subscriptionStartDate").getValue()));
                    final long subscriptionEndDate = Long.parseLong(String.valueOf(dataSnapshot.child("subscriptionEndDate").getValue()));
                    long dateNowMillis = Calendar.getInstance().getTime().getTime();
                    // Only the end date gates access; e.g. an end 1000 ms after now marks the user
                    // as purchased, while an end at or before now shows the expiry dialog. The
                    // start date is only stored.
                    if(dateNowMillis < subscriptionEndDate){
                        userCons.setPurchased(true);
                        userCons.setSubscriptionStartDate(String.valueOf(subscriptionStartDate));
                        userCons.setSubscriptionEndDate(String.valueOf(subscriptionEndDate));
                        GoTHere(CoID,Title);
                        myUtil.DismissDialog();
                    }else{
                        ConfirmEndSuscription();
                    }

                } else {
                    Log.e("Start", " String.valueOf(dataSnapshot.child(paid)) : nottt  Tamam");
                    // Unpaid companies still route onward, just with purchased set to false.
                    userCons.setPurchased(false);
                    GoTHere(CoID,Title);
                    myUtil.DismissDialog();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                myUtil.DismissDialog();
                myUtil.showText(databaseError.getMessage());

            }
        });


    }

    private void ConfirmEndSuscription() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Sorry!");
        alertDialogBuilder.setMessage("Your Subscription has been expired.\nPlease renew it in order to continue (1$/month)");
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setPositiveButton("Upgrade",  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Upgrade opens the purchase screen; Close only finishes this activity, so neither
                // choice continues to the main screens.
                startActivity(new Intent(Start.this, Purchase.class));
                finish();

            }
        });
        alertDialogBuilder.setNegativeButton("Close",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.cancel();
            }
        });

        alertDialogBuilder.show();

    }

    private void GoTHere(String CoID,String Title) {
        myUtil.DismissDialog();
        Log.e("Start", Title+"  CoID "+ CoID);

        // Routing depends only on the title: "service" opens MainService, and "user" or "admin"
        // opens Order. Any other title, including the "null" text from a missing field, starts
        // nothing and leaves this screen with its controls hidden.
        if (Title.equals("service")) {
            userCons.setWho(Title);
            startActivity(new Intent(Start.this, MainService.class));
            finish();
        }

        if (Title.equals("user")||Title.equals("admin")) {
            userCons.setWho(Title);
            startActivity(new Intent(Start.this, Order.class));
            finish();
        }



    }

    private void CheckCompanyExistance(final String CoID,final String who) {

        Log.e("Start", CoID);
        myUtil.ShowDialog();
        // The cleaned, trimmed ID from the text field is used directly as the child key under
        // companies.
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("companies").child(CoID);
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                databaseReference.removeEventListener(this);

                if (dataSnapshot.exists()) {
                    // The company ID is stored before the screen is chosen. The who value comes
                    // only from the two join buttons, so exactly one of the branches below runs.
                    userCons.setCoID(CoID);
                    myUtil.DismissDialog();
                    if(who.equals("user")) {
                        userCons.setWho("user");
                        startActivity(new Intent(Start.this, NewUser.class));
                        finish();
                    }
                    if(who.equals("service")) {
                        userCons.setWho("service");
                        startActivity(new Intent(Start.this, NewService.class));
                        finish();
                    }

                }else{
                    // An unknown ID leaves the join controls visible so the user can correct it
                    // and try again.
                    myUtil.DismissDialog();
                    myUtil.showText("This ID Does Not Exist!");
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                myUtil.DismissDialog();
                myUtil.showText(databaseError.getMessage());
            }
        });

    }


    @Override
    public void onStart() {
        super.onStart();
        // Adding the listener here triggers a callback with the current auth state, which starts
        // the routing every time the activity becomes visible.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            // The removal pairs with onStart, so callbacks and database work are not started while
            // the activity is stopped.
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen first, then super finishes this activity instead
        // of going to any earlier screen.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
        super.onBackPressed();
    }


}

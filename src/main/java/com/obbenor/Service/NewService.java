/*
 * An activity where a signed-in user types a name and asks to join a company as "service" staff. A
 * Firebase auth listener, active between onStart and onStop, pre-fills the name and photo from the
 * account or sends a signed-out user to Authentication. The continue button checks the name and
 * passes it, the account UID and the company ID held in the application-wide UserCons to
 * RequestJoin. RequestJoin stores a NewUserObject under the company's joiningRequest node, then
 * shows a confirmation whose button closes the screen. A text watcher keeps the name field to
 * letters, digits and spaces.
 */
package com.obbenor.Service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.obbenor.Authentication;
import com.obbenor.Constants.MyUtil;
import com.obbenor.Constants.NewUserObject;
import com.obbenor.Constants.UserCons;
import com.obbenor.R;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

public class NewService extends AppCompatActivity {

    private Button continueButt;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private MyUtil myUtil;
    private EditText name;
    public UserCons userCons;
    private ImageView pic;
    /**
     * Set to 1 when the auth listener sees a signed-in user and to 0 when it does not.
     */
    private int auth_state;
    /**
     * userUID is filled in only by the auth listener, so a join request needs that listener to
     * have run with a signed-in user first.
     */
    private String userName,userUID,ValidUserName;
    /**
     * Holds the filtered text between the watcher clearing the field and putting the text back; it
     * is empty the rest of the time.
     */
    String newStr = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_service);
        Log.e("NewService", "NewService: ");
        myUtil =new MyUtil(NewService.this);
        // The application object is a UserCons, and it supplies the company ID that the join
        // request is filed under.
        userCons = (UserCons) getApplicationContext();
        pic = findViewById(R.id.imageView22);
        name = findViewById(R.id.Namee);
        // The watcher is attached before the auth listener fills in the field, so the account's
        // display name is filtered too: "Ann-Marie" shows as "AnnMarie".
        limitTheEditeText(name);
        continueButt = findViewById(R.id.button2);

        mAuth =FirebaseAuth.getInstance();

        // Firebase calls this once when it is registered in onStart and again whenever the user
        // signs in or out.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                if (firebaseUser != null) {
                    auth_state = 1;
                    userUID =firebaseUser.getUid();
                    userName =firebaseUser.getDisplayName();
                    // An account without a display name starts with an empty name field.
                    if (userName == null) {
                        userName = "";
                    }
                    String shortName;
                    // A display name of 22 characters or more is cut to its first 22, so a
                    // 30-character name keeps characters 0 to 21.
                    if (userName.length()>=22){
                        shortName = userName.substring(0, 22);
                    }else {
                        shortName = userName;
                    }
                    name.setText(shortName);
                    Picasso.with(NewService.this).load(firebaseUser.getPhotoUrl()).into(pic);
                    // USER IS LOGGED IN
                } else {
                    auth_state = 0;
                    // The activity finishes after starting Authentication, so Back from the
                    // sign-in screen does not come back here.
                    startActivity(new Intent(NewService.this,Authentication.class));
                    finish();
                }
            }
        };

        continueButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // A name of only spaces is rejected, and the trimmed text is what is sent, so "
               // Sam " is filed as "Sam".
               if (name.getText()!=null&&!name.getText().toString().trim().equals("")){
                   ValidUserName =name.getText().toString().trim();
                   RequestJoin(userCons.getCoID(),userUID,ValidUserName);
               }else {
                   myUtil.showText("Please Enter Your Name!");
               }
            }
        });

    }
    private void limitTheEditeText(final EditText editText) {
        // Strips everything but letters, digits and spaces by clearing the text and appending the filtered version
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String newS = s.toString();

                // Reached when setText("") below clears the field, or when the user deletes
                // everything. append re-enters onTextChanged with text equal to newStr, so that
                // nested call changes nothing. newStr is reset only after append returns.
                if (newS.isEmpty()){
                    editText.append(newStr);
                    newStr = "";
                }else {
                    // The equality test ends the rewrite cycle. Typing "ab!" stores "ab" and
                    // clears the field. The empty branch appends "ab", and the nested call sees
                    // "ab" equal to newStr and stops.
                    if (!newS.equals(newStr)) {
                        newStr = newS.replaceAll("[^A-Za-z0-9 ]", "");
                        // Every accepted change rewrites the whole field, so the cursor ends up
                        // after the last character.
                        editText.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * Files a pending join request for the admin to approve. It does not add the user to the
     * company.
     */
    private void RequestJoin(String coID, String userUID, String validUserName) {
        myUtil.ShowDialog();
        // The epoch time in milliseconds is both the request's child key and its stored time, so
        // requests sort by when they were sent.
        long time=Calendar.getInstance().getTime().getTime();
        final DatabaseReference requestRef = FirebaseDatabase.getInstance().getReference().child("companies").child(coID).child("joiningRequest").child(String.valueOf(time));
        NewUserObject newUserObject = new NewUserObject();
        newUserObject.setCompanyID(coID);
        newUserObject.setName(validUserName);
        newUserObject.setUserUID(userUID);
        newUserObject.setTitle("service");
        newUserObject.setTime(String.valueOf(time));
        // setValue writes the whole object at the key and replaces anything already stored there.
        // The progress dialog shown above is dismissed only when the write completes.
        requestRef.setValue(newUserObject).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                myUtil.DismissDialog();
                // A request that was not stored is not reported as sent.
                if (!task.isSuccessful()) {
                    // The Tasks API gives an unsuccessful task an exception, and its message is
                    // shown to the user.
                    myUtil.showText(task.getException().getMessage());
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(NewService.this);
                builder.setTitle("Request Sent");
                builder.setMessage("Your request has been sent to admin.\nYou can login after admin approval");
                builder.setIcon(R.mipmap.ic_launcher);
                // "Done" closes the dialog and finishes the activity.
                builder.setPositiveButton("Done",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Makes the user a company member directly. The user is written under allMembers and the UID
     * under the company's members node.
     */
    private void CreateUser(final String CoID, final String userUID, final String validUserName) {
        myUtil.ShowDialog();
        final DatabaseReference UserReference = FirebaseDatabase.getInstance().getReference().child("allMembers").child(userUID);
        // These three writes are not awaited. Only the members write's result decides whether the
        // user counts as created.
        UserReference.child("companyID").setValue(CoID);
        UserReference.child("title").setValue("service");
        UserReference.child("name").setValue(validUserName);
        FirebaseDatabase.getInstance().getReference().child("companies").child(CoID).child("members").child(userUID).setValue(userUID).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (!task.isSuccessful()) {
                    // If the membership write fails, the allMembers entry is removed so the user
                    // is not left listed without a company.
                    UserReference.removeValue();
                    myUtil.DismissDialog();
                    myUtil.showText(task.getException().getMessage());
                    return;
                }
                // The new identity is cached in UserCons before MainService opens, so that screen
                // can read the company, name, title and UID from it.
                userCons.setCoID(CoID);
                userCons.setName(validUserName);
                userCons.setTitle("service");
                userCons.setUID(userUID);
                myUtil.DismissDialog();
                startActivity(new Intent(NewService.this,MainService.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }
    @Override
    public void onStart() {
        super.onStart();
        // The listener is added here and removed in onStop, so redirects and form filling happen
        // only while the activity is visible.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }
}

/*
 * Lets a signed-in user ask to join the company whose id userCons holds. An auth listener, added
 * in onStart and removed in onStop, fills the name field and photo from the signed-in account, or
 * opens Authentication and finishes when nobody is signed in. Both text fields pass through a
 * filter that keeps only letters, digits and spaces. The continue button checks that both fields
 * are non-blank, then RequestJoin writes a NewUserObject under companies/<coID>/joiningRequest
 * and, once the write succeeds, shows a dialog whose button finishes the screen.
 */
package com.obbenor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.obbenor.Constants.MyUtil;
import com.obbenor.Constants.NewUserObject;
import com.obbenor.Constants.UserCons;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

/**
 * Screen where the signed-in user sends a "user" joining request, with a name and a department,
 * to the company held in userCons. It is left only by finishing, either after the request dialog
 * or on sign-out.
 */
public class NewUser extends AppCompatActivity {

    private Button continueButt;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private MyUtil myUtil;
    private EditText name;
    private EditText DepartmentName;
    public UserCons userCons;
    private ImageView pic;
    /**
     * userUID holds the uid the auth listener last reported, and it stays null until the listener
     * has run with a signed-in user.
     */
    private String userName, userUID, ValidUserName, ValidDepartment;
    /**
     * The filtered text waiting to go back into the field between the clear and the append. It is
     * empty whenever no edit is in progress.
     */
    String newStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user);
        myUtil = new MyUtil(NewUser.this);
        userCons = (UserCons) getApplicationContext();
        pic = findViewById(R.id.imageView22);
        name = findViewById(R.id.Namee);
        limitTheEditeText(name);
        DepartmentName = findViewById(R.id.DepartmentNamee);
        limitTheEditeText(DepartmentName);
        continueButt = findViewById(R.id.button2);

        mAuth = FirebaseAuth.getInstance();

        // The listener runs on every sign-in change, not just the first. Signing out while the
        // screen is started therefore opens Authentication and closes this screen.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                if (firebaseUser != null) {
                    userUID = firebaseUser.getUid();
                    userName = firebaseUser.getDisplayName();
                    // An account without a display name starts with an empty name field.
                    if (userName == null) {
                        userName = "";
                    }
                    // The display name is cut to at most 22 characters.
                    String shortName;
                    if (userName.length() >= 22) {
                        shortName = userName.substring(0, 22);
                    } else {
                        shortName = userName;
                    }
                    // setText also goes through the filter, so the display name is cut to 22
                    // characters first and only then stripped. For example, "Ann-Marie" becomes
                    // "AnnMarie".
                    name.setText(shortName);
                    Picasso.with(NewUser.this).load(firebaseUser.getPhotoUrl()).into(pic);
                } else {
                    startActivity(new Intent(NewUser.this, Authentication.class));
                    finish();
                }
            }
        };

        continueButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order, so when both fields are blank only the name message
                // shows.
                if (name.getText() == null || name.getText().toString().trim().equals("")) {
                    myUtil.showText("Please Enter Your Name!");
                } else if (DepartmentName.getText() == null || DepartmentName.getText().toString().trim().equals("")) {
                    myUtil.showText("Please Select Department!");
                } else {
                    ValidUserName = name.getText().toString().trim();
                    ValidDepartment = DepartmentName.getText().toString().trim();
                    // The company id is read from userCons when the button is clicked, not when
                    // the screen is created.
                    RequestJoin(userCons.getCoID(), userUID, ValidUserName, ValidDepartment);
                }
            }
        });
    }

    private void limitTheEditeText(final EditText editText) {
        // Strips everything but letters, digits and spaces by clearing the text and appending the
        // filtered version. Each edit runs its whole clear-and-append cycle before returning, so
        // the two fields can share newStr.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newS = s.toString();
                // Worked example: typing "ab!" gives s "ab!". It differs from newStr, so newStr
                // becomes "ab" and the field is cleared. The clear re-enters here with an empty s,
                // which appends "ab". That append re-enters with s equal to newStr and does
                // nothing. newStr is then reset to "".
                if (newS.isEmpty()) {
                    editText.append(newStr);
                    newStr = "";
                } else if (!newS.equals(newStr)) {
                    newStr = newS.replaceAll("[^A-Za-z0-9 ]", "");
                    editText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The request is keyed by the current epoch milliseconds, and the same value is stored as the
     * request's time.
     */
    private void RequestJoin(String coID, String userUID, String validUserName, String department) {
        myUtil.ShowDialog();
        long time = Calendar.getInstance().getTime().getTime();
        final DatabaseReference requestRef = FirebaseDatabase.getInstance().getReference().child("companies").child(coID).child("joiningRequest").child(String.valueOf(time));
        NewUserObject newUserObject = new NewUserObject();
        newUserObject.setCompanyID(coID);
        newUserObject.setName(validUserName);
        newUserObject.setDepartment(department);
        newUserObject.setUserUID(userUID);
        // Every request sent from this screen carries the title "user".
        newUserObject.setTitle("user");
        newUserObject.setTime(String.valueOf(time));
        requestRef.setValue(newUserObject).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // The dialog is dismissed on both outcomes, so the button stays usable after a
                // failure.
                myUtil.DismissDialog();
                // A request that was not stored is not reported as sent.
                if (!task.isSuccessful()) {
                    myUtil.showText(task.getException().getMessage());
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(NewUser.this);
                builder.setTitle("Request Sent");
                builder.setMessage("Your request has been sent to admin.\nYou can login after admin approval");
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setPositiveButton("Done",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Finishing happens only here, after the user confirms, and never
                                // directly on success.
                                finish();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back only finishes and opens nothing, so the user returns to whichever screen started
        // this one.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the screen becomes visible again, the sign-in state is re-checked by this
        // registration.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            // Removing the listener here stops sign-in changes from opening Authentication while
            // the screen is hidden.
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }
}

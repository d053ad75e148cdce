/*
 * Lets a signed-in user create a company and register as its admin. The auth listener fills in the
 * user's name and photo, or sends a signed-out user to Authentication. The button checks the name,
 * an ID of at least six characters and the department. It then reads companies/<ID> once; if the
 * node is empty, it writes the member record under allMembers/<uid> and adds the uid to the
 * company's members. On success it fills the shared UserCons object and opens Start; on failure it
 * deletes the member record and stays here.
 */
package com.obbenor.Admin;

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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obbenor.Authentication;
import com.obbenor.Constants.MyUtil;
import com.obbenor.Constants.UserCons;
import com.obbenor.R;
import com.obbenor.Start;
import com.squareup.picasso.Picasso;

public class NewCompany extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private String userUID, userName;
    private ImageView pic;
    private EditText name, DepartmentName, CompanyID;

    private String ValidUserName;

    private String NewDep;

    private MyUtil myUtil;

    private Button continueButt;

    public UserCons userCons;

    /**
     * Holds the cleaned text between a field's clearing change and its refill; all three fields'
     * watchers share this one value, which works because only one field is edited at a time.
     */
    String newStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_company);

        Log.e("NewCompany", "NewCompany: ");

        myUtil = new MyUtil(NewCompany.this);

        // The application object itself is the UserCons session holder; CreateUser fills it before
        // leaving.
        userCons = (UserCons) getApplicationContext();

        init();

        limitTheEditeText(name);
        limitTheEditeText(DepartmentName);
        limitTheEditeText(CompanyID);

        mAuth = FirebaseAuth.getInstance();

        // This callback is the only place userUID is set, so the create path depends on it having
        // fired with a signed-in user before the button is pressed.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    userUID = user.getUid();
                    userName = user.getDisplayName();

                    // setText runs through the name field's filter, so a display name with
                    // punctuation shows without it.
                    name.setText(userName);
                    Picasso.with(NewCompany.this).load(user.getPhotoUrl()).into(pic);
                } else {
                    startActivity(new Intent(NewCompany.this, Authentication.class));
                    finish();
                }
            }
        };

        continueButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimming first means a name made only of spaces counts as empty.
                if (name.getText() == null || name.getText().toString().trim().equals("")) {
                    myUtil.showText("Please Enter Your Name!");

                } else {
                    ValidUserName = name.getText().toString().trim();

                    // Five characters or fewer is rejected: "ABC12" fails, "ABC123" passes.
                    if (CompanyID.getText() == null || CompanyID.getText().toString().trim().length() <= 5) {
                        myUtil.showText("Company ID must be 6 characters at least!");

                    } else {
                        if (DepartmentName.getText() == null || DepartmentName.getText().toString().trim().equals("")) {
                            myUtil.showText("Please Select Department!");
                        } else {
                            NewDep = DepartmentName.getText().toString().trim();

                            // The dialog opened here stays up until one of the async branches
                            // dismisses it.
                            CheckCompanyIDExistance(userUID);
                        }
                    }
                }
            }
        });
    }

    private void init() {

        pic = findViewById(R.id.imageView22);

        name = findViewById(R.id.Namee);

        DepartmentName = findViewById(R.id.DepartmentNamee);

        continueButt = findViewById(R.id.button2);

        CompanyID = findViewById(R.id.CompanyID);


    }

    // Filters the typed text: the field is cleared and the cleaned text is appended back on the resulting empty change.
    private void limitTheEditeText(EditText editText) {

        editText.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "ab!" gives a non-empty "ab!" that differs from newStr, so newStr becomes
                // "ab" and the field is cleared. The empty change appends "ab", whose nested
                // change matches newStr and stops. Only after that is newStr reset.
                String text = s.toString();

                if (text.isEmpty()) {
                    editText.append(newStr);
                    newStr = "";
                } else if (!text.equals(newStr)) {
                    newStr = text.replaceAll("[^A-Za-z0-9 ]", "");
                    editText.setText("");
                }
            }

            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void CheckCompanyIDExistance(final String userUID) {

        myUtil.ShowDialog();

        // The trimmed ID is used as the database key, and the filter has already limited it to
        // letters, digits and spaces.
        final DatabaseReference companyRef = FirebaseDatabase.getInstance().getReference().child("companies").child(CompanyID.getText().toString().trim());

        companyRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                companyRef.removeEventListener(this);
                // Any data under the ID means another company holds it, so nothing is written.
                if (dataSnapshot.exists()) {
                    myUtil.DismissDialog();
                    myUtil.showText("This ID is already exist!");
                } else {
                    // The dialog is left open for CreateUser to dismiss.
                    CreateUser(CompanyID.getText().toString().trim(), userUID, ValidUserName, NewDep);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                myUtil.DismissDialog();
                myUtil.showText(databaseError.getMessage());
            }
        });

    }


    private void CreateUser(final String CoID, final String userUID, final String validUserName, final String newDep) {

        // These four writes are not awaited, and none of them has its own completion handler; only
        // the members write below decides success or failure.
        final DatabaseReference memberRef = FirebaseDatabase.getInstance().getReference().child("allMembers").child(userUID);
        memberRef.child("companyID").setValue(CoID);
        memberRef.child("title").setValue("admin");
        memberRef.child("department").setValue(newDep);
        memberRef.child("name").setValue(validUserName);


        final DatabaseReference companyRef = FirebaseDatabase.getInstance().getReference().child("companies").child(CoID);
        // The member entry stores the uid as both key and value.
        companyRef.child("members").child(userUID).setValue(userUID).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Without the company the half-made member record goes, and the user stays here.
                if (!task.isSuccessful()) {
                    // Deletes the whole allMembers/<uid> node, including all four fields written
                    // above.
                    memberRef.removeValue();
                    myUtil.DismissDialog();
                    myUtil.showText(task.getException().getMessage());
                    return;
                }

                // These values must be set before Start opens, since they are the only hand-off of
                // the new admin's details in this code.
                userCons.setCoID(CoID);
                userCons.setName(validUserName);
                userCons.setTitle("admin");
                userCons.setDepartment(newDep);
                userCons.setUID(userUID);
                myUtil.DismissDialog();

                startActivity(new Intent(NewCompany.this, Start.class));
                // Finishing here keeps Back from returning to the creation form.
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaching the listener fires it at once with the current user, which fills the form.
        mAuth.addAuthStateListener(mAuthListener);
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            // This pairs with onStart so the callback does not run while the screen is stopped.
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    public void onBackPressed() {

        // Back closes the form without going to any other screen.
        finish();
    }
}

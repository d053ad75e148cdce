/*
 * Lets a signed-in member edit their display name and department and saves both under their
 * allMembers node. The auth listener, attached between onStart and onStop, fills the name field
 * from the UserCons session, or else from the account's display name. It also loads the account
 * photo with Picasso and copies the department and company ID into their fields. Both editable
 * fields pass through a filter that strips everything except letters, digits and spaces. After a
 * successful save, or on back, goTo routes by the session title to MainService or to Order.
 */
package com.obbenor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.obbenor.Constants.MyUtil;
import com.obbenor.Constants.UserCons;
import com.obbenor.Service.MainService;
import com.squareup.picasso.Picasso;

public class Profile extends AppCompatActivity {

    private LinearLayout noLay;
    private ImageView pic;
    private EditText name;
    private EditText CompanyIDID;
    private EditText DepartmentName;
    private Button continueButt;
    private String userName;
    private FirebaseAuth mAuth;
    private String userUID;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private MyUtil myUtil;
    private String ValidUserName;
    public UserCons userCons;
    /**
     * Filtered text carried from one onTextChanged call to the next; one field serves both
     * filtered fields and is reset to empty after each edit.
     */
    private String newStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        myUtil = new MyUtil(this);
        userCons = (UserCons) getApplicationContext();
        pic = findViewById(R.id.imageView22);
        name = findViewById(R.id.Namee);
        limitTheEditeText(name);
        noLay = findViewById(R.id.noLay);
        // A department stored as the literal text "null" counts as missing, the same as null or
        // empty, and hides the department row.
        if (userCons.getDepartment() == null || userCons.getDepartment().equals("") ||
                userCons.getDepartment().equals("null")) {
            noLay.setVisibility(View.INVISIBLE);
        }
        DepartmentName = findViewById(R.id.DepartmentNamee);
        limitTheEditeText(DepartmentName);
        continueButt = findViewById(R.id.button2);
        CompanyIDID = findViewById(R.id.CompanyIDID);
        // The company ID is shown for reference only and cannot be edited.
        CompanyIDID.setEnabled(false);
        mAuth = FirebaseAuth.getInstance();
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    userUID = user.getUid();
                    // The session name wins; the account display name is used only when the
                    // session name is null, empty or the text "null".
                    if (userCons.getName() == null || userCons.getName().equals("")
                            || userCons.getName().equals("null")) {
                        userName = user.getDisplayName();
                        // An account without a display name starts with an empty name field.
                        if (userName == null) {
                            userName = "";
                        }
                        String shortName;
                        // Long display names are cut to their first 22 characters; for example, a
                        // 30-character name keeps characters 0 to 21.
                        if (userName.length() >= 22) {
                            shortName = userName.substring(0, 22);
                        } else {
                            shortName = userName;
                        }
                        name.setText(shortName);
                    } else {
                        name.setText(userCons.getName().trim());
                    }
                    Picasso.with(Profile.this).load(user.getPhotoUrl()).into(pic);
                    // Department and company ID are filled only after a signed-in user is seen,
                    // together with the name and photo.
                    GetCurrentDepartments();
                } else {
                    //User is signed out.
                    //sign in activity
                    startActivity(new Intent(Profile.this, Authentication.class));
                    finish();
                }
            }
        };
        continueButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is checked before the department, and both are trimmed, so a value of
                // only spaces counts as empty.
                if (name.getText() == null || name.getText().toString().trim().equals("")) {
                    myUtil.showText("Please Enter Your Name!");
                } else {
                    ValidUserName = name.getText().toString().trim();
                    if (DepartmentName.getText() == null || DepartmentName.getText().toString().trim().equals("")) {
                        myUtil.showText("Please Select Department!");
                    } else {
                        CreateUser(userCons.getCoID(), userUID, ValidUserName, DepartmentName.getText().toString().trim());
                    }
                }
            }
        });
    }

    /**
     * Filters a field in two passes: new text that differs from newStr is stripped to letters,
     * digits and spaces, stored in newStr, and the field is cleared. Clearing fires the callback
     * again with empty text, which appends newStr. For example, typing "ab!" stores "ab", clears
     * the field, and then appends "ab".
     */
    private void limitTheEditeText(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String sa = s.toString();
                // The empty case is the callback fired by setText(""); appending newStr puts the
                // filtered text back and moves the cursor to its end.
                if (sa.isEmpty()) {
                    editText.append(newStr);
                    newStr = "";
                } else {
                    // The append fires one more callback whose text equals newStr, and this check
                    // stops it from filtering and clearing again.
                    if (!sa.equals(newStr)) {
                        newStr = sa.replaceAll("[^A-Za-z0-9 ]", "");
                        editText.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void GetCurrentDepartments() {
        DepartmentName.setText(userCons.getDepartment());
        CompanyIDID.setText(userCons.getCoID());
    }

    /**
     * The name write is not awaited; only the department write's completion decides whether the
     * save counts as done.
     */
    private void CreateUser(String companyId, String userUID, final String validUserName, final String newDep) {
        myUtil.ShowDialog();
        final DatabaseReference allMembers = FirebaseDatabase.getInstance().getReference().child("allMembers");
        DatabaseReference userItselfRef = allMembers.child(userUID);
        userItselfRef.child("name").setValue(validUserName);
        userItselfRef.child("department").setValue(newDep)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // A failed save keeps the user here with the old profile.
                        if (!task.isSuccessful()) {
                            myUtil.DismissDialog();
                            myUtil.showText(task.getException().getMessage());
                            return;
                        }
                        // The session in UserCons is updated only after the write succeeds, so
                        // other screens read the saved values.
                        userCons.setName(validUserName);
                        userCons.setDepartment(newDep);
                        myUtil.DismissDialog();
                        goTo();
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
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
    public void onBackPressed() {
        // Back does not simply close the screen; it leaves through goTo like a successful save.
        goTo();
    }

    private void goTo() {
        // A "service" title goes to MainService, and "user" or "admin" goes to Order; any other
        // title stays on this screen.
        if (userCons.getTitle().equals("service")) {
            startActivity(new Intent(Profile.this, MainService.class));
            finish();
        }
        if (userCons.getTitle().equals("user") || userCons.getTitle().equals("admin")) {
            startActivity(new Intent(Profile.this, Order.class));
            finish();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // A missing session field sends the user to Start to rebuild the session.
        if (userCons.getCoID() == null || userCons.getName() == null
                || userCons.getUID() == null || userCons.getTitle() == null) {
            startActivity(new Intent(Profile.this, Start.class));
            finish();
        }
    }
}

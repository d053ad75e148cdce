package com.obbenor;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.firebase.ui.auth.AuthUI;
import com.obbenor.Constants.MyUtil;

/**
 * Opens the sign-in flow. A successful sign-in goes back to Start; any other result shows a toast
 * and leaves this screen open.
 */
public class Authentication extends AppCompatActivity {

    private static final int RC_SIGN_IN = 123;
    private MyUtil myUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myUtil = new MyUtil(Authentication.this);
        // A recreated screen already has the sign-in flow open above it, so it is started only
        // on the first creation.
        if (savedInstanceState == null) {
            startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().build(), RC_SIGN_IN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                startActivity(new Intent(Authentication.this, Start.class));
                finish();
            } else {
                myUtil.showText("Sign in failed!");
            }
        }
    }
}

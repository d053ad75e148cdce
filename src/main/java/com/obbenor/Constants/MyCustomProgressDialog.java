package com.obbenor.Constants;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's loading dialog: an indeterminate spinner. MyUtil sets its title, message and
 * cancelable flag after building it.
 */
public class MyCustomProgressDialog extends ProgressDialog {

    public MyCustomProgressDialog(Context context) {
        super(context);
    }

    public static ProgressDialog ctor(Context context) {
        MyCustomProgressDialog dialog = new MyCustomProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return dialog;
    }
}

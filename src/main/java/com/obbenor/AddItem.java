package com.obbenor;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.obbenor.Constants.MyUtil;
import com.obbenor.Constants.UserCons;

/**
 * Adds one item to the signed-in member's list. Closing this screen returns to Order, which
 * reloads the list when it resumes.
 */
public class AddItem extends AppCompatActivity {

    private EditText itemName;
    private EditText itemDescription;
    private Button addButt;
    private MyUtil myUtil;
    public UserCons userCons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_item);
        myUtil = new MyUtil(AddItem.this);
        userCons = (UserCons) getApplicationContext();
        itemName = findViewById(R.id.itemNameID);
        itemDescription = findViewById(R.id.itemDescriptionID);
        addButt = findViewById(R.id.addItemButt);

        addButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemName.getText() == null || itemName.getText().toString().trim().equals("")) {
                    myUtil.showText("Please Enter Item Name!");
                } else {
                    String description = "";
                    if (itemDescription.getText() != null) {
                        description = itemDescription.getText().toString().trim();
                    }
                    AddTheItem(userCons.getUID(), itemName.getText().toString().trim(), description);
                }
            }
        });
    }

    /**
     * The item is keyed by its name, so adding a name that already exists replaces that item.
     * Order reads the "item" and "description" children. The description is written even when
     * empty, so Order does not show "null" for it.
     */
    private void AddTheItem(String UID, String name, String description) {
        myUtil.ShowDialog();
        DatabaseReference itemRef = FirebaseDatabase.getInstance().getReference().child("allMembers")
                .child(UID).child("items").child(name);
        itemRef.child("item").setValue(name);
        itemRef.child("description").setValue(description)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        myUtil.DismissDialog();
                        finish();
                    }
                });
    }
}

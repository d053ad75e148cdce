/*
 * Lists company members as cards showing name and department, and turns taps into actions on the
 * Firebase Realtime Database. A tap on a card opens that member's order screen. A long press
 * offers to make the member an admin. The delete button removes the member after a confirmation
 * dialog. Each action follows the same order: a confirm dialog, then a database write under the
 * MyUtil progress dialog, then a change to the list only when the write succeeds. The adapter and
 * its holders share the row list, the context and the helper objects that each holder sets up.
 */
package com.obbenor.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.obbenor.Admin.Users_Total_Orders;
import com.obbenor.Constants.ListUsers;
import com.obbenor.Constants.MyUtil;
import com.obbenor.Constants.UserCons;
import com.obbenor.R;

import java.util.List;

public class All_Users_Adapter extends RecyclerView.Adapter<All_Users_Adapter.ViewHolder> {
    /**
     * The constructor stores the caller's list itself, so removing a row here also removes it from
     * the caller's list.
     */
    private List<ListUsers> listitems ;
    private Context context;
    /**
     * userCons and myUtil are set by each ViewHolder constructor, not by the adapter constructor,
     * so they exist only once a row has been created. Every path that uses them starts from a row
     * click.
     */
    public UserCons userCons;
    private MyUtil myUtil;
    private Activity activity;
    private Vibrator vibe;
    private CardView cardView;

    public All_Users_Adapter(Context context,Activity activity, List<ListUsers> listuser)
    {
        this.context=context;
        this.listitems=listuser;
        this.activity=activity;
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_raw_users,parent,false);
        return new ViewHolder(view,context);
    }

    @Override
    public void onBindViewHolder(All_Users_Adapter.ViewHolder holder, final int position) {
        ListUsers listItem = listitems.get(position);
        holder.userName.setText(listItem.getName());
        holder.depName.setText(listItem.getDepart());
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type, so RecyclerView reuses a holder only for a row
        // at the same position, and onCreateViewHolder runs once for each new position.
        return position;
    }

    @Override
    public int getItemCount() {
        return listitems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
        public TextView userName;
        public TextView depName;
        public Button DelBut;
        public ListUsers item;

        public ViewHolder(final View itemView, Context context) {
            super(itemView);
            All_Users_Adapter.this.context=context;
            userName = itemView.findViewById(R.id.userName_id);
            depName = itemView.findViewById(R.id.dep_id);
            myUtil =new MyUtil(activity);
            // The application object is cast to UserCons, which supplies the company ID used by
            // the delete path.
            userCons =  (UserCons) activity.getApplicationContext();
            DelBut= itemView.findViewById(R.id.delBut);
            cardView = itemView.findViewById(R.id.cardvieww);
            // The card gets both the click and the long-click listener, while the delete button
            // gets only the click one. onClick and onLongClick tell the views apart by their IDs.
            cardView.setOnClickListener(this);
            cardView.setOnLongClickListener(this);
            DelBut.setOnClickListener(this);
            vibe = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        }


        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // A card that is not bound to a row has no member to act on.
            if (pos < 0) {
                return;
            }
            item = listitems.get(pos);
            switch (v.getId()) {
                // Opens the member's order screen and passes the UID and display name as the
                // extras UserUID and UserName.
                case R.id.cardvieww:
                    Intent in =  new Intent(context, Users_Total_Orders.class);
                    in.putExtra("UserUID", item.getUID());
                    in.putExtra("UserName", item.getName());
                    context.startActivity( in );
                    break;
                case R.id.delBut:
                    // The company ID comes from the application object. pos is captured now and
                    // carried through the dialog and both database calls.
                    Confirm(userCons.getCoID(),item.getUID() ,pos);
                    break;
                default:
            }

        }

        @Override
        public boolean onLongClick(View v) {
            int pos = getAdapterPosition();
            if (pos < 0) {
                return false;
            }
            item = listitems.get(pos);
            switch (v.getId()) {
                case R.id.cardvieww:
                    ConfirmAddAsAdmin(item.getUID());
                    break;
            }

            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    /**
     * Nothing is written unless Confirm is pressed; closing the dialog any other way does nothing.
     */
    private void ConfirmAddAsAdmin(final  String userUID) {
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle("WARNING!");
        builder.setMessage("This user will be company admin.");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                AddAsAdmin(userUID);
            }
        });
        builder.show();
    }

    /**
     * Sets the member's title in allMembers to admin. The progress dialog closes whatever the
     * outcome, and a failure shows the error text. The row itself does not change, since it shows
     * only name and department.
     */
    private void AddAsAdmin(String userUID) {
                myUtil.ShowDialog();
                FirebaseDatabase.getInstance().getReference().child("allMembers").child(userUID).child("title").setValue("admin").addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        myUtil.DismissDialog();
                        if (!task.isSuccessful()) {
                            myUtil.showText(task.getException().getMessage());
                        }
                    }
                });
    }

    private void Confirm(final String CoID, final String userUID, final int position) {
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle("WARNING!");
        builder.setMessage("This user will be permanent deleted.");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                DeleteUser(CoID, userUID, position);
            }
        });
        builder.show();
    }

    /**
     * Deletes in two steps: first the entry under the company's members node, then the member's
     * allMembers record. The second step starts only after the first succeeds, and the progress
     * dialog is closed exactly once on each path.
     */
    private void DeleteUser(String coID, final String UID, final int position) {
        myUtil.ShowDialog();
        DatabaseReference memberRef= FirebaseDatabase.getInstance().getReference()
                .child("companies").child(coID).child("members").child(UID);
        memberRef.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // A member whose removal failed stays in the list.
                if (!task.isSuccessful()) {
                    myUtil.DismissDialog();
                    myUtil.showText(task.getException().getMessage());
                    return;
                }
                DatabaseReference userRef=FirebaseDatabase.getInstance().getReference()
                        .child("allMembers").child(UID);
                        userRef.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        myUtil.DismissDialog();
                        if (!task.isSuccessful()) {
                            myUtil.showText(task.getException().getMessage());
                            return;
                        }
                        // The row leaves the list only after both removals succeed. Removing
                        // position 2 of 5 moves the former rows 3 and 4 to positions 2 and 3, and
                        // notifyItemRemoved applies that shift without rebinding the whole list.
                        listitems.remove(position);
                        notifyItemRemoved(position);
                    }
                });

            }
        });
    }
}

/*
 * Lists pending requests to join a company and lets the user reject or accept each one against the
 * Firebase Realtime Database. Rejecting removes the request node. Accepting first reads the
 * company's current user count and limit, then either writes the new member records or, once the
 * limit is reached, offers an upgrade screen. Each request is keyed by its time string, which is
 * also shown formatted as a date. Every database step runs under the MyUtil progress dialog, and a
 * row leaves the list only after its write succeeds.
 */
package com.obbenor.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obbenor.Constants.ListJoining;
import com.obbenor.Constants.MyUtil;
import com.obbenor.Constants.NewUserObject;
import com.obbenor.Constants.UserCons;
import com.obbenor.Purchase;
import com.obbenor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Joining_Adapter extends RecyclerView.Adapter<Joining_Adapter.ViewHolder> {
    /**
     * This is the caller's own list, and rows are removed from it in place after a successful
     * reject or accept.
     */
    private List<ListJoining> listitems ;
    private Context context;
    /**
     * Like myUtil, this is set in each ViewHolder constructor rather than in the adapter
     * constructor.
     */
    public UserCons userCons;
    private MyUtil myUtil;
    private Activity activity;
    private Vibrator vibe;
    private CardView cardView;


    public Joining_Adapter(Context context,Activity activity, List<ListJoining> listuser) {
        this.context = context;
        this.listitems = listuser;
        this.activity = activity;
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_raw_joining,parent,false);
        return new ViewHolder(view,context);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,final int position) {
        ListJoining listItem = listitems.get(position);
        // The stored time must be a numeric millisecond string; anything else makes parseLong
        // throw while the row is being bound. The same string is the key of the request node in
        // DelRequest and CreateUser.
        long time = Long.parseLong(listItem.getTime());
        // A new formatter is built on each bind. hh together with aa gives 12-hour time with an
        // English AM/PM marker, in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.ENGLISH);

        holder.userNameText.setText(listItem.getName());
        holder.timeText.setText(simpleDateFormat.format(new Date(time)));
        holder.titleText.setText(listItem.getTitle());
    }


    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for a row at the same
        // position.
        return position;
    }

    @Override
    public int getItemCount() {
        return listitems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
        public TextView userNameText;
        public TextView timeText;
        public TextView titleText;
        public Button DelBut;
        public Button AcceptBut;
        public ListJoining item;


        public ViewHolder(final View itemView, Context context) {
            super(itemView);
            Joining_Adapter.this.context=context;
            userNameText = itemView.findViewById(R.id.userName_id);
            timeText = itemView.findViewById(R.id.time_id);
            titleText = itemView.findViewById(R.id.title_id);
            myUtil =new MyUtil(activity);
            userCons =  (UserCons) activity.getApplicationContext();
            DelBut= itemView.findViewById(R.id.delBut);
            AcceptBut= itemView.findViewById(R.id.acceptBut);
            cardView = itemView.findViewById(R.id.cardvieww);
            // Card clicks are caught but do nothing; only the two buttons lead to actions.
            cardView.setOnClickListener(this);
            cardView.setOnLongClickListener(this);
            DelBut.setOnClickListener(this);
            AcceptBut.setOnClickListener(this);
            vibe = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // A card that is not bound to a row has no request to act on.
            if (pos < 0) {
                return;
            }
            item = listitems.get(pos);
            switch (v.getId()) {
                case R.id.cardvieww:
                    break;
                case R.id.delBut:
                    // Rejecting needs only the company ID and the request's time key.
                    ConfirmDel(item.getCompanyID(),item.getTime(),pos);
                    break;
                case R.id.acceptBut:
                    // Accepting carries every field needed for the new member record, plus the
                    // position of the row to drop.
                    ConfirmCreateUser(item.getCompanyID(),item.getUID(),item.getName()
                            ,item.getDepart(),item.getTitle(),item.getTime(),pos);
                    break;
                default:
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Long presses are left unconsumed.
            return false;
        }
    }

    /**
     * No request is deleted unless Confirm is pressed; closing the dialog any other way does
     * nothing.
     */
    private void ConfirmDel(final String CoID, final String Time, final int position) {
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle("WARNING!");
        builder.setMessage("This Request Will Be Deleted.");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                DelRequest(CoID,Time,position);
            }
        });
        builder.show();
    }

    /**
     * The request is stored under the company's joiningRequest node, keyed by its time. The
     * progress dialog closes on both outcomes, and a failure keeps the row.
     */
    private void DelRequest(String CoID, final String Time, final int position) {
        myUtil.ShowDialog();
        DatabaseReference requestRef= FirebaseDatabase.getInstance().getReference().child("companies").
                child(CoID).child("joiningRequest").child(Time);
        requestRef.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                myUtil.DismissDialog();
                if (!task.isSuccessful()) {
                    myUtil.showText(task.getException().getMessage());
                    return;
                }
                listitems.remove(position);
                // notifyItemRemoved moves the later rows up by one without rebinding the whole
                // list.
                notifyItemRemoved(position);
            }
        });
    }

    private void ConfirmCreateUser(final String CoID, final String userUID, final String validUserName,
                                   final String newDep, final String Title, final String Time, final int position) {
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle("Add User");
        builder.setMessage("This User Will Be Added");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                CheckNumberOfUsers(CoID,userUID,validUserName,newDep,Title,Time,position);
            }
        });
        builder.show();
    }

    /**
     * Reads the company's usage details once. The listener removes itself as soon as the first
     * snapshot arrives, so later changes to those values do not run the accept path again.
     */
    private void CheckNumberOfUsers(final String CoID, final String userUID, final String validUserName,
                                    final String newDep, final String Title, final String Time, final int position) {
        myUtil.ShowDialog();
        final DatabaseReference detailsRef = FirebaseDatabase.getInstance().getReference()
                .child("CompanyReadOnlyDetails").child(CoID);
        detailsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                detailsRef.removeEventListener(this);
                if (dataSnapshot.getValue() != null) {
                    // If either child is missing, it becomes the string "null" here, and parseInt
                    // then throws.
                    String now =  String.valueOf(dataSnapshot.child("usersCurrentCount").getValue());
                    String Limit = String.valueOf(dataSnapshot.child("usersCountLimit").getValue());
                    int nowInt = Integer.parseInt(now);
                    int limitInt = Integer.parseInt(Limit);
                    Log.e("Joining_Adapter","nowInt "+nowInt+" limitInt "+limitInt);
                    // With 4 current users and a limit of 5 the member is created; at 5 of 5 the
                    // upgrade dialog is shown instead. On the create path the progress dialog
                    // stays open until CreateUser's write completes.
                    if(nowInt < limitInt){
                        CreateUser(CoID,userUID,validUserName,newDep,Title,Time,position);
                        Log.e("Joining_Adapter","CreateUser ");
                    }else {
                        myUtil.DismissDialog();
                        ConfirmExeedUsers();
                        Log.e("Joining_Adapter","ConfirmExeedUsers ");
                    }
                }else{
                    // When the company has no details node, nothing is written and a message is
                    // shown.
                    myUtil.DismissDialog();
                    myUtil.showText("Error Version!");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                myUtil.DismissDialog();
                myUtil.showText(databaseError.getMessage());
            }
        });
    }

    /**
     * Shown when the user limit is reached. Upgrade opens the Purchase screen, and Close only
     * dismisses the dialog.
     */
    private void ConfirmExeedUsers() {
        AlertDialog.Builder build=new AlertDialog.Builder(context);
        build.setTitle("Sorry!");
        build.setMessage("Your company members exceeded the free limit."+"\n"+"Please upgrade to full version (1$/month)");
        build.setIcon(R.mipmap.ic_launcher);
        build.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.cancel();
                context.startActivity(new Intent(context, Purchase.class));
            }
        });
        build.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        build.show();

    }

    /**
     * Writes the member record under allMembers without waiting for its result, then writes the
     * company membership entry, whose outcome decides every later step.
     */
    private void CreateUser(final String CoID, final String userUID, final String validUserName,
                            final String newDep, final String Title, final String Time, final int position) {
        final DatabaseReference userRef = FirebaseDatabase.getInstance().getReference()
                .child("allMembers").child(userUID);
        // The record holds the company ID, department, name and title taken from the request.
        NewUserObject User = new NewUserObject();
        User.setCompanyID(CoID);
        User.setDepartment(newDep);
        User.setName(validUserName);
        User.setTitle(Title);
        userRef.setValue(User);
        FirebaseDatabase.getInstance().getReference().child("companies").child(CoID).child("members").child(userUID).setValue(userUID).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Without the membership the half-made member record goes, and the request is
                // kept so it can be accepted again.
                if (!task.isSuccessful()) {
                    FirebaseDatabase.getInstance().getReference().child("allMembers").child(userUID).removeValue();
                    myUtil.DismissDialog();
                    myUtil.showText(task.getException().getMessage());
                    return;
                }
                // The request removal is started but not awaited, and the row is dropped from the
                // list straight away.
                DatabaseReference requestRef = FirebaseDatabase.getInstance().getReference().child("companies").
                    child(CoID).child("joiningRequest").child(Time);
                        requestRef.removeValue();
                myUtil.DismissDialog();
                listitems.remove(position);
                notifyItemRemoved(position);
            }
        });

    }

}

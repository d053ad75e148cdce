/*
 * Lists a company's current orders with one row per ordered item and lets the user clear a
 * finished order. Binding fills in the item, quantity, member, department and 12-hour time. Rows
 * flagged as an order's last item show the clear button, and they compare the list size with the
 * order count kept in the application object to sound and vibrate when rows were added. Clearing
 * removes the order node from Firebase and then removes that order's rows from the list, moving
 * upward from the clicked row.
 */
package com.obbenor.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.obbenor.Constants.ListItem_Service;
import com.obbenor.Constants.MyUtil;
import com.obbenor.Constants.UserCons;
import com.obbenor.R;
import com.obbenor.Services.SoundService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Service_Adapter extends RecyclerView.Adapter<Service_Adapter.ViewHolder> {
    private List<ListItem_Service> listitems;
    public UserCons userCons;
    private MyUtil myUtil;
    private Vibrator vibe;
    private Context context;
    private Activity activity;

    public Service_Adapter(Context context, Activity activity,List<ListItem_Service> listitems) {

        this.context = context;
        this.listitems = listitems;
        this.activity=activity;
        setHasStableIds(true);
    }
    @Override
    public int getItemViewType(int position)  {
        return  position;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_raw_service,parent,false);
        return  new ViewHolder(v,context);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ListItem_Service listitem=listitems.get(position);
        // The 12-hour pattern with am/pm marker turns the order's timestamp into a clock time such
        // as 03:07:45 PM.
        SimpleDateFormat time = new SimpleDateFormat("hh:mm:ss aa", Locale.ENGLISH);
        String timeString = time.format(new Date(listitem.getTimeLong()));

        holder.ItemName.setText(listitem.getItemName());
        holder.ItemDes.setText(listitem.getDescription());
        holder.ItemQTY.setText(String.valueOf(listitem.getQty()));

        holder.Name.setText(listitem.getName());
        holder.dep.setText(listitem.getDepart());
        holder.Time.setText(timeString);
        if(listitem.isLastItem()){
            holder.DelBut.setVisibility(View.VISIBLE);
            // userCons and vibe are set when a holder is built, which always comes before its
            // bind. The sound plays only when the list has grown since the count was last stored.
            // With a stored count of 4 and 6 rows, the service starts with "Sound" set to
            // "Service" and the count becomes 6, so rebinding the same rows stays silent.
            if(listitems.size()> userCons.getOrderCount()){
                Intent serviceIntent = new Intent(context, SoundService.class);
                Bundle bundle = new Bundle();
                bundle.putString("Sound","Service");
                serviceIntent.putExtras(bundle);
                context.startService(serviceIntent);
                vibe.vibrate(80);
                Log.e("Service_Adapter","  Playyyyyyyyyyyy ");
            }
            userCons.setOrderCount(listitems.size());
        }else{
            holder.DelBut.setVisibility(View.INVISIBLE);

        }
    }

    @Override
    public int getItemCount() {
        return listitems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView ItemName;
        public TextView ItemDes;
        public TextView ItemQTY;
        public TextView Name;
        public TextView dep;
        public TextView Time;
        public Button DelBut;

        public ViewHolder(View itemView,Context ctx) {
           super(itemView);

            context = ctx;
            ItemName=itemView.findViewById(R.id.ItemNameID);
            ItemDes=itemView.findViewById(R.id.ItemDesID);
            ItemQTY=itemView.findViewById(R.id.ItemQTYID);
            DelBut=itemView.findViewById(R.id.GotItButt);
            // Hidden until bind shows it for a last-item row.
            DelBut.setVisibility(View.INVISIBLE);
            Name=itemView.findViewById(R.id.nameee);
            dep=itemView.findViewById(R.id.Depar);
            Time=itemView.findViewById(R.id.time);

            myUtil=new MyUtil(activity);
            userCons=(UserCons) activity.getApplicationContext();

            DelBut.setOnClickListener(this);

            vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }


        @Override
        public void onClick(View view) {
               int adapterPosition = getAdapterPosition();
               // A second tap while the order's rows are being removed finds no position.
               if (adapterPosition < 0) {
                   return;
               }
                    switch(view.getId()){
                        case R.id.GotItButt:
                     DeleteItem(adapterPosition);
                            break;
                    }

        }

    }

    private void DeleteItem(int adapterPosition) {
        vibe.vibrate(80);
                 final ListItem_Service listItem = listitems.get(adapterPosition);
                final int SameItemCount = listItem.getSameOrderCount();
                String timeLong = String.valueOf(listItem.getTimeLong());
                // The whole order is removed under its timestamp key in one call, before any local
                // row is taken out.
                DatabaseReference orderRef = FirebaseDatabase.getInstance().getReference().child("companies").child(userCons.getCoID()).child("nowOrders").child(timeLong);
                orderRef.removeValue();
                userCons.setOrderCount(userCons.getOrderCount()-1);
                Log.e("Service_Adapter","adapterPosition "+adapterPosition+" SameOrderCount "+SameItemCount);
                // Rows are removed from the clicked one upward, so the button must sit on the
                // order's last row with the order's other rows directly above it. With a count of
                // 3 at position 5, rows 5, 4 and 3 are removed, and removing a later index never
                // shifts the earlier ones.
                for(int i=0;i<SameItemCount;i++){
                    Log.e("Service_Adapter","Innnnnn "+i);

                    listitems.remove(adapterPosition-i);
                    notifyItemRemoved(adapterPosition-i);
                    // Keeping the stored count equal to the list size stops the next bind of a
                    // last-item row from sounding for rows that were only removed.
                    userCons.setOrderCount(listitems.size());

                }
    }
}

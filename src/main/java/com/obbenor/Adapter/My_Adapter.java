/*
 * Shows a member's item list with plus and minus quantity counters, keeps the picked quantities,
 * writes a live text summary and sends the order to Firebase. Add and remove clicks on a row
 * update that row's displayed count and the shared pickedQuantities map. They then rebuild the
 * summary from the per-row OrderedItems slots into Total. Submit writes each picked item under the
 * company's current orders and under the member's dated history, both keyed by one timestamp. A
 * long press asks to delete the item from the member's stored list, and a successful order or
 * delete clears the picks and recreates the Order activity.
 */
package com.obbenor.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.obbenor.Constants.ListItem;
import com.obbenor.Constants.MyUtil;
import com.obbenor.Constants.UserCons;
import com.obbenor.Order;
import com.obbenor.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class My_Adapter extends RecyclerView.Adapter<My_Adapter.ViewHolder> {
    private List<ListItem> listitems;
    public UserCons userCons;
    private MyUtil myUtil;
    private Vibrator vibe;
    private Context context;
    private Activity activity;
    private String USERUID;
    private TextView Total;
    private String ItemDescription,ItemDescription2,preOrderItem1,preOrderItem2,preOrderItem3,preOrderItem4,preOrderItem5,preOrderItem6,preOrderItem7,preOrderItem8,preOrderItem9,preOrderItem10,preOrderItem11,preOrderItem12,preOrderItem13,preOrderItem14,preOrderItem15,preOrderItem16,preOrderItem17,preOrderItem18,preOrderItem19,preOrderItem20;
    /**
     * Per-row summary pieces indexed by adapter position, where a null or empty slot means the row
     * has no positive quantity; the constructor replaces both arrays with ones sized to the list.
     */
    private String[] OrderedItems={preOrderItem1,preOrderItem2,preOrderItem3,preOrderItem4,preOrderItem5,preOrderItem6,preOrderItem7,preOrderItem8,preOrderItem9,preOrderItem10,
                                                        preOrderItem11,preOrderItem12,preOrderItem13,preOrderItem14,preOrderItem15,preOrderItem16,preOrderItem17,preOrderItem18,
                                                        preOrderItem19,preOrderItem20};
    private String[] OrderedItemsDescription={preOrderItem1,preOrderItem2,preOrderItem3,preOrderItem4,preOrderItem5,preOrderItem6,preOrderItem7,preOrderItem8,preOrderItem9,preOrderItem10,
                                                                 preOrderItem11,preOrderItem12,preOrderItem13,preOrderItem14,preOrderItem15,preOrderItem16,preOrderItem17,preOrderItem18,
                                                                 preOrderItem19,preOrderItem20};
    /**
     * Reused buffer for the summary text written into Total after each add or remove click.
     */
    private StringBuilder TotalOrderString=new StringBuilder();
   /**
    * Maps item description to its latest quantity. An item brought back to 0 leaves the map, so
    * size() counts only the items with a positive quantity.
    */
   private HashMap<String, Integer> pickedQuantities= new HashMap<>();
    private Button Sub;

    public My_Adapter(Context context,Activity activity, List<ListItem> listitems,TextView text,String useruid,Button sub) {
        this.context = context;
        this.listitems = listitems;
        this.Total=text;
        this.Sub=sub;
        this.USERUID=useruid;
        this.activity=activity;
        // One summary slot per row, however many items the member has.
        OrderedItems=new String[listitems.size()];
        OrderedItemsDescription=new String[listitems.size()];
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
                .inflate(R.layout.list_raw,parent,false);
        return  new ViewHolder(v,context);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ListItem listitem=listitems.get(position);
        holder.description.setText(listitem.getDescription());
        holder.description2.setText(listitem.getDescription2());
    }

    @Override
    public int getItemCount() {
        return listitems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    , View.OnLongClickListener        {
        public TextView QTY;
        public TextView description;
        public TextView description2;
        public Button DelBut;
        public Button AddButt;
        ListItem item;

        public ViewHolder(View itemView,Context ctx) {
           super(itemView);

            // Each holder sets the adapter's shared context, util, app state and vibrator, so
            // these are ready once the first holder exists.
            context = ctx;
            QTY=itemView.findViewById(R.id.Qty);
            description=itemView.findViewById(R.id.raw_des_id);
            description2=itemView.findViewById(R.id.raw_des_id2);
            DelBut=itemView.findViewById(R.id.delBut);
            AddButt=itemView.findViewById(R.id.addButt);
            CardView cardView = itemView.findViewById(R.id.cardvieww);
            myUtil=new MyUtil(activity);
            userCons=(UserCons) activity.getApplicationContext();

            cardView.setOnLongClickListener(this);
            DelBut.setOnClickListener(this);
            AddButt.setOnClickListener(this);
            // Each new holder takes over the one Submit button's listener. The Submit branch reads
            // only adapter-level state, so which holder receives the click does not change the
            // order sent.
            Sub.setOnClickListener(this);

            vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }


        @Override
        public void onClick(View view) {
               int adapterPosition = getAdapterPosition();
            // An unbound holder (position -1) keeps its previous item, and the summary step below
            // is skipped for it.
            if (adapterPosition >= 0) {
                 item = listitems.get(adapterPosition);
                            }
            switch (view.getId()){
                case R.id.addButt:
                    // The limit counts the distinct items picked (quantity above 0), not the total
                    // quantity: a 21st distinct item is refused, a picked one can still go up.
                    if(pickedQuantities.size()<20 || pickedQuantities.containsKey(item.getDescription())) {
                        ItemDescription = item.getDescription();
                        ItemDescription2 = item.getDescription2();
                        // The displayed quantity is the counter itself: it is parsed, raised by
                        // one, shown again and copied into the map, so the view and the map hold
                        // the same value.
                        int val = Integer.parseInt(QTY.getText().toString().trim()) + 1;
                        QTY.setText(String.valueOf(val));
                        pickedQuantities.put(ItemDescription, val);
                    }else{
                        myUtil.showText("Sorry.Order is limited by 20 Orders!");
                    }
                    break;
                case R.id.delBut:
                    // Minus at 0 does nothing, so a quantity never goes below 0 and an unpicked
                    // row never enters the map.
                    if(Integer.parseInt(QTY.getText().toString().trim())>0) {

                        ItemDescription = item.getDescription();
                        ItemDescription2= item.getDescription2();
                        int val = Integer.parseInt(QTY.getText().toString().trim()) - 1;
                        QTY.setText(String.valueOf(val));
                        if (val > 0) {
                            pickedQuantities.put(ItemDescription, val);
                        } else {
                            pickedQuantities.remove(ItemDescription);
                        }
                    }
                    break;
                case R.id.SubmitIt:
                    // An empty map means no row has a positive quantity, so nothing is sent.
                    if (pickedQuantities.size()>0) {
                        SumitOrder();
                    }else{
                        myUtil.showText("Please select at least one item!");
                    }
                    break;

            }

            // Rebuild the whole summary after every add or remove click; Submit leaves it. For
            // example, row 0 at quantity 2 and row 2 at quantity 1 give two lines, "-ITEM: A,
            // QTY: 2,  DES: x." and "-ITEM: C,  QTY: 1,  DES: z.".
            if(pickedQuantities.size()<=20 && adapterPosition >= 0 && view.getId() != R.id.SubmitIt){

                // A row brought back to 0 empties its slot, which drops its line from the rebuilt
                // summary.
                if(Integer.parseInt(QTY.getText().toString().trim())>0){
                                  OrderedItems[adapterPosition]="-ITEM: "+ItemDescription +",  QTY: "+QTY.getText().toString() +", " ;
                                  OrderedItemsDescription[adapterPosition]=" DES: "+ItemDescription2+".";
                              }else{
                                  OrderedItems[adapterPosition]="";
                                  OrderedItemsDescription[adapterPosition]="";
                              }

                              // delete clamps its end to the buffer's current length, so this
                              // empties the buffer before the rebuild.
                              TotalOrderString.delete(0,10000);
                              boolean first = true;
                              // Slots are joined in list order, with a line separator only between
                              // entries, so the summary never starts or ends with a blank line.
                              for (int i = 0; i < OrderedItems.length ; i++){
                                  if(OrderedItems[i] != null && !OrderedItems[i].equals("")){
                                      if(!first) {
                                          TotalOrderString.append(System.getProperty("line.separator"));
                                      }
                                      TotalOrderString.append(OrderedItems[i]);
                                      TotalOrderString.append(OrderedItemsDescription[i]);
                                      first = false;
                                  }
                              }
                              Total.setText(TotalOrderString);
                          }

        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false below leaves the long click unconsumed.
            int adapterPosition = getAdapterPosition();
            // A card that is not bound to a row has no item to delete.
            if (adapterPosition < 0) {
                return false;
            }
            final ListItem listitem= listitems.get(adapterPosition);
            switch(v.getId()){
                case R.id.cardvieww:
                    ItemDescription=listitem.getDescription();
                    DeleteItem(ItemDescription,adapterPosition);
                    break;
            }

            return false;
        }
    }

    /**
     * Shows the progress dialog, which stays up until the last line's history write reports back.
     */
    private void SumitOrder() {
        myUtil.ShowDialog();

        long TimeLong = Calendar.getInstance().getTime().getTime();
        SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.ENGLISH);
        SimpleDateFormat month = new SimpleDateFormat("MM", Locale.ENGLISH);
        // Year and month come from the same instant as the key, in the default time zone. Parsing
        // to int drops the leading zero, so month 03 becomes the child "3".
        int savedYear = Integer.parseInt(year.format(new Date(TimeLong)));
        int savedMonth = Integer.parseInt(month.format(new Date(TimeLong)));
        DatabaseReference historyRef = FirebaseDatabase.getInstance().getReference().child("allMembers").child(USERUID).child("orders").child(String.valueOf(savedYear)).child(String.valueOf(savedMonth)).child(String.valueOf(TimeLong));

        // The same timestamp keys the order in the company's nowOrders and in the member's
        // history, so the two records can be matched.
        DatabaseReference nowOrderRef = FirebaseDatabase.getInstance().getReference().child("companies").child(userCons.getCoID()).child("nowOrders").child(String.valueOf(TimeLong));
        // Header fields and most line fields are written without waiting; only the history
        // itemName writes get a completion listener.
        nowOrderRef.child("department").setValue(userCons.getDepartment());
        nowOrderRef.child("name").setValue(userCons.getName());
        nowOrderRef.child("userUID").setValue(userCons.getUID());

                                    // Order lines are numbered from 1 in list order, only for
                                    // items present in the map, so every line has a positive qty.
                                    int ord=0;
        for (int i = 0; i < listitems.size(); i++) {
           // Rows are visited in list order and looked up by description, so the numbered lines
           // follow the list and not the order of the clicks.
           if(pickedQuantities.get(listitems.get(i).getDescription()) != null) {
               ord = ord + 1;
               int QTY = pickedQuantities.get(listitems.get(i).getDescription());
               String ItemDescription = listitems.get(i).getDescription();
               String ItemDescription2= listitems.get(i).getDescription2();


               nowOrderRef.child("order").child(String.valueOf(ord)).child("qty").setValue(String.valueOf(QTY));
               nowOrderRef.child("order").child(String.valueOf(ord)).child("desc").setValue(ItemDescription2);
               nowOrderRef.child("order").child(String.valueOf(ord)).child("itemName").setValue(ItemDescription);

               historyRef.child(String.valueOf(ord)).child("qty").setValue(String.valueOf(QTY));
               historyRef.child(String.valueOf(ord)).child("desc").setValue(ItemDescription2);
               // finalOrd captures this line's number for the callback, because ord keeps changing
               // in the loop.
               final int finalOrd = ord;
               historyRef.child(String.valueOf(ord)).child("itemName").setValue(ItemDescription).addOnCompleteListener(new OnCompleteListener<Void>() {
                   @Override
                   public void onComplete(Task<Void> task) {
                       if(finalOrd==pickedQuantities.size()){
                           myUtil.DismissDialog();
                           // A failed write keeps the picks, so the order can be sent again.
                           if (!task.isSuccessful()) {
                               myUtil.showText(task.getException().getMessage());
                               return;
                           }
                           pickedQuantities.clear();
                           ((Order) context).recreate();
                       }
                   }
               });

           }

            }
    }
    private void DeleteItem(final String ItemDescription, final int adapterPosition) {
        // Vibrates for 80 ms and asks for confirmation; nothing is removed unless Delete is
        // pressed, and Cancel only closes the dialog.
        vibe.vibrate(80);
        AlertDialog.Builder builder=new AlertDialog.Builder(context);

        builder.setTitle("WARNING!");
        builder.setMessage("This item: (" + ItemDescription + ") will be deleted");
        builder.setIcon(R.mipmap.ic_launcher);

        // OK/Cancel Button
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                myUtil.ShowDialog();

                // The stored item is addressed by its description under the member's items node.
                DatabaseReference itemInCompany = FirebaseDatabase.getInstance().getReference().child("allMembers").child(USERUID).child("items").child(ItemDescription);
                itemInCompany.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The picks are forgotten and the screen reloaded, as after an order, so
                        // no row keeps another item's quantity and Submit waits for no lost line.
                        myUtil.DismissDialog();
                        if (!task.isSuccessful()) {
                            myUtil.showText(task.getException().getMessage());
                            return;
                        }
                        pickedQuantities.clear();
                        ((Order) context).recreate();
                    }
                });

            }
        });

        AlertDialog dialog=builder.create();
        dialog.show();
    }
}

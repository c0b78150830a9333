/*
 * Shows a list of RechargeData as item views with a name, a currency symbol plus price, and a
 * free-trial tag. Taps on an item's buy and tips buttons are passed by adapter position to the one
 * listener set through setOnRecyclerItemClickListener. Each new view holder takes the next of
 * three backgrounds from a static counter that the constructor resets, so backgrounds follow the
 * order holders are created, not item positions.
 */
package org.cocos2dx.javascript.pay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.littleGame.model.DataManager;
import com.zendavo.zendavo.R;

import java.util.List;

public class PayItemAdapter extends RecyclerView.Adapter<PayItemAdapter.MyViewHolder>{
    /**
     * Static, so it is shared by every adapter instance; each new adapter restarts it at 0.
     */
    public static int bgIndex = 0;

    private List<RechargeData> rechargeData;
    private Context context;
    private OnRecyclerItemClickListener onRecyclerItemClickListener;
    public PayItemAdapter(List<RechargeData> rechargeData, Context context) {
        this.rechargeData = rechargeData;
        this.context = context;

        bgIndex = 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout_ attributes on the item layout's root are
        // not applied by the RecyclerView.
        View v = View.inflate(context, R.layout.layout1701439900735,null);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.name.setText(rechargeData.get(position).getName_en());
        // Plain string concatenation, so the price prints in its default string form with no
        // rounding.
        holder.value.setText(DataManager.getInstance().symbol + rechargeData.get(position).getPrice());

        holder.tips.setText(String.format("FREE %d DAYS", rechargeData.get(position).getFree_day()));

        RechargeData data = rechargeData.get(position);
        // The tag and its button are made visible only for status 3 with a trial longer than zero
        // days; otherwise their visibility is left as it is in the layout or the holder.
        if(data.getStatus() == 3 && data.getFree_day() > 0){


            holder.tips.setVisibility(View.VISIBLE);
            holder.tips_btn.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return rechargeData.size();
    }

    public class MyViewHolder  extends RecyclerView.ViewHolder {

        public TextView name, value, tips;
        public View btn, tips_btn;

        int bgarr[] = {R.drawable.mall_item_bg1,R.drawable.mall_item_bg2,R.drawable.mall_item_bg3};

        public MyViewHolder(View view) {
            super(view);

            // Cycle through the item backgrounds as holders are created
            View bg = view.findViewById(R.id.mall_item_bg);
            int len = bgarr.length;
            // Example: with bgIndex 4 and three backgrounds, 4 % 3 = 1 picks the second
            // background, and the counter moves on to 5.
            bg.setBackgroundResource(bgarr[bgIndex%len]);
            bgIndex++;

            name = view.findViewById(R.id.mall_item_name);
            value = view.findViewById(R.id.mall_item_value);
            tips = view.findViewById(R.id.mall_tips_value);

            tips_btn = view.findViewById(R.id.recharge_item_tips_btn);

            btn = view.findViewById(R.id.buy_btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // setOnRecyclerItemClickListener must have been called before any tap. The
                    // value passed is the holder's current adapter position.
                    onRecyclerItemClickListener.onRecyclerItemClick(getAdapterPosition());
                }
            });
            tips_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onRecyclerItemClickListener.onItemTipsBtnClick(getAdapterPosition());
                }
            });
        }
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener listener) {
        this.onRecyclerItemClickListener = listener;
    }

    public interface OnRecyclerItemClickListener {

        void onRecyclerItemClick(int position);

        void onItemTipsBtnClick(int position);
    }
}

/*
 * Shows the user's VIP end time and a horizontal list of recharge items, and starts a Google
 * purchase when an item is tapped. onCreate binds the views, sets up Google pay and sign-in
 * through ReflectionCallUtil, opens a loading dialog and waits for the login callback. That
 * callback calls requestRechargeData, which always ends in initUI on the UI thread. initUI
 * refreshes the VIP label and asks DataManager for the item list, whose listener closes the dialog
 * and builds the list. A purchase result containing "pay success!" starts the same load chain
 * again. createDialog and clearDialog share the dialog field, so a second loading dialog is not
 * opened while one is held.
 */
package org.cocos2dx.javascript.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.utils.HttpResponseCall;
import com.example.littleGame.utils.HttpUtils;
import com.zendavo.zendavo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import wendu.dsbridge.CompletionHandler;

public class PayActivity extends Activity {

    @BindView(R.id.vipendTime)
    TextView vipendTime;

    @BindView(R.id.mall_item_list)
    RecyclerView recyclerView;

    ProgressDialog dialog;

    /**
     * Makes the automatic free-trial purchase in initListView happen once per activity instance,
     * even though initListView runs again after every successful purchase.
     */
    private boolean isAutoBuyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout1701439900732);
        ButterKnife.bind(this);

        ReflectionCallUtil.initGooglePay(this);
        ReflectionCallUtil.googleInit(this, "YOUR_WEB_CLIENT_ID");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Kept hidden until initListView receives a non-empty list.
        recyclerView.setVisibility(View.GONE);

        // This dialog stays up until the list listener in initUI calls clearDialog.
        createDialog();
        // Recharge data is only requested once login has reported in; the object passed to onData
        // is ignored.
        HttpUtils.registerLoginCallback(new HttpUtils.HttpUtilsDataCallBack() {
            @Override
            public void onData(Object obj) {
                requestRechargeData();
            }
        });
    }

    void requestRechargeData(){
        // The response body is not read here, and the error path also calls initUI, so the screen
        // is built from DataManager's data even when this request fails.
        HttpUtils.rechargeInfo(new HttpResponseCall() {
            @Override
            public void onResponse(Object _data) {

                // runOnUiThread makes initUI, which changes views, run on the main thread whatever
                // thread delivers this callback.
                PayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initUI();
                    }
                });
            }
            @Override
            public void onError(Exception e) {
                PayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initUI();
                    }
                });
            }
        });
    }

    void updateVipText(){
        // If there is no login data, the label is left exactly as it was.
        com.alibaba.fastjson.JSONObject jsondata = (JSONObject)DataManager.getInstance().getAndroidLoginData();
        if(jsondata != null){
            long vip_endtime = jsondata.getLong("vip_endtime");
            // vip_endtime is in seconds since the epoch, and 0 or -1 means no membership, which
            // also hides the label.
            if(vip_endtime == 0 || vip_endtime == -1) {
                vipendTime.setText("Not VIP");
                vipendTime.setVisibility(View.GONE);
            }
            else if(vip_endtime < Math.floor(System.currentTimeMillis() / 1000)) {
                vipendTime.setText("Member expired");
            }
            else {
                // Uses the device's default time zone and locale.
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                Date date = new Date();
                // Seconds are converted to the milliseconds that Date expects.
                date.setTime(vip_endtime * 1000);
                vipendTime.setText("VIP end time:" + formatter.format(date));
                vipendTime.setVisibility(View.VISIBLE);
            }
        }
    }

    void initUI(){
        updateVipText();
        // The listener can run off the main thread, so its result is posted to the UI thread
        // before the dialog is closed and the list is built.
        DataManager.getInstance().generateRechargeData(new DataManager.GoogleRechargeDataListener() {

            @Override
            public void onData(final List<RechargeData> rechargeData) {

                PayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        clearDialog();
                        initListView(rechargeData);
                    }
                });
            }
        });
    }

    void initListView(final List<RechargeData> rechargeData){
        // A null or empty list leaves the current list and its visibility as they are, but the
        // auto-buy check below still runs.
        if (rechargeData != null && rechargeData.size() > 0) {

            recyclerView.removeAllViews();
            recyclerView.setVisibility(View.VISIBLE);

            PayItemAdapter mallAdapter = new PayItemAdapter(rechargeData, PayActivity.this);
            mallAdapter.setOnRecyclerItemClickListener(new PayItemAdapter.OnRecyclerItemClickListener() {
                @Override
                public void onRecyclerItemClick(int position) {

                    // position comes from the holder's adapter position and indexes this same
                    // list, which was also handed to the adapter.
                    RechargeData temp = rechargeData.get(position);

                    onBuyItemClick(temp);
                }

                @Override
                public void onItemTipsBtnClick(int position) {

                    RechargeData temp = rechargeData.get(position);
                    // The tips panel is added on top of the activity's content root, and tapping
                    // either its close button or the panel itself removes it.
                    final ViewGroup vg = findViewById(android.R.id.content);

                    final View tipsViewParent = View.inflate(PayActivity.this, R.layout.layout1701439900736, null);
                    vg.addView( tipsViewParent );
                    tipsViewParent.setLongClickable(true);
                    TextView tipsText = tipsViewParent.findViewById(R.id.recharge_item_tpis_text);
                    // Example: free_day 7, name_en "Gold" and price 4.99 give "Free trial for 7
                    // days ... \"Gold\" ... at $4.99 price"; %.02f always prints two decimals.
                    tipsText.setText(String.format("\t\t Free trial for %d days, after the trial period ends, \"%s\" will be automatically purchased at $%.02f price, and will be automatically subscribed upon expiration, which can be canceled at any time."
                            , temp.getFree_day()
                            ,temp.getName_en()
                            ,temp.getPrice()));

                    View closeBtn = tipsViewParent.findViewById(R.id.recharge_item_tpis_close);
                    closeBtn.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick( View v )
                        {
                            vg.removeView(tipsViewParent);
                        }
                    } );
                    tipsViewParent.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick( View v )
                        {
                            vg.removeView(tipsViewParent);
                        }
                    } );
                }
            });

            recyclerView.setAdapter(mallAdapter);
        }

        // Start the free-trial purchase once if the caller asked for it
        Bundle bundle = getIntent().getBundleExtra("data");
        if(bundle != null){
            // The flag is set after the call even when getFreeBuyData returns null and
            // onBuyItemClick returns at once, so the attempt is never repeated.
            if(bundle.getBoolean("isAutoBuyFree") && !isAutoBuyed) {
                onBuyItemClick(DataManager.getInstance().getFreeBuyData());
                isAutoBuyed = true;
            }
        }
    }

    void onBuyItemClick(RechargeData rechargeData){

        if(rechargeData == null) return;

        // Does nothing if a loading dialog is already held.
        createDialog();
        // The activity is passed in as the third argument.
        HttpUtils.payLogic_other_google(rechargeData.getProduct_id(), new CompletionHandler<String>() {

            @Override
            public void complete (final String retValue) {

                clearDialog();
                Toast.makeText(PayActivity.this, retValue, Toast.LENGTH_LONG).show();

                // The label is refreshed right away from DataManager's current login data. On
                // success, requestRechargeData reloads everything and rebuilds the list.
                updateVipText();
                if(retValue.indexOf("pay success!") > -1){
                    requestRechargeData();
                }
            }

            @Override
            public void complete () {

                clearDialog();
            }

            // Progress text is ignored; only the loading dialog is shown.
            @Override
            public void setProgressData(final String dialogText) {

            }
        }, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed, so the quit button is the only way to close this screen.
        return;
    }

    void createDialog(){

        // A finishing or destroyed activity cannot host a new dialog window, so no dialog is
        // created then.
        if(dialog == null && !isFinishing() && !isDestroyed()) {
            dialog = ProgressDialog.show(this, "", "loading…");
        }
    }

    void clearDialog(){

        // While the activity is finishing, the dialog is neither dismissed nor cleared from the
        // field.
        if(dialog != null && !isFinishing() && !isDestroyed()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Reached through the debounced listener that PayActivity_ViewBinding puts on the quit button.
     */
    @OnClick(R.id.btn_quit)
    public void click(View v) {
        switch (v.getId()) {
            case R.id.btn_quit:

                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is forwarded so the Google flow started from this screen gets its
        // result.
        ReflectionCallUtil.googleOnActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ReflectionCallUtil.googleOnStart();
    }
}

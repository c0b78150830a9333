/*
 * Shows a web page in a WebView chosen by the "protocolType" intent extra and sets the matching
 * title. A close button finishes the activity.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zendavo.zendavo.R;

public class ProtocolWebViewActivity extends Activity {
    protected void onCreate(Bundle paramBundle) {

        super.onCreate(paramBundle);
        setContentView(R.layout.layout1701439900740);
        WebView v = findViewById(R.id.webtest);

        findViewById(R.id.webClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing extra defaults to 1, which selects the user agreement. A value of 2 selects
        // the privacy policy, and any other value selects the contact page.
        int protocolType = getIntent().getIntExtra("protocolType", 1);
        if(protocolType == 1){
            v.loadUrl("");
            setTitle("用户协议");
        }else if(protocolType == 2){
            v.loadUrl("http://policy-site.example/private.html");
            setTitle("隐私政策");
        }else{
            v.loadUrl("");
            setTitle("联系我们");
        }

    }
}

package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zendavo.zendavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProtocolWebViewActivityTest {

    @Test
    public void protocolTypeChoosesPageAndTitleAndCloseFinishes() {
        // protocolType (none = 1), loaded url, title
        Object[][] cases = {
                {null, "", "用户协议"},
                {1, "", "用户协议"},
                {2, "http://policy-site.example/private.html", "隐私政策"},
                {3, "", "联系我们"},
        };
        for (Object[] c : cases) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProtocolWebViewActivity.class);
            if (c[0] != null) {
                intent.putExtra("protocolType", (Integer) c[0]);
            }
            try (ActivityController<ProtocolWebViewActivity> controller =
                         Robolectric.buildActivity(ProtocolWebViewActivity.class, intent).setup()) {
                ProtocolWebViewActivity page = controller.get();
                WebView web = page.findViewById(R.id.webtest);
                assertEquals(c[1], shadowOf(web).getLastLoadedUrl());
                assertEquals(c[2], page.getTitle().toString());
                page.findViewById(R.id.webClose).performClick();
                assertTrue(page.isFinishing());
            }
        }
    }
}

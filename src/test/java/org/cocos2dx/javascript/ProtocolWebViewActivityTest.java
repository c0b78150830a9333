/*
 * Builds ProtocolWebViewActivity once per protocol type and checks the URL its WebView loads, the
 * window and action bar titles, and that the close view finishes it. Each row gives the type
 * extra, the expected URL and the expected title; a blank type means no extra is put, which must
 * behave as type 1.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zendavo.zendavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ProtocolWebViewActivityTest {

    @Test
    public void protocolTypeChoosesPageAndTitleAndCloseFinishes() {
        String[][] cases = {{"", "", "用户协议"}, // type (none = 1), url, title
                {"2", "http://policy-site.example/private.html", "隐私政策"}, {"3", "", "联系我们"}};
        for (String[] c : cases) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProtocolWebViewActivity.class);
            if (!c[0].isEmpty()) intent.putExtra("protocolType", Integer.parseInt(c[0]));
            ProtocolWebViewActivity page = Robolectric.buildActivity(ProtocolWebViewActivity.class, intent).setup().get();
            // An empty expected URL means the WebView was given an empty address, as for types 1
            // and 3.
            assertEquals(c[1], shadowOf((android.webkit.WebView) page.findViewById(R.id.webtest)).getLastLoadedUrl());
            assertEquals(c[2], page.getTitle().toString());
            assertTrue(page.getActionBar().isShowing());
            assertEquals(c[2], page.getActionBar().getTitle().toString());
            page.findViewById(R.id.webClose).performClick();
            assertTrue(page.isFinishing());
        }
    }
}

/*
 * Hosts a WebView that loads the URL given to newInstance. Two pages of the portal are intercepted
 * and, instead of loading, make the host HomePage2 switch to fragment 1 or 2. ourl is static, so
 * the URL from the most recent newInstance call is used by every instance that creates its view
 * afterwards.
 */
package solnelia.com.msdreamapp;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class paymentview extends Fragment {
    private static String ourl;
    public static WebView paymentView;

    public static paymentview newInstance(String url) {
        paymentview fragment = new paymentview();
        // The URL is kept in a static field rather than in fragment arguments, and it is read
        // later in onCreateView.
        ourl = url;

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_paymentview, container, false);

        paymentView = (WebView) v.findViewById(R.id.paymentwebview);
        paymentView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("My Webview", url);

                // return pages of the payment portal switch the host activity's fragment
                if (url.toLowerCase().contains("payments-portal.example/members/default.aspx")) {
                    ((HomePage2) getActivity()).replaceFragments(1);
                    // Returning true tells the WebView not to load the intercepted page.
                    return true;
                }else if (url.contains("payments-portal.example/members/availablepins.aspx")) {
                    ((HomePage2) getActivity()).replaceFragments(2);
                    return true;

                }

                // Any other URL loads in the WebView itself.
                return false;
            }
        });
        paymentView.setWebChromeClient(new WebChromeClient());

        // The cache and history are cleared before each load, so every new view starts without
        // pages from earlier visits.
        paymentView.clearCache(true);
        paymentView.clearHistory();
        paymentView.getSettings().setJavaScriptEnabled(true);
        paymentView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        paymentView.loadUrl(ourl);

        return v;
    }

}

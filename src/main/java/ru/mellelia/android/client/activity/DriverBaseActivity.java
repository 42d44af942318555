/*
 * Base activity holding the bound DriverView: it initializes the view on start and, on pause and
 * resume, updates the application's foreground flag and forwards the lifecycle event to the view.
 */
package ru.mellelia.android.client.activity;

import butterknife.BindView;

import ru.mellelia.android.client.ClientApp;
import ru.mellelia.android.client.R;
import ru.mellelia.android.client.view.DriverView;

public abstract class DriverBaseActivity extends BaseActivity {
    
    @BindView(R.id.webView)
    DriverView webView;
    
    @Override
    protected void onStart() {
        super.onStart();
        // Relies on a subclass having bound webView in onCreate, which Android runs before
        // onStart.
        webView.init();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        ClientApp.getInstance().onActivityPaused();
        if (null != webView) {
            webView.onActivityPause(this);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        ClientApp.getInstance().onActivityResumed();
        if (null != webView) {
            webView.onActivityResume(this);
        }
    }
}

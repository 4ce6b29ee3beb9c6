/*
 * Application subclass that, at process start, publishes itself through AppContext and then
 * initialises the TalkingData TCAgent analytics agent.
 */
package com.solnevik.share.base;

import android.app.Application;

import com.tendcloud.tenddata.TCAgent;

public class AppEnv extends Application {


    private void initTCAgent() {
        TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID", "1000");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the analytics setup, so the code that runs from here on can already read the
        // context.
        AppContext.setContext(this);
        initTCAgent();
    }
}

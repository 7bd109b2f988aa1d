/*
 * Keeps the application object in a static field and hands it to XSBusi as the context, then
 * starts the init and lucky-draw config fetches.
 */
package com.valrera.android.sdk;

import android.app.Application;

import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.LuckyDrawService;

public class ValreRaApplication extends Application {
    public static ValreRaApplication mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        // The context must be set before the services are fetched, because building a BaseService
        // reads stored config through DataCenter, which uses XSBusi.context.
        XSBusi.context = this;
        ServiceManager.getService(InitConfigService.class).checkConfigUpdate();
        ServiceManager.getService(LuckyDrawService.class).checkConfigUpdate();
    }
}

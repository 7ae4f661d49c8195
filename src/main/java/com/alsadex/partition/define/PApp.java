/*
 * Application subclass that records itself as a process-wide singleton when constructed. In
 * onCreate it fills a static map from display labels to AppInfo launch targets, then installs a
 * default uncaught-exception handler. That handler drops exceptions whose simple class name is
 * CannotDeliverBroadcastException. Every other exception goes to the handler that was the default
 * before onCreate replaced it.
 */
package com.alsadex.partition.define;

import android.app.Application;

import com.alsadex.partition.model.AppInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

public class PApp extends Application {
    /**
     * Set by the constructor, which the platform runs before onCreate; getInstance reads it.
     */
    private static PApp singleton;

    /**
     * Keyed by display label, and a put with an existing label replaces that entry, so labels must
     * stay distinct. Being static, it is filled once per process when onCreate runs.
     */
    public static HashMap<String, AppInfo> classmap = new HashMap<String, AppInfo>();


    public PApp()
    {
        singleton = this;
    }

    public static PApp getInstance()
    {
        // If this runs before the platform has constructed the Application, the process exits
        // instead of returning null.
        if(singleton == null)
        {
            System.exit(0);
        }
        return singleton;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        addAbleAppList();

        try{
            Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    // Matched by simple name only, so a class of that name in any package is
                    // ignored. The throwing thread then ends without the previous handler ever
                    // seeing the exception.
                    if (ex.getClass().getSimpleName().equals("CannotDeliverBroadcastException")) {
                        return;
                    }
                    StringWriter sw = new StringWriter();
                    ex.printStackTrace(new PrintWriter(sw));

                    defaultUEH.uncaughtException(thread, ex);
                }
            };

            // The previous default is captured before the new handler is installed, and the
            // handler reads this field only when an exception arrives, so this order gives it the
            // old value.
            defaultUEH  = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private Thread.UncaughtExceptionHandler defaultUEH = null;




    /**
     * Each AppInfo takes a package name, a fully qualified activity class and a short apk name
     * string.
     */
    private void addAbleAppList() {

        classmap.put("콜마너(대리운전 기사전용#1)", new AppInfo("com.alsadex.callmaner.activity", "com.alsadex.callmaner.activity.AActivity" , "callmaner1"));
        classmap.put("콜마너(대리운전 기사전용#2)", new AppInfo("com.alsadex.callmanerA.activity", "com.alsadex.callmanerA.activity.AActivity" , "callmaner2"));
        classmap.put("콜마너(대리운전 기사전용#3)", new AppInfo("com.alsadex.callmanerB.activity", "com.alsadex.callmanerB.activity.AActivity" , "callmaner3"));

        classmap.put("콜마너2 기사용", new AppInfo("com.callmanerdriver2sharp2", "com.callmanerdriver2sharp2.MainActivity" , "콜마너2기사용"));
        classmap.put("콜마너3 기사용", new AppInfo("com.callmanerdriver2sharp3", "com.callmanerdriver2sharp3.MainActivity" , "콜마너3기사용"));
        classmap.put("콜마너1 기사용", new AppInfo("com.callmanerdriver2sharp1", "com.callmanerdriver2sharp1.MainActivity" , "콜마너1기사용"));

        classmap.put("아이콘", new AppInfo("com.idriver", "com.idriver.Order.OrderListAct" , "idriver-1"));
        classmap.put("아이콘B", new AppInfo("com.idriverB", "com.idriverB.Order.OrderListAct", "idriverB-1"));
        classmap.put("아이콘C", new AppInfo("com.idriverC", "com.idriverC.Order.OrderListAct", "idriverC-1"));
        classmap.put("G365", new AppInfo("com.kyo", "com.kyo.G365a", "g365"));
        classmap.put("인성", new AppInfo("insung.newseoul", "insung.newseoul.Main","insung"));
    }

}

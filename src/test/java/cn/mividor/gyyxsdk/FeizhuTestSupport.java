/*
 * Base for the feizhu job tests: before each test it takes the shared server, resets it and builds
 * a fresh Robolectric activity; await delegates to Recorder.waitUntil, and Answer captures one
 * model-listener reply.
 */
package cn.mividor.gyyxsdk;


import android.app.Activity;
import android.app.Application;

import cn.mividor.extension.common.Recorder;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import cn.mividor.gyyxsdk.model.GyyxModelListener;
import standin.feizhu.FeizhuServer;

/**
 * Starts the feizhu stand-in server with a clean state and gives the tests a game activity.
 */
public abstract class FeizhuTestSupport {
    protected FeizhuServer server;
    protected Application app;
    protected Activity activity;

    @Before
    public void setUpFeizhu() {
        server = FeizhuServer.ensureStarted();
        // The server lives across tests, so reset keeps one test's accounts and records from
        // reaching the next.
        server.reset();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** idles the main looper until the condition holds (at most 10 s) */
    protected static void await(Callable<Boolean> condition) throws Exception {
        Recorder.waitUntil(condition);
    }

    /** a model listener that keeps the answer */
    public static class Answer implements GyyxModelListener {
        public volatile String json;
        public volatile int code;
        public volatile boolean done;

        @Override
        public void onSuccess(String json) {
            this.json = json;
            code = 200;
            // done is written last, so a waiter that sees it true also sees json and code, since
            // volatile writes keep their order.
            done = true;
        }

        @Override
        public void onFail(int code, String body) {
            // On failure the body is kept in json and the code is kept as given.
            this.json = body;
            this.code = code;
            done = true;
        }

        public Answer await() throws Exception {
            FeizhuTestSupport.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done;
                }
            });
            return this;
        }
    }
}

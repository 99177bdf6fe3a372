// Stand-in for the Play Billing client: connects at once, answers from the stand-in store l2 (unpaid unless a test adds a purchase), records launched flows without buying.
package b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import b.c.a.b.e.d.l2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class f {
    public static final List<h> launchedFlows = Collections.synchronizedList(new ArrayList<>());
    public final Context e;
    public final String b_4 = "5.0.0";
    public l2 g_2 = new l2();
    public final c_2 f = new c_2();
    final ExecutorService x = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });
    volatile boolean ready;

    public f(Context context) {
        e = context;
    }

    public boolean c() {
        return ready;
    }

    /**
     * Unlike the Play Billing client, which connects asynchronously and reports through a
     * listener, this stub takes no listener and is ready at once.
     */
    public void startConnection() {
        ready = true;
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetails(List<String> skus, String type, p listener) {
        if (!ready) {
            listener.w(u.d, null);
            return;
        }
        Future<List<n>> job = x.submit(() -> {
            List<n> list = new ArrayList<>();
            for (String s : skus) {
                list.add(new n(new JSONObject().put("productId", s).put("type", type).put("packageName", e.getPackageName()).toString()));
            }
            return list;
        });
        List<n> list;
        try {
            list = job.get(30, TimeUnit.SECONDS);
        } catch (TimeoutException t) {
            job.cancel(true);
            new h0(this, listener).run();
            return;
        } catch (Exception ex) {
            listener.w(u.l, null);
            return;
        }
        listener.w(u.o, list);
    }

    public void queryPurchases(String type, k listener) {
        if (!ready) {
            listener.a(u.d, null);
            return;
        }
        List<j> list = new ArrayList<>();
        try {
            for (String s : g_2.purchases()) {
                list.add(new j(s));
            }
        } catch (JSONException ex) {
            listener.a(u.l, null);
            return;
        }
        listener.a(u.o, list);
    }

    public void acknowledgePurchase(a_2 params, b_2 listener) {
        if (!ready) {
            listener.a(u.d);
            return;
        }
        Future<?> job = x.submit((Callable<?>) new f0(this, params, listener));
        try {
            job.get(30, TimeUnit.SECONDS);
        } catch (TimeoutException t) {
            job.cancel(true);
            new g0(this, listener).run();
        } catch (Exception ex) {
            listener.a(u.l);
        }
    }

    /**
     * Unlike the Play Billing client, which opens the purchase screen, this only records the
     * parameters and returns OK.
     */
    public i launchBillingFlow(Activity activity, h params) {
        if (!ready) {
            return u.d;
        }
        launchedFlows.add(params);
        return u.o;
    }

    public static class c_2 {
        public void a(String record) {
            Log.w("BillingClient", record);
        }
    }
}

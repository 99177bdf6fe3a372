/*
 * Records u.m through client.f, then calls the listener's w method with u.m and null.
 */
package b.a.a.a;

import com.garlemex.galrevio.billing.BillingClientLifecycle;

public final class h0 implements Runnable {
   public h0(f j, p k) {
      this.j = j;
      this.k = k;
   }

   @Override
   public final void run() {
      f client = this.j;
      p listener = this.k;
      client.f.a(a.a.k.g.a_2.Q0(24, 8, u.m));
      i response = u.m;
      ((BillingClientLifecycle)listener).w(response, null);
   }

   public final p k;

   public final f j;
}

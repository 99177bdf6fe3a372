/*
 * Records u.m through client.f, then gives the same u.m to listener b_2.
 */
package b.a.a.a;

public final class g0 implements Runnable {
   public final b_2 k;
   public final f j;

   public g0(f j, b_2 k) {
      this.j = j;
      this.k = k;
   }

   @Override
   public final void run() {
      f client = this.j;
      b_2 listener = this.k;
      client.f.a(a.a.k.g.a_2.Q0(24, 3, u.m));
      listener.a(u.m);
   }
}

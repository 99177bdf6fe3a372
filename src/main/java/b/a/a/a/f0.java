/*
 * Calls service method M with code 9, the package name, a token from params and a Bundle holding
 * the library version, then reports exactly one result to listener b_2. If the call throws, it
 * logs, records u.l through client.f and gives u.l to the listener. Otherwise it builds an i from
 * the response code and debug message read out of the returned Bundle.
 */
package b.a.a.a;

import android.os.Bundle;

import b.c.a.b.e.d.l2;

import java.util.concurrent.Callable;

public final class f0 implements Callable {
   public final b_2 c;
   public final f a_6;
   public final a_2 b_4;

   public f0(f a_6, a_2 b_4, b_2 c) {
      this.a_6 = a_6;
      this.b_4 = b_4;
      this.c = c;
   }

   @Override
   public final Object call() {
      f client = this.a_6;
      a_2 params = this.b_4;
      b_2 listener = this.c;
      if(client == null) {
         // Throwing null raises a NullPointerException, so a null client never reaches the
         // listener.
         throw null;
      } else {
         Bundle result;
         try {
            l2 service = client.g_2;
            String packageName = client.e.getPackageName();
            String token = params.a;
            String libraryVersion = client.b_4;
            Bundle extraParams = new Bundle();
            extraParams.putString("playBillingLibraryVersion", libraryVersion);
            result = service.M(9, packageName, token, extraParams);
         } catch (Exception e) {
            b.c.a.b.e.d.u.h("BillingClient", "Error acknowledge purchase!", e);
            client.f.a(a.a.k.g.a_2.Q0(28, 3, u.l));
            listener.a(u.l);
            return null;
         }

         int responseCode = b.c.a.b.e.d.u.b(result, "BillingClient");
         String debugMessage = b.c.a.b.e.d.u.d(result, "BillingClient");
         i response = new i();
         response.a = responseCode;
         response.b_4 = debugMessage;
         listener.a(response);
         return null;
      }
   }
}

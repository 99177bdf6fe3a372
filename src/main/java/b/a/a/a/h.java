/*
 * A field-only holder with no behavior; nested b_2 holds two strings and two zero-initialised
 * ints.
 */
package b.a.a.a;

import b.c.a.b.e.d.o4;

import java.util.ArrayList;

public class h {
   public boolean a;
   public String b;
   public String c;
   public b_2 d;
   public o4 e;
   public ArrayList f;
   public boolean g;

   public static class b_2 {
      public String a;
      public String b;
      public int c = 0;
      public int d = 0;
   }

   public static final class a_2 {
   }
}

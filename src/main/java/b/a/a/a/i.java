/*
 * Pairs an int response code with a debug message; toString gives "Response Code: X, Debug
 * Message: Y", where X comes from u.e.
 */
package b.a.a.a;

public final class i {
   public int a;
   public String b_4;

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder("Response Code: ");
      String code = b.c.a.b.e.d.u.e(this.a);
      builder.append(code);
      String separator = ", Debug Message: ";
      builder.append(separator);
      String message = this.b_4;
      builder.append(message);
      return builder.toString();
   }
}

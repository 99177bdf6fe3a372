// Stand-in for the Play Billing acknowledge parameters: the purchase token.
package b.a.a.a;

public class a_2 {
    public String a;
}

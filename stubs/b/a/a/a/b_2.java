// Stand-in for the Play Billing acknowledge listener: answers an acknowledgement.
package b.a.a.a;

public interface b_2 {
    void a(i result);
}

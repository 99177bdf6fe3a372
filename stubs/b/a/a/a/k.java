// Stand-in for the Play Billing purchases listener: answers a purchases query.
package b.a.a.a;

import java.util.List;

public interface k {
    void a(i result, List<j> purchases);
}

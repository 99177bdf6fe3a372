// Stand-in for the Play Billing SKU-details listener: answers a SKU-details query.
package b.a.a.a;

import java.util.List;

public interface p {
    void w(i result, List<n> skuDetails);
}

/* Part of the stub server (see StubServer): each area's requests register here. */
package stubserver;

import java.util.Arrays;
import java.util.List;

public interface Api {
    /** Adds this area's actions (keyed by action name, e.g. "login.do" or "auth/LoanOrder.do"). */
    void register(StubServer s) throws Exception;

    static List<Api> all() {
        return Arrays.asList(new CoreApi(), new MoneyApi(), new MarketApi(), new FundsApi(), new InsuranceApi());
    }
}

/* Part of the stub server (see StubServer). */
package stubserver;

public class MoneyApi implements Api {
    public void register(StubServer s) throws Exception {
    }
}

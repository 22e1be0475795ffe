/* Part of the stub server (see StubServer). */
package stubserver;

public class FundsApi implements Api {
    public void register(StubServer s) throws Exception {
    }
}

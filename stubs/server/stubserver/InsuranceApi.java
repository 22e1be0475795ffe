/* Part of the stub server (see StubServer). */
package stubserver;

public class InsuranceApi implements Api {
    public void register(StubServer s) throws Exception {
    }
}

/* Part of the stub server (see StubServer): users, log-in, SMS, pictures, messages, pages. */
package stubserver;

public class CoreApi implements Api {
    public void register(StubServer s) throws Exception {
    }
}

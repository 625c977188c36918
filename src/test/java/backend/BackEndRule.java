/*
 * Wraps the back end in a JUnit resource: before() starts it into the public server field, and
 * after() stops that same instance.
 */
package backend;

import org.junit.rules.ExternalResource;

/** The back-end stand-in, started before a test class (@ClassRule) or each test (@Rule) and stopped after it. */
public class BackEndRule extends ExternalResource {
    public BackEnd server;

    @Override
    protected void before() throws Exception {
        server = BackEnd.start();
    }

    @Override
    protected void after() {
        server.stop();
    }
}

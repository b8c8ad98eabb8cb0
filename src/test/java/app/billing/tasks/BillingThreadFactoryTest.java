/*
 * Checks that one BillingThreadFactory names its threads PlayBillingLibrary- followed by a number
 * that starts at 1 and rises by one for each thread.
 */
package app.billing.tasks;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BillingThreadFactoryTest {
    @Test
    public void namesThreadsInOrder() {
        BillingThreadFactory factory = new BillingThreadFactory();
        assertEquals("PlayBillingLibrary-1", factory.newThread(() -> { }).getName());
        assertEquals("PlayBillingLibrary-2", factory.newThread(() -> { }).getName());
    }
}

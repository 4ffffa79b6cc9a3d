package com.bellano.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsManagerTest {

    @Test
    public void answersOnlyWhenOnAndUntilExpiredOrFailed() {
        HttpDnsManager dns = HttpDnsManager.getInstance(RuntimeEnvironment.getApplication());
        dns.switchHttpDns(false);
        dns.updateDns("api.example", "10.0.0.1", 60, false);
        assertNull(dns.lookupDns("api.example"));

        dns.switchHttpDns(true);

        // another address failing leaves the record; its own address failing drops it
        dns.handleHttpDnsError(404, "", "api.example", "10.0.0.2");
        assertEquals("10.0.0.1", dns.lookupDns("api.example").selectIp);
        dns.handleHttpDnsError(404, "", "api.example", "10.0.0.1");
        assertNull(dns.lookupDns("api.example"));

        dns.updateDns("old.example", "10.0.0.3", 1, false);
        dns.lookupDns("old.example").time -= 2000;
        assertNull(dns.lookupDns("old.example"));
        dns.switchHttpDns(false);
    }
}

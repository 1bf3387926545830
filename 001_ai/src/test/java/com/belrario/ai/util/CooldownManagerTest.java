/*
 * Tests CooldownManager's static map. The UUIDs are random for each test instance, so entries left
 * by other tests cannot match.
 */
package com.belrario.ai.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class CooldownManagerTest {

    private final UUID alex = UUID.randomUUID();
    private final UUID bob = UUID.randomUUID();

    @Test
    void cooldownLastsItsSecondsRoundedUp() throws InterruptedException {
        assertFalse(CooldownManager.isOnCooldown(alex));
        assertEquals(0, CooldownManager.getRemainingSeconds(alex));
        // After about 50 ms of a 2-second cooldown, roughly 1950 ms remain. (1950 + 999) / 1000
        // rounds that up to 2.
        CooldownManager.setCooldown(alex, 2);
        Thread.sleep(50);
        assertTrue(CooldownManager.isOnCooldown(alex));
        assertEquals(2, CooldownManager.getRemainingSeconds(alex));
        // A zero-second cooldown expires at the current millisecond. isOnCooldown needs the expiry
        // to be strictly later than now, so the cooldown is already over.
        CooldownManager.setCooldown(bob, 0);
        assertFalse(CooldownManager.isOnCooldown(bob));
        assertEquals(0, CooldownManager.getRemainingSeconds(bob));
    }

    @Test
    void removeAndClearAllEndCooldowns() {
        CooldownManager.setCooldown(alex, 60);
        CooldownManager.setCooldown(bob, 60);
        // Removing one UUID leaves the other's cooldown in place. clearAll then ends that one too.
        CooldownManager.remove(alex);
        assertFalse(CooldownManager.isOnCooldown(alex));
        assertTrue(CooldownManager.isOnCooldown(bob));
        CooldownManager.clearAll();
        assertFalse(CooldownManager.isOnCooldown(bob));
    }
}

/*
 * Checks the chat trigger: a line starting with belrario in any case, or with srebpsai, becomes a
 * prompt answered to the sender instead of being broadcast. Lacking belrario.chat, or setting
 * enable-chat-listener to false, leaves chat as normal chat.
 */
package com.belrario.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** "belrario &lt;testo&gt;" in chat: un prompt invece di un messaggio a tutti. */
class ChatTriggerTest extends ServerTest {

    @Test
    void triggerInAnyCaseIsAnsweredAndNotBroadcast() throws Exception {
        // Cooldown is off so each trigger sent right after the previous one is not refused.
        start("cooldown-enabled: false\n");
        Player alex = server.join("Alex", false);
        Player bob = server.join("Bob", false);
        alex.chat("BELRARIO che ore sono?");
        awaitReply(alex, "che ore sono?");
        alex.chat("Srebpsai ciao");
        awaitReply(alex, "ciao");
        // The trigger word with nothing after it gets the usage hint instead of a prompt.
        alex.chat("belrario ");
        assertTrue(received(alex, "§cScrivi una domanda dopo 'belrario', per esempio: belrario che ore sono?"));
        // belrario-ai is not the trigger word followed by text, so it is broadcast. Bob's list
        // holding only that line shows that none of the prompts reached him.
        alex.chat("belrario-ai");
        assertEquals(List.of("<Alex> belrario-ai"), bob.received);
    }

    @Test
    void withoutPermissionOrWithTheListenerOffChatIsNormal() throws Exception {
        start("");
        Player alex = server.join("Alex", false);
        alex.addAttachment(null, "belrario.chat", false);
        alex.chat("belrario ciao");
        assertEquals(List.of("<Alex> belrario ciao"), alex.received);

        start("enable-chat-listener: false\n");
        Player bob = server.join("Bob", false);
        bob.chat("belrario ciao");
        assertEquals(List.of("<Bob> belrario ciao"), bob.received);
        // With the listener off, the chat API log shows no request.
        assertFalse(printed().contains("[chat-api]"));
    }
}

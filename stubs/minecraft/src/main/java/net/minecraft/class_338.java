// Stand-in (stubs/minecraft) for ChatHud: each line the chat shows is printed and kept in messages.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_338 {

    public final List<String> messages = new CopyOnWriteArrayList<>();

    public void method_1812(class_2561 message) {
        messages.add(message.getString());
        System.out.println("[chat] " + message.getString());
    }
}

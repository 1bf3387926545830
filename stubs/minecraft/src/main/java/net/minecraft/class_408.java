// Stand-in (stubs/minecraft) for ChatScreen (the mixin target of ChatScreenMixin).
package net.minecraft;

public class class_408 {
}

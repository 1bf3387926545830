// Stand-in (stubs/minecraft) for ClientPlayNetworkHandler (the mixin target of CommandTreeMixin).
package net.minecraft;

public class class_634 {
}

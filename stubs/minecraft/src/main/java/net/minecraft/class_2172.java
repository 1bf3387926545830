// Stand-in (stubs/minecraft) for CommandSource (client side).
package net.minecraft;

public interface class_2172 {
}

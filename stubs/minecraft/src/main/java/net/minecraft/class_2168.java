// Stand-in (stubs/minecraft) for ServerCommandSource.
package net.minecraft;

public class class_2168 {
}

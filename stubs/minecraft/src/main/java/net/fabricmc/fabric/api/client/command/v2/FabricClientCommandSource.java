// Stand-in (stubs/minecraft) for the source of a Fabric client command.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2172;

public interface FabricClientCommandSource extends class_2172 {
}

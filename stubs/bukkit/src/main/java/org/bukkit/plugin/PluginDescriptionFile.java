// Stand-in (stubs/bukkit) for plugin.yml: name, version, main, commands and permission defaults.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream stream) {
        yaml = new Yaml().load(stream);
    }

    public String getName() {
        return String.valueOf(yaml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getCommands() {
        return (Map<String, Object>) yaml.getOrDefault("commands", Map.of());
    }

    /** The default of a permission ("true", "false", "op", "not op"), "op" when not declared. */
    public String getPermissionDefault(String permission) {
        Object declared = ((Map<?, ?>) yaml.getOrDefault("permissions", Map.of())).get(permission);
        Object value = declared instanceof Map<?, ?> map ? map.get("default") : null;
        return value == null ? "op" : String.valueOf(value);
    }
}

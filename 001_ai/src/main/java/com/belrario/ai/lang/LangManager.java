package com.belrario.ai.lang;

import com.belrario.ai.BelrarioAiPlugin;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Gestisce il caricamento e la consultazione dei file di lingua.
 *
 * <p>I file {@code lang/it.yml} e {@code lang/en.yml} vengono estratti
 * dal JAR nella sottocartella {@code lang/} della cartella dati del plugin,
 * se non esistono già, così da essere modificabili senza toccare il codice Java.
 *
 * <p>La lingua attiva viene impostata tramite il campo {@code language:} in
 * {@code config.yml}. Valori supportati: {@code it}, {@code en}.
 *
 * <h3>Chiavi nidificate</h3>
 * Le chiavi usano la notazione puntata su più livelli, es.:
 * <pre>
 * LangManager.get("command.cooldown", sec);
 * </pre>
 * corrisponde a {@code command:} → {@code cooldown:} nel file YAML.
 *
 * <h3>Formattazione</h3>
 * I testi usano {@link MessageFormat}: {@code {0}}, {@code {1}}, ecc.
 * Il codice colore Minecraft è scritto come {@code &} e tradotto in {@code §}
 * a runtime da questa classe.
 */
public final class LangManager {

    private static YamlConfiguration lang;
    private static String currentLang = "it";

    private LangManager() {}

    // ── Inizializzazione ──────────────────────────────────────────────────────

    /**
     * Carica (o ricarica) il file di lingua indicato in {@code config.yml}.
     * Chiamato anche da {@link com.belrario.ai.command.BelrarioCommand} in fase di
     * {@code /belrario reload}.
     */
    public static void init(BelrarioAiPlugin plugin) {
        plugin.saveDefaultConfig();
        currentLang = plugin.getConfig().getString("language", "it").toLowerCase().trim();

        // Fallback sicuro
        if (!currentLang.equals("it") && !currentLang.equals("en")) {
            plugin.getLogger().warning("[BELRARIO AI] Lingua '" + currentLang
                    + "' non supportata. Uso italiano (it).");
            currentLang = "it";
        }

        // Estrai i file lingua dal JAR se non esistono già nella cartella plugin
        File langDir = new File(plugin.getDataFolder(), "lang");
        if (!langDir.exists()) {
            langDir.mkdirs();
        }
        for (String l : new String[] { "it", "en" }) {
            File f = new File(langDir, l + ".yml");
            if (!f.exists()) {
                plugin.saveResource("lang/" + l + ".yml", false);
            }
        }

        // Carica la lingua configurata
        File langFile = new File(langDir, currentLang + ".yml");
        lang = YamlConfiguration.loadConfiguration(langFile);

        // Usa il file nel JAR come default per le chiavi mancanti
        InputStream defaultStream = plugin.getResource("lang/" + currentLang + ".yml");
        if (defaultStream != null) {
            YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defaultStream, StandardCharsets.UTF_8));
            lang.setDefaults(defaults);
        }

        plugin.getLogger().info("[BELRARIO AI] Lingua caricata: " + currentLang.toUpperCase());
    }

    // ── Accesso ───────────────────────────────────────────────────────────────

    /**
     * Restituisce il messaggio localizzato per la chiave indicata.
     * Se la chiave non esiste nemmeno nel default, restituisce la chiave stessa.
     * Se la formattazione degli argomenti fallisce, restituisce il testo non formattato.
     *
     * @param key  chiave in notazione puntata (es. {@code "command.cooldown"})
     * @param args argomenti da inserire nel messaggio ({0}, {1}, …)
     * @return messaggio tradotto e formattato con codici colore Minecraft
     */
    public static String get(String key, Object... args) {
        if (lang == null) return key;
        String raw = lang.getString(key, key);

        // Traduce & in § (codice colore Bukkit)
        raw = raw.replace("&", "§");

        // Formattazione argomenti
        if (args.length == 0) return raw;
        try {
            return MessageFormat.format(raw, args);
        } catch (Exception e) {
            return raw;
        }
    }

    /** Restituisce il codice lingua attivo ("it" o "en"). */
    public static String getCurrentLang() {
        return currentLang;
    }
}

// Stand-in for the Bukkit API (see README.md): only what the plug-ins call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A YAML file as nested sections: the path "a.b" is the key b in the section a. */
public class FileConfiguration {
	private final Map<String, Object> root;
	private final FileConfiguration defaults;
	private final Options options = new Options();

	/** The YAML read from in (nothing when null), with defaults (or null) behind it. */
	@SuppressWarnings("unchecked")
	public FileConfiguration(InputStream in, FileConfiguration defaults) {
		Object yaml = in == null ? null : sections(new Yaml().load(in));
		this.root = yaml instanceof Map ? (Map<String, Object>) yaml : new LinkedHashMap<String, Object>();
		this.defaults = defaults;
	}

	/** Paths name their keys as strings, whatever YAML made of them (a name such as 123 or yes). */
	private static Object sections(Object value) {
		if (!(value instanceof Map)) {
			return value;
		}
		Map<String, Object> section = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
			section.put(String.valueOf(entry.getKey()), sections(entry.getValue()));
		}
		return section;
	}

	public Options options() {
		return options;
	}

	/** The value at path, else the default's value, else null. */
	public Object get(String path) {
		return get(path, defaults == null ? null : defaults.get(path));
	}

	/** The value at path, else def. */
	public Object get(String path, Object def) {
		Object node = root;
		for (String key : path.split("\\.")) {
			node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
			if (node == null) {
				return def;
			}
		}
		return node;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	/** Sets the value at path, making the sections on the way. */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = root;
		for (int i = 0; i < keys.length - 1; i++) {
			Object child = section.get(keys[i]);
			if (!(child instanceof Map)) {
				child = new LinkedHashMap<String, Object>();
				section.put(keys[i], child);
			}
			section = (Map<String, Object>) child;
		}
		section.put(keys[keys.length - 1], value);
	}

	/** Writes the file; with copyDefaults(true), the defaults' keys that are missing go in too. */
	public void save(File file) throws IOException {
		if (options.copyDefaults && defaults != null) {
			for (Map.Entry<String, Object> entry : defaults.root.entrySet()) {
				root.putIfAbsent(entry.getKey(), entry.getValue());
			}
		}
		file.getParentFile().mkdirs();
		DumperOptions style = new DumperOptions();
		style.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			new Yaml(style).dump(root, out);
		}
	}

	public static class Options {
		private boolean copyDefaults;

		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}
}

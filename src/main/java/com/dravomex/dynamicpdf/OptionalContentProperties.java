package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.util.ArrayList;

/**
 * Represents the optional content properties of a document.
 *
 * <p>Holds the optional content groups (OCGs), the default configuration and the alternative
 * configurations, and writes them to the PDF.</p>
 */
public class OptionalContentProperties {
	private static byte[] ocPropertiesName = {'O', 'C', 'P', 'r', 'o', 'p', 'e', 'r', 't', 'i', 'e', 's'};
	private static byte[] defaultConfigName = {68};
	private static byte[] ocgsName = {'O', 'C', 'G', 's'};
	private static byte[] configsName = {'C', 'o', 'n', 'f', 'i', 'g', 's'};

	private OcgList ocgs = null;
	private OptionalContentConfig defaultConfig = null;
	private ArrayList configs = new ArrayList();

	/**
	 * Initializes a new instance of the package level OptionalContentProperties class.
	 */
	OptionalContentProperties() {
	}

	/**
	 * Gets the list of optional content groups for the optional content configuration.
	 *
	 * @return the list of optional content groups for the optional content configuration.
	 */
	public OcgList getOcgs() {
		if (ocgs == null) {
			ocgs = new OcgList();
		}

		return ocgs;
	}

	/**
	 * Writes the optional content properties to the PDF.
	 */
	void write(DocumentWriter writer) {
		int cc = configs.size();

		writer.writeName(ocPropertiesName);
		writer.writeDictionaryOpen();
		writer.writeName(defaultConfigName);
		writer.writeDictionaryOpen();

		if (defaultConfig != null) {
			defaultConfig.write(writer);
		}

		writer.writeDictionaryClose();
		writer.writeName(ocgsName);
		writer.writeArrayOpen();

		if (ocgs != null) {
			ocgs.write(writer);
		}

		writer.writeArrayClose();

		if (cc > 0) {
			writer.writeName(configsName);

			int i = 0;

			if (Enums.flag != 0 || i < cc) {
				do {
					((OptionalContentConfig)(configs.get(i))).write(writer);
					i++;
				} while (i < cc);
			}
		}

		writer.writeDictionaryClose();
	}

	/**
	 * Sets the default configuration.
	 *
	 * @param defaultConfig the OptionalContentConfig to set.
	 */
	void setDefaultConfig(OptionalContentConfig defaultConfig) {
		this.defaultConfig = defaultConfig;
	}

	/**
	 * Adds the specified OptionalContentConfig that details alternative optional content combinations.
	 *
	 * @param config the OptionalContentConfig to add.
	 */
	public void addConfig(OptionalContentConfig config) {
		this.configs.add(config);
	}

	/**
	 * Gets the default optional content configuration for the optional content group memberships.
	 *
	 * @return the default optional content configuration for the optional content group memberships.
	 */
	public OptionalContentConfig getDefaultConfig() {
		if (defaultConfig == null) {
			defaultConfig = new OptionalContentConfig();
		}

		return defaultConfig;
	}
}

/*
 * Reads an ini stream line by line as UTF-8 and returns a map from section name to Properties,
 * with sections in the order they appear in the file.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * ini 文件解析：[段名] 开始一段，段内每行 键=值，以 ; 或 # 开头的行为注释，段外的键值忽略
 */
public final class IniParser {

	private IniParser() {
	}

	/**
	 * @return 段名到该段键值的映射；读取失败时为 null
	 */
	public static Map<String, Properties> readFile(InputStream in) {
		Map<String, Properties> sections = new LinkedHashMap<String, Properties>();
		Properties current = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					current = new Properties();
					// The name is trimmed, so [ A ] becomes A; a repeated section name replaces
					// the earlier Properties, losing the keys from its first occurrence.
					sections.put(line.substring(1, line.length() - 1).trim(), current);
					continue;
				}
				// Splits at the first '=': "a = b=c" gives key a and value b=c. A line with no '='
				// or one starting with '=' is skipped, and a repeated key keeps its last value.
				int eq = line.indexOf('=');
				if (current != null && eq > 0) {
					current.setProperty(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		} catch (IOException e) {
			return null;
		}
		return sections;
	}
}

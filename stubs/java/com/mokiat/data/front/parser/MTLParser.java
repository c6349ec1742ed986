/*
 * Stand-in for com.mokiat.data.front (the Java Wavefront OBJ/MTL parser, not on Maven Central).
 * Written from the callers in this project (ObjInformation); only the members they use are here.
 */
package com.mokiat.data.front.parser;

import com.mokiat.data.front.error.WFException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the materials of an MTL file: "newmtl name" starts a material, and the map_Ka, map_Kd,
 * map_d, map_Ns and map_Ks statements set its texture file names. Colours, other maps and other
 * statements are skipped, as are comments starting with '#'.
 *
 * A map statement may put options before the file name ("map_Kd -s 2 2 1 -clamp on wood.png");
 * they are skipped and the rest of the line is the file name, spaces included.
 */
public class MTLParser implements IMTLParser {

	/**
	 * Number of arguments each map option takes; -1 means one to three numbers (u [v [w]]).
	 */
	private static final Map<String, Integer> OPTION_ARGUMENTS = new HashMap<String, Integer>();
	static {
		OPTION_ARGUMENTS.put("-blendu", 1);
		OPTION_ARGUMENTS.put("-blendv", 1);
		OPTION_ARGUMENTS.put("-bm", 1);
		OPTION_ARGUMENTS.put("-boost", 1);
		OPTION_ARGUMENTS.put("-cc", 1);
		OPTION_ARGUMENTS.put("-clamp", 1);
		OPTION_ARGUMENTS.put("-imfchan", 1);
		OPTION_ARGUMENTS.put("-texres", 1);
		OPTION_ARGUMENTS.put("-type", 1);
		OPTION_ARGUMENTS.put("-mm", 2);
		OPTION_ARGUMENTS.put("-o", -1);
		OPTION_ARGUMENTS.put("-s", -1);
		OPTION_ARGUMENTS.put("-t", -1);
	}

	@Override
	public MTLLibrary parse(InputStream in) throws WFException, IOException {
		MTLLibrary library = new MTLLibrary();
		MTLMaterial current = null;
		// Not closed here: closing the reader would close the caller's stream.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		int lineNumber = 0;
		while ((line = reader.readLine()) != null) {
			lineNumber++;
			String content = WFLines.content(line);
			if (content.isEmpty()) {
				continue;
			}
			String[] split = content.split("\\s+", 2);
			String keyword = split[0];
			String rest = split.length > 1 ? split[1].trim() : "";

			if (keyword.equals("newmtl")) {
				if (rest.isEmpty()) {
					throw new WFException("newmtl without a name in line " + lineNumber);
				}
				current = new MTLMaterial(rest);
				library.getMaterials().add(current);
				continue;
			}

			String lower = keyword.toLowerCase(Locale.ROOT);
			if (!lower.equals("map_ka") && !lower.equals("map_kd") && !lower.equals("map_d")
					&& !lower.equals("map_ns") && !lower.equals("map_ks")) {
				continue;
			}
			if (current == null) {
				throw new WFException(keyword + " before any newmtl in line " + lineNumber);
			}
			String file = fileNameAfterOptions(rest);
			if (file.isEmpty()) {
				throw new WFException(keyword + " without a file name in line " + lineNumber);
			}
			switch (lower) {
			case "map_ka":
				current.ambientTexture = file;
				break;
			case "map_kd":
				current.diffuseTexture = file;
				break;
			case "map_d":
				current.dissolveTexture = file;
				break;
			case "map_ns":
				current.specularExponentTexture = file;
				break;
			case "map_ks":
				current.specularTexture = file;
				break;
			default:
				break;
			}
		}
		return library;
	}

	/**
	 * Skips the leading options of a map statement and returns what follows.
	 */
	private static String fileNameAfterOptions(String arguments) {
		String rest = arguments;
		while (true) {
			String[] split = rest.split("\\s+", 2);
			Integer count = OPTION_ARGUMENTS.get(split[0]);
			if (count == null || split.length < 2) {
				return rest;
			}
			rest = split[1].trim();
			if (count > 0) {
				for (int i = 0; i < count && !rest.isEmpty(); i++) {
					String[] arg = rest.split("\\s+", 2);
					rest = arg.length > 1 ? arg[1].trim() : "";
				}
			} else {
				// u [v [w]]: up to three numbers
				for (int i = 0; i < 3 && !rest.isEmpty(); i++) {
					String[] arg = rest.split("\\s+", 2);
					if (i > 0 && !isNumber(arg[0])) {
						break;
					}
					rest = arg.length > 1 ? arg[1].trim() : "";
				}
			}
		}
	}

	private static boolean isNumber(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}

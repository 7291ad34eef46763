/*
 * Looks up dictionary definitions for a word over HTTP and turns the JSON array in the reply into
 * Definition objects with Gson. Once a lookup succeeds, the list stays in a static map for the
 * life of the process and later calls for that word return it without a request. Any failure
 * returns null and stores nothing, so a later call tries again.
 */
package com.misaren.wordhelp.util;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefinitionFetcher {
	public static class Definition {
		@SerializedName("partOfSpeech") public String partOfSpeech;
		@SerializedName("text") public String text;
		@SerializedName("attributionText") public String attributionText;
	}

	private static final Map<String, List<Definition>> cache = new HashMap<>();


	public static List<Definition> fetchDefinitions(String word) {
		if (cache.containsKey(word)) {
			return cache.get(word);
		}
		try {
			// The wordhelp.definitionsUrl setting points this at another server, such as a local one.
			URL url = new URL(System.getProperty("wordhelp.definitionsUrl", "http://api.wordnik.com/v4/word.json/") + word + "/definitions?useCanonical=false");
			Gson gson = new Gson();
			List<Definition> ret = (List<Definition>) gson.fromJson(fetchJson(url), new TypeToken<List<Definition>>() {

			}.getType());
			cache.put(word, ret);
			return ret;
		} catch (Exception ignored) {
		}
		return null;
	}

	/**
	 * Reads the whole body line by line and joins the lines without separators, which JSON
	 * tolerates because its strings cannot hold raw line breaks. The stream is closed even when
	 * reading fails.
	 */
	private static String fetchJson(URL url) throws IOException {
		URLConnection conn = url.openConnection();
		conn.addRequestProperty("api_key", "YOUR_WORDNIK_API_KEY");
		InputStream in = conn.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder b = new StringBuilder();
		String l;
		try {
			while ((l = reader.readLine()) != null) {
				b.append(l);
			}
		} finally {
			in.close();
		}
		return b.toString();
	}
}

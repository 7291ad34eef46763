package com.misaren.wordhelp.util;

import com.google.a.e_2;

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
		@com.google.a.a.c(a = "partOfSpeech") public String partOfSpeech;
		@com.google.a.a.c(a = "text") public String text;
		@com.google.a.a.c(a = "attributionText") public String attributionText;
	}

	private static final Map<String, List<Definition>> cache = new HashMap<>();


	public static List<Definition> fetchDefinitions(String word) {
		if (cache.containsKey(word)) {
			return cache.get(word);
		}
		try {
			URL url = new URL("http://api.wordnik.com/v4/word.json/" + word + "/definitions?useCanonical=false");
			e_2 gson = new e_2();
			List<Definition> ret = (List<Definition>) gson.a(fetchJson(url), new com.google.a.c.a<List<Definition>>() {

			}.b());
			cache.put(word, ret);
			return ret;
		} catch (Exception ignored) {
		}
		return null;
	}

	private static String fetchJson(URL url) throws IOException {
		URLConnection conn = url.openConnection();
		conn.addRequestProperty("api_key", "YOUR_WORDNIK_API_KEY");
		InputStream in = conn.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder b = new StringBuilder();
		String l;
		while ((l = reader.readLine()) != null) {
			b.append(l);
		}

		in.close();
		return b.toString();
	}
}

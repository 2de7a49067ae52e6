/*
 * Converts between JSON text and Jackson trees. stringToJsonNode parses a string into a node of
 * the subtype the caller expects, and nodeToList copies an array node's elements into a list in
 * index order.
 */
package com.ixrilin.wishbeen.common.utils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON文字列とオブジェクトを変換するユーティリティクラス
 * <p/>
 */
public class JsonUtils {

	/**
	 * JsonNodeの配列をListに変換
	 *
	 * @param node JsonNodeの配列
	 * @return JsonNodeの配列を要素に持つ Listオブジェクト
	 */
	public static List<JsonNode> nodeToList(ArrayNode node) {
		List<JsonNode> list = new ArrayList<>();
		for (int i = 0; i < node.size(); i++) {

			list.add(node.get(i));
		}
		return list;
	}

	/**
	 * JSON文字列をJsonNodeに変換
	 * nullの場合はnullを返す
	 *
	 * @param jsonStr 処理対象の文字列
	 * @param <T>     JsonNodeを継承したクラス
	 * @return JSON文字列をJsonNodeに変換した結果
	 */
	public static <T extends JsonNode> T stringToJsonNode(String jsonStr) {
		if (jsonStr == null) {
			return null;
		}
		// The parsed node is cast unchecked to T, so expecting the wrong subtype fails with
		// ClassCastException at the caller. A parse error becomes a RuntimeException whose message
		// is the input string.
		ObjectMapper mapper = new ObjectMapper(null, null, null);
		JsonFactory factory = mapper.getFactory();

		JsonParser parser = null;
		try {
			parser = factory.createParser(jsonStr);

			JsonNode node = mapper.readTree(parser);

			return (T) node;
		} catch (IOException e) {
			throw new RuntimeException(jsonStr, e);
		}
	}
}

/*
 * Maps text to decimal code point strings and back, e.g. "abc" gives ["97","98","99"]. getIndex
 * steps by code point, so a character outside the BMP stays one index.
 */
package com.lormevel.jero;

import java.util.ArrayList;
import java.util.List;

/**
 * 简体: 索引就是简体字的码点, 繁体一方 (ConvertIntoFDao) 也用同样的索引
 */
public class ConvertIntoJDao implements ConvertInto {

	public String getString(List indices) {
		StringBuilder sb = new StringBuilder();
		// Each element must be a String holding a decimal integer; anything else makes the cast or
		// parseInt throw.
		for (Object index : indices)
			sb.appendCodePoint(Integer.parseInt((String) index));
		return sb.toString();
	}

	public List getIndex(String content) {
		List<String> indices = new ArrayList<String>();
		for (int i = 0; i < content.length(); i = content.offsetByCodePoints(i, 1))
			indices.add(String.valueOf(content.codePointAt(i)));
		return indices;
	}
}

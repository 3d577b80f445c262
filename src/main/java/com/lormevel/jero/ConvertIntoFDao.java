/*
 * Traditional-script indexing: text passes through ICU's Hant-Hans transform before
 * ConvertIntoJDao indexes it, and strings rebuilt from indices are turned back with Hans-Hant.
 */
package com.lormevel.jero;

import android.icu.text.Transliterator;

import java.util.List;

/**
 * 繁体: 先经系统的 ICU 转成简体再取索引; 由索引得到的简体再转回繁体
 */
public class ConvertIntoFDao implements ConvertInto {
	private ConvertInto jian = new ConvertIntoJDao();

	public String getString(List indices) {
		return Transliterator.getInstance("Hans-Hant").transliterate(jian.getString(indices));
	}

	public List getIndex(String content) {
		return jian.getIndex(Transliterator.getInstance("Hant-Hans").transliterate(content));
	}
}

/*
 * Declares conversion between a string and a raw List of indices, in both directions.
 */
package com.lormevel.jero;

import java.util.List;

public interface ConvertInto {
	String getString(List indices);

	List getIndex(String content);
}

/*
 * Map from class to alias: get(Class) returns the registered alias, or the class's full name when
 * none is registered.
 */
package com.cy.kindergarten.base;

import java.util.HashMap;

/**
 * 类到别名的映射，未登记的类返回其类名
 */

class AliasData<K extends Class, V extends String> extends HashMap<K, V> {
	public V get(Class key) {
		V result = super.get(key);
		if (result == null) {
			result = (V) key.getName();
		}
		return result;
	}
}

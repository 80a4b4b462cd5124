/*
 * Single-method callback that takes a T and returns a U.
 */
package com.norvirel.auriga.taxi;

public interface Delegate<T, U> {
	U execute(T param);
}

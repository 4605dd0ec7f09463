/*
 * Supplies text keyed by ErrorCode constant name: descriptions and alternate codes.
 */
package net.ellazo;

public interface MessageProvider {
	String resolveString(String str);

	String resolveAltString(String str);
}

// Stand-in: the original hides its string literals and decodes them here; the hidden
// text is not part of this project, so this class decodes nothing and hands back its argument.
package es.zensavia.transport.key;

final class c$b {

	private c$b() {}

	/**
	 * Returns its argument unchanged, null included, so callers get exactly the text they pass.
	 */
	static String z(String text) {
		return text;
	}
}

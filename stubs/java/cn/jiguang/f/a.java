// Stands in for an obfuscated internal of the JCore push SDK (cn.jiguang, not served by any registry), called by cn/jiguang/c/f/a/a.java.
package cn.jiguang.f;

/**
 * The string transform the caller applies to the key text it builds; here the text is kept as it is.
 */
public class a {

    public static String a(String text) {
        return text;
    }
}

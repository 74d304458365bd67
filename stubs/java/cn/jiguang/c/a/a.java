// Stands in for an obfuscated internal of the JCore push SDK (cn.jiguang, not served by any registry), called by cn/jiguang/c/f/a/a.java.
package cn.jiguang.c.a;

/**
 * Source of the seed the caller derives its key from; here the current time in milliseconds.
 */
public class a {

    public static long s() {
        return System.currentTimeMillis();
    }
}

// Stands in for EasyRefreshLayout's LoadModel (com.ajguan.library, not served by any registry): only the members this app calls.
package com.ajguan.library;

/**
 * Whether pulling up at the end of the content loads more: COMMON_MODEL does, NONE does not.
 */
public enum LoadModel {
    COMMON_MODEL,
    NONE
}

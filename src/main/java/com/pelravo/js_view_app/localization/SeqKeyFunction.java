/*
 * Returns a CacheEntry's seq as a long sort key; any other argument type fails the cast.
 */
package com.pelravo.js_view_app.localization;

import java.util.function.ToLongFunction;

/** 取 {@link CacheEntry#seq} 作为排序键。 */
public final class SeqKeyFunction implements ToLongFunction {
    @Override
    public long applyAsLong(Object value) {
        return ((CacheEntry) value).seq;
    }
}

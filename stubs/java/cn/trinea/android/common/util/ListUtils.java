/*
 * Stands in for trinea's android-common (cn.trinea.android.common) ListUtils: null-safe list
 * size and emptiness.
 */
package cn.trinea.android.common.util;

import java.util.List;

public class ListUtils {

    private ListUtils() {
    }

    public static <V> int getSize(List<V> sourceList) {
        return sourceList == null ? 0 : sourceList.size();
    }

    public static <V> boolean isEmpty(List<V> sourceList) {
        return sourceList == null || sourceList.isEmpty();
    }
}

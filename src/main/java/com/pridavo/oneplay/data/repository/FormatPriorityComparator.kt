package com.pridavo.oneplay.data.repository

/** Orders entries by the position of their lowercased key in [formatPriority]; unknown keys go last. */
class FormatPriorityComparator<T>(
    private val formatPriority: List<String>
) : Comparator<Map.Entry<String, T>> {
    /**
     * Missing keys rank as formatPriority.size, so all unknown keys tie. With ["hls","mp4"], "MP4"
     * gets 1 and "mkv" gets 2.
     */
    override fun compare(
        lhs: Map.Entry<String, T>,
        rhs: Map.Entry<String, T>
    ): Int {
        // Only the key is lowercased, so formatPriority entries must already be lowercase.
        val leftIndex = formatPriority.indexOf(lhs.key.lowercase()).let {
            if (it == -1) formatPriority.size else it
        }
        val rightIndex = formatPriority.indexOf(rhs.key.lowercase()).let {
            if (it == -1) formatPriority.size else it
        }
        return leftIndex.compareTo(rightIndex)
    }
}

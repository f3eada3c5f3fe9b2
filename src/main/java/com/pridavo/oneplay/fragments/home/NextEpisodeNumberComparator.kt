package com.pridavo.oneplay.fragments.home

// Sort episodes by number for the next episode to play
private class NextEpisodeNumberComparator : Comparator<com.pridavo.oneplay.models.Episode> {
    override fun compare(o1: com.pridavo.oneplay.models.Episode, o2: com.pridavo.oneplay.models.Episode): Int {
        // compareValues orders ascending, and null numbers, if allowed, come first.
        return compareValues(o1.number, o2.number)
    }
}

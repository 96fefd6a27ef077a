package bytes.internal

import okio.SegmentedByteString

fun SegmentedByteString.segmentIndex(pos: Int): Int {
    // Searching pos + 1 finds the segment whose cumulative end exceeds pos; e.g. ends [3, 7], pos
    // 3 gives segment 1.
    val i = directory.binarySearch(pos + 1, 0, segments.size)
    return if (i >= 0) i else i.inv()
}

// Returns the index of value, or -(insertion point) - 1 when it is absent.
fun IntArray.binarySearch(value: Int, fromIndex: Int, toIndex: Int): Int {
    var i = fromIndex
    var j = toIndex - 1
    while (i <= j) {
        // ushr binds looser than +, so the sum is halved unsigned and stays non-negative on
        // overflow.
        val k = i + j ushr 1
        when {
            this[k] < value -> i = k + 1
            this[k] > value -> j = k - 1
            else -> return k
        }
    }
    return -i - 1
}

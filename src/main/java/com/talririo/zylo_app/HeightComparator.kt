/*
 * Orders LabeledSize values by height, tallest first, by reversing the height comparison.
 */
package com.talririo.zylo_app

class HeightComparator : Comparator<LabeledSize> {
    override fun compare(first: LabeledSize, second: LabeledSize): Int {
        return second.height.compareTo(first.height)
    }
}

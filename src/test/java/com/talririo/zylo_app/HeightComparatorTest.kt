/*
 * Checks that HeightComparator puts the tallest LabeledSize first, and that each one prints in the
 * Q(w=…, h=…, label=…) form.
 */
package com.talririo.zylo_app

import org.junit.Assert.assertEquals
import org.junit.Test

class HeightComparatorTest {
    @Test
    fun sortsTallestFirstAndPrintsTheQForm() {
        val sorted = listOf(LabeledSize(640, 360, "sd"), LabeledSize(1920, 1080, "fhd"), LabeledSize(1280, 720, "hd"))
            .sortedWith(HeightComparator())
        assertEquals("[Q(w=1920, h=1080, label=fhd), Q(w=1280, h=720, label=hd), Q(w=640, h=360, label=sd)]", sorted.toString())
    }
}

/*
 * Holds a width, height and label, and prints all three on one line.
 */
package com.talririo.zylo_app

data class LabeledSize(val width: Int, val height: Int, val label: String) {
    override fun toString(): String = "Q(w=$width, h=$height, label=$label)"
}

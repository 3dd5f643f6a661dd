/*
 * Holds the settings for a text splitter: a numeric type, a chunk size, an overlap and a threshold
 * percentage. The constructor is private, so instances come only from the nested Builder. The
 * builder starts from type 0, chunk size 256, overlap 0 and threshold 0.0, and each setter returns
 * the builder so calls can be chained.
 */
package com.alnovia.ai.edge.component.data.splitter

class SplitterConfig private constructor(
    var type: Int,
    var chunkSize: Int,
    var chunkOverlap: Int,
    var thresholdPercent: Double
) {
    override fun toString(): String {
        return "SplitterConfig(" +
                "type=$type, " +
                "chunkSize=$chunkSize, " +
                "chunkOverlap=$chunkOverlap, " +
                "thresholdPercent=$thresholdPercent" +
                ")"
    }

    class Builder() {
        private var type: Int = 0
        private var chunkSize: Int = 256
        private var chunkOverlap: Int = 0
        private var thresholdPercent: Double = 0.0

        fun type(type: Int) = this.apply { this.type = type }
        fun chunkSize(chunkSize: Int) = this.apply { this.chunkSize = chunkSize }
        fun chunkOverlap(chunkOverlap: Int) = this.apply { this.chunkOverlap = chunkOverlap }
        fun thresholdPercent(thresholdPercent: Double) = this.apply { this.thresholdPercent = thresholdPercent }

        /**
         * No values are checked here, so a negative size or an overlap larger than the chunk size
         * is passed on unchanged.
         */
        fun build(): SplitterConfig {
            return SplitterConfig(type, chunkSize, chunkOverlap, thresholdPercent)
        }
    }
}

package clock.face

// A point where a six-degree ray from the centre meets an edge. A data class, so equal ticks
// collapse in collectSteps' HashSet; value is rewritten there to the minute 1..60.
data class Tick(val side: Side, var value: Int, val position: Pair<Float, Float>, val angle: Int)

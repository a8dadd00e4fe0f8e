package clock.face

// The edge of the view that a tick lies on.
enum class Side {
    /**
     * Constants follow the edges clockwise, starting at the top.
     */
    TOP, RIGHT, BOTTOM, LEFT
}

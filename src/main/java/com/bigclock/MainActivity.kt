/*
 * Makes a new ClockFaceView the activity's whole content on creation.
 */
package com.bigclock

import android.app.Activity
import android.os.Bundle
import clock.face.ClockFaceView

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ClockFaceView(this))
    }
}

/*
 * Starts MainActivity and checks that the decor background is the ClockFaceView's own frame bitmap
 * at the view's size, with the background colour in the corner and the hands colour on the tick
 * for minute 8, then renders the whole decor to a PNG file.
 */
package com.bigclock

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.view.ViewGroup
import clock.face.ClockFaceView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @Test
    fun startsWithTheFaceAsWindowBackground() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The ClockFaceView is the first child of the content frame, where setContentView placed
        // it.
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ClockFaceView
        val decor = activity.window.decorView
        val frame = (decor.background as BitmapDrawable).bitmap
        assertSame(view.frame, frame)
        assertEquals(view.width to view.height, frame.width to frame.height)
        assertEquals(activity.getColor(R.color.face0_bg), frame.getPixel(0, 0))
        val dot = view.steps.first { it.value == 8 }.position
        assertEquals(activity.getColor(R.color.face0_hands), frame.getPixel(dot.first.toInt(), dot.second.toInt()))

        val screen = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(screen))
        // The path is relative to the test's working directory, and nothing reads the file back.
        FileOutputStream("target/screen.png").use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/*
 * Checks ClockFaceView under Robolectric with native graphics: the sixty ticks from collectSteps,
 * the hand pixels drawn for a fixed clock and zone, a null-canvas draw, and the frame bitmap built
 * on layout. Each test builds its own view and lays it out itself, since the geometry and the
 * frame depend on the laid-out size.
 */
package clock.face

import android.app.Application
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import com.bigclock.MainActivity
import com.bigclock.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ClockFaceViewTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Test
    fun ticksRunClockwiseAlongTheInsetEdges() {
        // Portrait, landscape and square sizes, so ticks must land on both long and short edges.
        for ((w, h) in listOf(480 to 800, 800 to 480, 600 to 600)) {
            val view = ClockFaceView(app).apply { layout(0, 0, w, h) }
            // The inset is the shorter side over 18; for 480 x 800 that is 480 / 18 ≈ 26.67 px.
            val shift = Math.min(w, h) / 18f
            val ticks = view.collectSteps(shift)
            // Equal ticks collapse, so each minute 1..60 must remain exactly once.
            assertEquals("$w x $h", (1..60).toList(), ticks.map { it.value }.sorted())
            for (tick in ticks) {
                val (x, y) = tick.position
                val edge = when (tick.side) {
                    Side.TOP -> y
                    Side.BOTTOM -> h - y
                    Side.LEFT -> x
                    Side.RIGHT -> w - x
                }
                // Every tick must sit exactly one inset in from the edge its side names.
                assertEquals("$w x $h $tick", shift, edge, 0.001f)
                // atan2 of the x offset over the upward y offset gives degrees clockwise from
                // twelve o'clock; adding 360 and taking the remainder maps -90 to 270.
                val degrees = (Math.toDegrees(Math.atan2(x - w / 2.0, h / 2.0 - y)) + 360) % 360
                // Minute 60 gives 360 % 360 = 0, which matches a tick straight up.
                assertEquals("$w x $h $tick", (tick.value * 6 % 360).toDouble(), degrees, 0.01)
            }
        }
    }

    @Test
    @Config(instrumentedPackages = ["clock.face"])
    fun handsStandWhereTheTimePutsThem() {
        val zone = TimeZone.getDefault()
        // A fixed UTC zone keeps the drawn time the same on any machine; the finally block puts
        // the old zone back.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            SystemClock.setCurrentTimeMillis(1765554045000L) // 2025-12-12 15:40:45 UTC
            val view = ClockFaceView(app).apply { layout(0, 0, 400, 400) }
            val hands = app.getColor(R.color.face0_hands)
            val bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Maps an angle clockwise from twelve and a fraction of the 200 px radius to the pixel
            // there.
            fun at(degrees: Double, fraction: Double): Int {
                val r = Math.toRadians(degrees)
                return bitmap.getPixel((200 + 200 * fraction * Math.sin(r)).toInt(),
                                       (200 - 200 * fraction * Math.cos(r)).toInt())
            }
            // The outline's shadow dims the fill a little, so the colours are matched loosely
            fun near(color: Int, pixel: Int) = Color.alpha(pixel) == 255 &&
                listOf(Color::red, Color::green, Color::blue).all { Math.abs(it(color) - it(pixel)) < 48 }
            // At 3:40:45 the hour hand sits at 90 + 40.75 × 0.5 = 110.375 degrees, the minute hand
            // at 40.75 × 6 = 244.5 and the second hand at 45 × 6 = 270.
            assertTrue("hour", near(hands, at(110.375, 0.5)))
            assertTrue("minute", near(hands, at(244.5, 0.7)))
            assertTrue("second", near(Color.RED, at(270.0, 0.9)))
            // Zero is a fully transparent pixel, so nothing at all, background included, was
            // painted there.
            assertEquals("no hand", 0, at(20.0, 0.7))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun drawsNothingWithoutACanvasAndLeavesOtherWindowsAlone() {
        // An anonymous subclass reaches the protected onDraw; the test passes only if a null
        // canvas throws nothing.
        object : ClockFaceView(app) { fun drawNull() = onDraw(null) }.drawNull()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val background = activity.window.decorView.background
        // Through a ContextWrapper the layout must still build a frame of the view's size, while
        // the decor background stays the same object.
        val view = ClockFaceView(ContextWrapper(activity)).apply { layout(0, 0, 300, 200) }
        val frame = view.frame!!
        assertEquals(300 to 200, frame.width to frame.height)
        assertSame(background, activity.window.decorView.background)
    }
}

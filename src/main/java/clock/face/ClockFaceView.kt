/*
 * Draws an analog clock whose face is a rectangle rather than a circle. On a size change,
 * onSizeChanged asks collectSteps for sixty tick points where rays from the centre meet a border
 * inset from the view's edges. It paints dots and hour numbers onto the frame bitmap and gives
 * that bitmap to the hosting Activity's window as its background. onDraw then paints only the
 * hour, minute and second hands, each a rounded rectangle rotated about the centre by the current
 * time, and calls invalidate so drawing repeats. The paints are shared, so their colour and style
 * are reset before each use.
 */
package clock.face

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.View
import androidx.core.graphics.withRotation
import androidx.core.graphics.withSave
import com.bigclock.R
import java.text.SimpleDateFormat

open class ClockFaceView : View {
    /**
     * The static face built in onSizeChanged; it becomes the window background, and onDraw never
     * draws it.
     */
    var frame : Bitmap? = null
    /**
     * Rebuilt on every size change; two separate collectSteps calls give dots and labels their own
     * Tick objects.
     */
    val steps = HashSet<Tick>()
    val stepTexts = HashSet<Tick>()
    /**
     * Each formatter turns the current time into the digits of one field in the default time zone;
     * HH yields 0 to 23.
     */
    val HHFormatter = SimpleDateFormat("HH")
    val mmFormatter = SimpleDateFormat("mm")
    val ssFormatter = SimpleDateFormat("ss")
    val SSSFormatter = SimpleDateFormat("SSS")
    /**
     * Colours are looked up in resources on first access rather than when the field is
     * initialised.
     */
    private val textColorProvider = lazy { resources.getColor(R.color.face0_hands) }
    private val shadowColorProvider = lazy { resources.getColor(R.color.face0_shadow) }
    private val bgColorProvider = lazy { resources.getColor(R.color.face0_bg) }
    val handsPaint : Paint
    val secondPaint : Paint
    val linePaint : Paint
    /**
     * Recomputed from the current size on every read, so they only mean something once layout has
     * set width and height.
     */
    private val centerX : Float get() = width / 2.0f
    private val centerY : Float get() = height / 2.0f
    private val shadowColor : Int
        get() = shadowColorProvider.value
    private val textColor : Int
        get() = textColorProvider.value
    val bgColor : Int
        get() = bgColorProvider.value
    /**
     * All three paints share the shadow colour; handsPaint and linePaint get their colours again
     * at draw time, while secondPaint stays red.
     */
    constructor(context: Context) : super(context) {
        handsPaint = Paint().apply {
            style        = Paint.Style.FILL
            color        = textColor
            isAntiAlias  = true
            strokeWidth  = DrawUtils.dpToPx(1)
            setShadowLayer(DrawUtils.dpToPx(5), DrawUtils.dpToPx(5), DrawUtils.dpToPx(5), shadowColor)
        }
        secondPaint = Paint().apply {

            style        = Paint.Style.FILL
            color        = Color.RED
            strokeWidth  = DrawUtils.dpToPx(1)
            isAntiAlias  = true
            setShadowLayer(DrawUtils.dpToPx(5), DrawUtils.dpToPx(5), DrawUtils.dpToPx(5), shadowColor)
        }
        linePaint = Paint().apply {
            strokeCap = Paint.Cap.ROUND
            setShadowLayer(DrawUtils.dpToPx(3),
                           DrawUtils.dpToPx(3),
                           DrawUtils.dpToPx(3),
                           shadowColor)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A software layer lets the paints' shadow layers show on the hand shapes, not just on
        // text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
    }

    open fun drawStepText(canvas : Canvas, step: Tick) {
        // The label is the hour number: value 5 gives 1 and value 60 gives 12, so 12 sits at the
        // top.
        val stepVal = (step.value / 5).toString()
        val smallest = Math.min(width, height)
        // Quarter labels (values 15, 30, 45, 60) use a third of the shorter side and the others a
        // ninth; for a 600 px side that is 200 px versus about 67 px.
        linePaint.textSize = smallest / 3.0f
        if (step.value % 15 != 0) {
            linePaint.textSize = smallest / 9.0f
        }
        var bounds = Rect()
        linePaint.getTextBounds(stepVal, 0, stepVal.length, bounds)
        var x = step.position.first
        // With centre alignment, adding half the bounds height lowers the baseline so the glyphs
        // sit vertically centred on the tick point.
        var y = step.position.second + (bounds.height() / 2)
        // The large quarter numbers are nudged by two thirds of their bounds, along x on the top
        // and bottom edges and along y on the sides.
        if (step.value % 15 == 0) {
            when (step.side) {
                Side.TOP -> {
                    x += bounds.width() / 1.5f
                }
                Side.RIGHT -> {
                    y += (bounds.height() / 1.5f)
                }
                Side.BOTTOM -> {
                    x -= bounds.width() / 1.5f
                }
                Side.LEFT -> {
                    y -= (bounds.height() / 1.5f)
                }

            }
        }
        // Alignment and colour are set here because linePaint is also used, with other settings,
        // for the dots in onSizeChanged.
        linePaint.textAlign = Paint.Align.CENTER
        linePaint.color = textColor
        canvas.drawText(stepVal, x, y, linePaint)
    }

    // Places a tick every six degrees where the ray from the centre meets the view's edges
    fun collectSteps(shift : Float) : List<Tick> {
        val temp = HashSet<Tick>()
        var gradus = 0
        var offset = 0
        // Top and bottom edges: the distance from the centre along the edge is tan(angle) times
        // the inset half-height, and it grows until it passes the inset half-width, where the ray
        // meets a side edge instead. Each step yields four points: top values ±offset and bottom
        // values 30∓offset.
        while (true) {
            val tan = Math.tan(offset * 6 * (Math.PI / 180.0f))
            val x = tan * (centerY - shift)
            if (x > ((width / 2) - shift)) {
                break
            }
            temp.add(Tick(Side.TOP, offset, Pair((centerX + x).toFloat(), shift), offset * 6))
            temp.add(Tick(Side.TOP, -offset, Pair((centerX - x).toFloat(), shift), -offset * 6))
            temp.add(Tick(Side.BOTTOM, 30 - offset, Pair((centerX + x).toFloat(), height - shift), -offset * 6))
            temp.add(Tick(Side.BOTTOM, 30 + offset, Pair((centerX - x).toFloat(), height - shift), offset * 6))
            ++offset
        }
        // Side edges use the same construction measured from the horizontal axis, giving right
        // values 15±gradus and left values 45±gradus. For 600x1000 with a 33.3 px shift, the top
        // loop stops at offset 5 (tan 30° × 466.7 = 269 > 266.7) and this one at gradus 11, so the
        // sides cover 5..25 and 35..55.
        while (true) {
            val tan2 = Math.tan(gradus * 6 * (Math.PI / 180.0f))
            val y = tan2 * (centerX - shift)
            if (y > ((height / 2) - shift)) {
                break
            }
            temp.add(Tick(Side.RIGHT, 15 + gradus, Pair(width - shift, (centerY + y).toFloat()), gradus * 6))
            temp.add(Tick(Side.RIGHT, 15 - gradus, Pair(width - shift, (centerY - y).toFloat()), -gradus * 6))
            temp.add(Tick(Side.LEFT, 45 - gradus, Pair(shift, (centerY + y).toFloat()), -gradus * 6))
            temp.add(Tick(Side.LEFT, 45 + gradus, Pair(shift, (centerY - y).toFloat()), gradus * 6))
            ++gradus
        }
        return ArrayList<Tick>(temp.size).apply {
            addAll(temp.map {
                // Negative values wrap into range (-3 becomes 57) and 0 becomes 60, so the top
                // tick is labelled 12; the map changes the Tick objects in place.
                it.value = (it.value + 60) % 60
                if (it.value == 0) {
                    it.value = 60
                }
                it
            })
        }
    }

    override fun onDraw(canvasNull: Canvas?) {
        super.onDraw(canvasNull)
        canvasNull?.let { canvas ->
            val heightHalf = Math.min(height / 2, width / 2)
            val time = System.currentTimeMillis()
            // Reduced to a 12-hour dial: 15:30 gives hours 3.
            var hours = HHFormatter.format(time).toInt() % 12
            var minutes = mmFormatter.format(time).toInt()
            var seconds = ssFormatter.format(time).toInt()
            var ms = SSSFormatter.format(time).toInt()
            val hoursMs = hours * 60 * 60 * 1000
            val minutesMs = minutes * 60 * 1000
            val secondsMs = seconds * 1000
            // Milliseconds since the last 12 o'clock; at 3:30:00.000 this is 12,600,000, so degree
            // is 12,600,000 / 43,200,000 × 360 = 105.
            val millis = hoursMs + minutesMs + secondsMs + ms
            val full = 12 * 60 * 60 * 1000
            val degree = (millis.toFloat() / full) * 360
            // Each hand is drawn pointing straight up from just below the centre, and the canvas
            // is rotated clockwise by the hand's angle around the centre.
            canvas.withRotation(degree, centerX, centerY) {
                val wh = DrawUtils.dpToPx(7)
                val rect = RectF(centerX - wh,
                                 centerY - (0.6f * heightHalf),
                                 centerX + wh,
                                 centerY + 20)
                // The hand is filled first, then outlined with a translucent background colour, so
                // style and colour are set again for each pass on the shared paint.
                handsPaint.style = Paint.Style.FILL
                handsPaint.color = textColor
                canvas.drawRoundRect(rect, wh, wh, handsPaint)

                handsPaint.style = Paint.Style.STROKE
                handsPaint.color = DrawUtils.withAlpha(bgColor, 60)
                canvas.drawRoundRect(rect, wh, wh, handsPaint)
            }
            val hourMS = 1000 * 60 * 60
            // The minute angle comes from the position within the hour; 30 minutes gives 180.
            val degreeM = ((minutesMs + secondsMs + ms).toFloat() / hourMS) * 360
            canvas.withRotation(degreeM, centerX, centerY) {
                val wh = DrawUtils.dpToPx(5)
                val rect = RectF(centerX - wh,
                                 centerY - (0.8f * heightHalf),
                                 centerX + wh,
                                 centerY + 30)
                handsPaint.style = Paint.Style.FILL
                handsPaint.color = textColor
                canvas.drawRoundRect(rect, wh, wh, handsPaint)

                handsPaint.style = Paint.Style.STROKE
                handsPaint.color = DrawUtils.withAlpha(bgColor, 60)
                canvas.drawRoundRect(rect, wh, wh, handsPaint)
            }
            // Milliseconds are included, so the second hand sweeps smoothly; 15.5 s gives 93
            // degrees.
            val degreeS = ((secondsMs + ms).toFloat() / (1000 * 60)) * 360
            canvas.withRotation(degreeS, centerX, centerY) {
                val wh = DrawUtils.dpToPx(3)
                val rect = RectF(centerX - wh,
                                 centerY - (heightHalf * 0.95f),
                                 centerX + wh,
                                 centerY + 40)
                canvas.drawRoundRect(rect, wh, wh, secondPaint)
            }
            // Asking for another draw from inside onDraw keeps the hands redrawn frame after
            // frame.
            invalidate()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Ticks are inset from each edge by one eighteenth of the shorter side.
        val smallest = Math.min(width, height)
        steps.clear()
        steps.addAll(collectSteps(smallest / 18f))
        stepTexts.clear()
        stepTexts.addAll(collectSteps(smallest / 18f))
        // The bitmap matches the new size and is filled with the background colour before ticks
        // are drawn on it.
        frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(frame ?: throw NullPointerException())
        canvas.drawColor(resources.getColor(R.color.face0_bg))
        canvas.withSave {
            linePaint.apply {
                color = textColor
                isAntiAlias = true
                style = Paint.Style.FILL
            }
            // Ticks that are not on an hour get a dot whose radius follows screen density: 1.5 dp
            // plus half a pixel.
            for (step in steps.filter { it.value % 5 != 0 }) {
                val (x, y) = step.position
                val radius = Resources.getSystem().displayMetrics.density * 1.5f + 0.5f
                canvas.drawOval(RectF(x - radius,
                                      y - radius,
                                      x + radius,
                                      y + radius), linePaint)
            }
            // Hour ticks get their number from drawStepText instead of a dot.
            for (step in stepTexts.filter { it.value % 5 == 0 }) {
                drawStepText(canvas, step)
            }
            linePaint.apply {
                strokeWidth = 4.0f
                alpha = 255
                color = DrawUtils.withAlpha(textColor, 3)
                isAntiAlias = true
            }
            linePaint.apply {
                strokeWidth = 2.0f
                color = textColor
                isAntiAlias = true
                alpha = 255
                style = Paint.Style.STROKE
            }
         }
        // The frame is shown only as the host Activity's window background, because this view
        // itself never draws it.
        if (context is Activity) {
            (context as Activity).window.setBackgroundDrawable(BitmapDrawable(frame))
        }
    }

}

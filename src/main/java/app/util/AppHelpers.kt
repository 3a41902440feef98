/*
 * Small standalone helpers with no shared state. They do integer and float arithmetic, build
 * strings and StringBuilders, and insert fresh lists into maps. They also pass array elements to a
 * callback as unsigned values. A few Android helpers set a text color, describe a RecyclerView,
 * restore a Canvas and run an API fetch with a null check.
 */
package app.util

import android.graphics.Canvas
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.caldavio.watermelonclean.MyApp
import com.caldavio.watermelonclean.net.NetManager
import io.reactivex.Observable
import kotlin.jvm.internal.InlineMarker
import kotlin.jvm.internal.Intrinsics
import okhttp3.RequestBody

/**
 * Linear remap: shift by min, scale, then offset; e.g. value 5, min 2, scale 3, offset 1 gives 3 *
 * 3 + 1 = 10.
 */
fun mapFloat(value: Float, min: Float, scale: Float, offset: Float): Float = (value - min) * scale + offset

/**
 * Integer division truncates toward zero; e.g. (10 + 3 - 1) / 4 = 3, and a zero divisor throws
 * ArithmeticException.
 */
fun divideOffset(base: Int, offset: Int, minus: Int, divisor: Int): Int = (base + offset - minus) / divisor

/**
 * Mutates builder and returns its whole contents, including whatever was in it before.
 */
fun RecyclerView.appendExceptionLabel(builder: StringBuilder): String = builder.append(" $this, adapter:$adapter, layout:$layoutManager, context:$context").toString()

/**
 * colorRes must name a color resource, or getColor throws Resources.NotFoundException.
 */
fun MyApp.Companion.textColorFromApp(colorRes: Int, view: TextView) = view.setTextColor(ContextCompat.getColor(app, colorRes))

// Restores the canvas inside the markers of an inlined finally block.
fun restoreCanvas(finallyStart: Int, canvas: Canvas, saveCount: Int, finallyEnd: Int) {
    InlineMarker.finallyStart(finallyStart)
    // saveCount should come from an earlier save call; restoreToCount throws if it is below 1.
    canvas.restoreToCount(saveCount)
    InlineMarker.finallyEnd(finallyEnd)
}

/**
 * The file parameter never reaches the request; only body is sent. A null observable throws
 * NullPointerException, and expression is used in its message.
 */
fun fetchFromApi(manager: NetManager, file: RequestBody?, expression: String, body: RequestBody): Observable<*> {
    val observable = manager.apiService.fetch(body)
    Intrinsics.checkNotNullExpressionValue(observable, expression)
    return observable
}

// Each passes the element at index, boxed as its unsigned type, to block.
fun ByteArray.invokeUByteAt(index: Int, block: (Any?) -> Any?): Any? = block(this[index].toUByte())

/**
 * Short -1 arrives in block as 65535; an index outside the array throws.
 */
fun ShortArray.invokeUShortAt(index: Int, block: (Any?) -> Any?): Any? = block(this[index].toUShort())

fun IntArray.invokeUIntAt(index: Int, block: (Any?) -> Any?): Any? = block(this[index].toUInt())

fun LongArray.invokeULongAt(index: Int, block: (Any?) -> Any?): Any? = block(this[index].toULong())

fun CharSequence.invokeCharAt(index: Int, block: (Any?) -> Any?): Any? = block(this[index])

/**
 * Returns the builder's full contents, not just the two appended strings.
 */
fun StringBuilder.buildTwoStrings(first: String, second: String): String = append(first).append(second).toString()

fun StringBuilder.appendIntAndString(value: Int, text: String): String = append(value).append(text).toString()

/**
 * Replaces any list already stored under key; the returned list is the stored instance, so adding
 * to it updates the map.
 */
fun <K, V> LinkedHashMap<K, ArrayList<V>>.putNewList(key: K): ArrayList<V> = ArrayList<V>().also { put(key, it) }

fun <K, V> MutableMap<K, ArrayList<V>>.putNewListInMap(key: K): ArrayList<V> = ArrayList<V>().also { put(key, it) }

// The label is built and not used.
fun formatFragment(text: String, fragment: Fragment) {
    val label = text + fragment
}

fun concatInt(prefix: String, value: Int): String = prefix + value

fun concatIntBetween(prefix: String, value: Int, suffix: String): String = prefix + value + suffix

fun concatLong(prefix: String, value: Long): String = prefix + value

fun concatFragment(prefix: String, fragment: Fragment, suffix: String): String = prefix + fragment + suffix

fun concatTwo(first: String, second: String): String = first + second

fun concatThree(first: String, second: String, third: String): String = first + second + third

/**
 * Overflow wraps silently, since Int arithmetic is unchecked.
 */
fun mapInt(value: Int, min: Int, scale: Int, offset: Int): Int = (value - min) * scale + offset

fun newBuilder(text: String): StringBuilder = StringBuilder().append(text)

fun newBuilderWithInt(prefix: String, value: Int, suffix: String): StringBuilder =
    StringBuilder().append(prefix).append(value).append(suffix)

fun newBuilderWithTwo(first: String, second: String): StringBuilder = StringBuilder().append(first).append(second)

/**
 * Multiplies before dividing, so precision is kept; e.g. (7 * 3 + 2) / 4 = 5.
 */
fun scaleDivide(value: Int, factor: Int, offset: Int, divisor: Int): Int = (value * factor + offset) / divisor

/**
 * A negative amount converts to a large UInt and the sum wraps; e.g. 5u plus -1 gives 4u.
 */
fun addToUInt(value: UInt, amount: Int): UInt = value + amount.toUInt()

/*
 * Gathers Android helpers used across screens: visibility toggles, keyboard control, display and
 * resource lookups, Picasso image loading, toasts and snackbars, date parsing, span building and
 * the styling of a gang Join button. The JvmName annotation lets Java callers reach each top-level
 * function as a static method of ExtensionsKt. Most helpers are stateless wrappers. The one shared
 * state is the Join button's tag: changeButtonTextAndBg fills it with the button's plain
 * background and text colours on its first call, and showHideJoinButton reads it back for status
 * 0.
 */
@file:JvmName("ExtensionsKt")

package com.fennora.isop.helper

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.fennora.isop.R
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.squareup.picasso.Picasso

import com.allenliu.badgeview.BadgeView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.pow
import retrofit2.Response

/**
 * Input filters, such as a length limit, could reject or trim newValue. They are removed for the
 * replacement, and the same array is then put back so later typing is filtered again.
 */
inline fun Editable.replaceAllIgnoreFilters(newValue: String) {
    val filters = filters
    this.filters = emptyArray()
    replaceAll(newValue)
    this.filters = filters
}

inline fun Editable.replaceAll(newValue: String) {
    // Replacing the whole 0..length range edits this Editable in place rather than giving the view
    // a new text object.
    replace(0, length, newValue)
}

inline fun Activity.isKeyboardVisible(): Boolean {
    val r = Rect()
    window.decorView.getWindowVisibleDisplayFrame(r)
    // The visible frame's bottom is compared with the display height, and any gap counts as
    // visible. For example, a display height of 2000 with a frame bottom of 1200 gives 800, so the
    // result is true.
    return getDisplaySize().y - r.bottom != 0
}

inline fun View.visible() {
    if (visibility != View.VISIBLE)
        visibility = View.VISIBLE
}

inline fun View.invisible() {
    if (visibility != View.INVISIBLE)
        visibility = View.INVISIBLE
}

inline fun View.gone() {
    if (visibility != View.GONE)
        visibility = View.GONE
}

inline fun Context.getWindowManager(): WindowManager {
    return this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
}

inline fun Fragment.getViewTreeObserver(): ViewTreeObserver? {
    val activity = activity
    // Null when the fragment is not attached to an activity, or when its window or decor view is
    // missing.
    return if (activity == null) {
        null
    } else activity.window?.decorView?.viewTreeObserver
}

inline fun ImageView.loadImageFromUrl(url: String?) {
    // The profile drawable is shown while loading and again if loading fails.
    Picasso.get().load(url).error(R.drawable.general_profile).placeholder(R.drawable.general_profile).into(this)
}

fun loadImageFromUrl(url: String, profileImage: ImageView) {
    Picasso.get().load(url).error(R.drawable.general_profile).placeholder(R.drawable.general_profile).into(profileImage)
}

inline fun ImageView.loadQuestionImageFromUrl(url: String) {
    Picasso.get().load(url).into(this)
}

/**
 * Styles the given BadgeView with fixed colours, size and top-right gravity, then binds it to this
 * image. The count is set before binding.
 */
inline fun ImageView.setBadgeCount(badgeCount: Int, badgeView: BadgeView) {
    badgeView.setTextColor(Color.WHITE)
    badgeView.setWidthAndHeight(25, 25)
    badgeView.setBadgeBackground(Color.BLUE)
    badgeView.setTextSize(10)
    badgeView.setBadgeGravity(Gravity.TOP or Gravity.RIGHT)
    badgeView.setBadgeCount(badgeCount)
    badgeView.setShape(1)
    badgeView.setSpace(10, 10)
    badgeView.bind(this)
}

inline fun androidx.recyclerview.widget.SnapHelper.snapToPosition(
    recyclerView: RecyclerView,
    position: Int
) {
    // Only a holder that is already laid out for the position can be measured. When the position
    // is off screen or no layout manager is set, out is null and no scroll happens.
    val snapView = recyclerView.findViewHolderForAdapterPosition(position)?.itemView
    val out = snapView?.let {
        recyclerView.layoutManager?.let { lm ->
            calculateDistanceToFinalSnap(lm, it)
        }
    }
    out?.let {
        recyclerView.smoothScrollBy(it[0], it[1])
    }
}

@ColorInt
inline fun Context.getColorCompat(@ColorRes colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}

@ColorInt
inline fun Fragment.getColorCompat(@ColorRes colorRes: Int): Int? {
    return context?.getColorCompat(colorRes)
}

inline fun Context.getDrawableCompat(@DrawableRes drawableRes: Int): Drawable? {
    return ContextCompat.getDrawable(this, drawableRes)
}

inline fun Fragment.getDrawableCompat(@DrawableRes drawableRes: Int): Drawable {
    // The fragment must be attached. A null context or a null drawable ends in a
    // NullPointerException from the !! operator.
    return context?.getDrawableCompat(drawableRes)!!
}

inline fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

inline fun View.showKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    requestFocus()
    inputMethodManager.showSoftInput(this, 0)
}

inline fun View.locationInWindow(): Point {
    val loc = IntArray(2)
    getLocationInWindow(loc)
    return Point(loc[0], loc[1])
}

inline fun View.locationOnScreen(): Point {
    val loc = IntArray(2)
    getLocationOnScreen(loc)
    return Point(loc[0], loc[1])
}

inline fun View.getDisplaySize(): Point {
    return context.getDisplaySize()
}

inline fun Activity.hideSoftKeyboard() {
    // Without a focused view there is no window token to pass, so nothing is hidden.
    if (currentFocus != null) {
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
    }
}

inline fun Fragment.hideSoftKeyboard() {
    activity?.hideSoftKeyboard()
}

inline fun Activity.hideKeyboard() {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(window.decorView.windowToken, 0)
}

inline fun pow(base: Float, exp: Float): Float {
    return base.pow(exp)
}

inline fun Context.decodeBitmap(@DrawableRes drawableRes: Int): Bitmap? {
    return BitmapFactory.decodeResource(this.resources, drawableRes)
}

inline fun View.setWidth(width: Int) {
    // A view that is not yet in a layout has null params, so the width is not set. Reassigning the
    // params makes the view lay out again.
    val layoutParams = this.layoutParams
    layoutParams?.let {
        it.width = width
        this.layoutParams = it
    }
}

inline fun Context.getLayoutInflater(): LayoutInflater {
    return this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
}

inline fun View.getLayoutInflater(): LayoutInflater {
    return context.getLayoutInflater()
}

inline fun View.getString(@StringRes stringResId: Int): String {
    return this.resources.getString(stringResId)
}

fun Context.getDisplaySize(): Point {
    val display = Point()
    getWindowManager().defaultDisplay.getSize(display)
    return display
}

inline fun Context.displayWidth(): Int {
    return getDisplaySize().x
}

inline fun Fragment.TOAST(message: String?, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(context, message, duration).show()
}

inline fun Context.TOAST(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(applicationContext, message, duration).show()
}

/** The plain-call form, as screens call it with the context first. */
fun TOAST(context: Context, message: String?) = Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT).show()

/** The plain-call forms, as screens call them with the view first. */
fun displaySnakbar(view: View, message: String) = view.displaySnakbar(message)

fun displaySnakbar(view: View, messageResId: Int) = view.displaySnakbar(messageResId)

inline fun View.displaySnakbar(message: String, duration: Int = Snackbar.LENGTH_SHORT): Snackbar {
    val snackbar = Snackbar.make(this, message, duration)
    snackbar.show()
    return snackbar
}

inline fun View.displaySnakbar(messageResId: Int, duration: Int = Snackbar.LENGTH_SHORT): Snackbar {
    val snackbar = Snackbar.make(this, messageResId, duration)
    snackbar.show()
    return snackbar
}

inline fun String.dateInFormat(format: String): Date? {
    // Locale.US makes month and day names parse the same way whatever the device language. A parse
    // failure is printed and gives null.
    val sdf = SimpleDateFormat(format, Locale.US)
    var date: Date? = null
    try {
        date = sdf.parse(this)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return date
}

fun changeButtonTextAndBg(context: Context, join: Button, text: String) {
    // The plain look is kept on the button, for showHideJoinButton to put back on a reused row.
    if (join.tag == null) join.tag = join.background to join.textColors
    // Sets the text, the joined-style drawable and a fixed colour, then disables the button so a
    // requested or joined gang cannot be tapped again.
    join.text = text
    join.background = context.getDrawableCompat(R.drawable.joined_button)
    join.setTextColor(Color.parseColor("#009688"))
    join.isEnabled = false
}

/** The reply's body or, for a refusal such as a 422, the errors and message of its error body. */
fun <T> Response<T>.bodyOrError(type: Class<T>): T? =
    if (isSuccessful) body() else errorBody()?.charStream()?.use { Gson().fromJson(it, type) }

fun Context.isAdmin(adminID: String?): Boolean {
    // Compares the stored user id with adminID, passing "N/A" as the default for a missing key.
    // Equal strings mean the current user is the admin.
    val admin = PreferenceHelper.getInstance(applicationContext)?.getString(
        "app_userid",
        "N/A"
    )
    return admin == adminID
}

/** The extension form, as the gang rows and the gang profile call it. */
@JvmName("showHideJoinButtonOn")
fun Context.showHideJoinButton(join: Button, membershipStatus: Int?, isGroupDetails: Boolean) =
    showHideJoinButton(this, join, membershipStatus, isGroupDetails)

fun showHideJoinButton(
    context: Context,
    join: Button,
    membershipStatus: Int?,
    isGroupDetails: Boolean
) {
    // Status 0 shows an enabled Join, 1 means requested and 2 means joined. A null or any other
    // value leaves the button unchanged. On the group details screen, statuses 1 and 2 hide the
    // button instead of styling it.
    when (membershipStatus) {
        // not a member yet
        0 -> {
            join.visible()
            // A reused row may come from a gang requested or joined: the plain, enabled Join again.
            (join.tag as? Pair<*, *>)?.let { (background, colours) ->
                join.background = background as Drawable?
                join.setTextColor(colours as ColorStateList)
            }
            join.text = context.getString(R.string.join)
            // Re-enabling is needed because changeButtonTextAndBg disabled the button if this view
            // was earlier used for status 1 or 2.
            join.isEnabled = true
        }

        //Requested to be a member
        1 -> {
            if (isGroupDetails) join.gone()
            else {
                join.text = "REQUESTED"
                changeButtonTextAndBg(context, join, "REQUESTED")
            }
        }

        // I am a member
        2 -> {
            if (isGroupDetails) join.gone()
            else changeButtonTextAndBg(context, join, "JOINED")
        }
    }
}

fun Char.decimalValue(): Int {
    if (!this.isDigit())
        throw IllegalArgumentException("Out of range")
    // Subtracting the code of '0' gives the digit. For example, '7' is 55 minus 48, which is 7.
    // Non-digit characters throw before this line.
    return this.toInt() - '0'.toInt()
}

fun Int.twoDigitTime(): String {
    // Pads single digits for display: 5 becomes "05", and 12 stays "12".
    return if (this < 10) "0" + this.toString() else this.toString()
}

// Maps true to VISIBLE and false to the given hidden visibility
fun Boolean.toViewVisibility(hiddenVisibility: Int = View.GONE): Int {
    return if (this) View.VISIBLE else hiddenVisibility
}

fun SpannableStringBuilder.withSpan(vararg spans: Any, action: SpannableStringBuilder.() -> Unit): SpannableStringBuilder {
    // The start is taken before action runs, so each span covers exactly the text that action
    // appends. For example, with "ab" present and "cd" appended, the spans cover 2 to 4.
    // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge outside the span.
    val from = length
    action(this)
    spans.forEach {
        setSpan(it, from, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return this
}

fun getClickableSpan(color: Int, action: (View) -> Unit): ClickableSpan {
    return object : ClickableSpan() {
        override fun onClick(view: View) {
            action(view)
        }

        override fun updateDrawState(ds: TextPaint) {
            // Keeps the default link drawing, such as the underline, and replaces only the text
            // colour with color.
            super.updateDrawState(ds)
            ds.color = color
        }
    }
}

/*
 * Stateless helpers, all on one singleton: HTML to styled text, dp and pixel conversion,
 * reformatting server date strings, coloring part of a title, sharing links and screenshots,
 * opening the store page, clearing forms, and showing star ratings and user badges. Taking a
 * screenshot is a chain: getScreenShot draws the view into a bitmap, store writes it as a PNG
 * file, and shareImage offers that file through a share chooser. No method keeps state between
 * calls, so they can be called in any order.
 */
package com.fennora.isop.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RatingBar
import android.widget.Toast
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import com.fennora.isop.R
import com.fennora.isop.customviews.RoundedLetterView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

object Utils {

    @JvmStatic
    fun fromHtml(html: String?): Spanned {
        // Assigned exactly once in whichever branch runs, so it can be a val without an initial
        // value.
        val result: Spanned
        if (html == null) {
            // return an empty spannable if the html is null
            return SpannableString("")
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
            // we are using this flag to give a consistent behaviour
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            result = Html.fromHtml(html)
        }
        return result
    }

    @JvmStatic
    fun getUnderLineText(context: Context, qAPosterName: String?): CharSequence? {
        // Puts the poster name into the string resource with String.format, then passes the result
        // through fromHtml so any markup in it is rendered as styled text.
        return fromHtml(String.format(context.getString(R.string.qaposter_name_link), qAPosterName))
    }

    fun dpFromPx(context: Context, px: Float): Float {
        // Divides by the screen density factor. At density 2.0, 20px gives 10dp; pxFromDp below is
        // the exact inverse.
        return px / context.resources.displayMetrics.density
    }

    @JvmStatic
    fun pxFromDp(context: Context, dp: Float): Float {
        return dp * context.resources.displayMetrics.density
    }

    @JvmStatic
    @SuppressLint("SimpleDateFormat")
    fun getDate(dateStr: String?): String? {
        // A null input fails at the !! assertion and an unparsable one fails at parse. Both are
        // caught, and the method returns "xx" instead of throwing.
        try {
            val curFormater = SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
            val dateObj = curFormater.parse(dateStr!!)
            // Output is the abbreviated month name, the day without padding and the four-digit
            // year, using the device's default locale and time zone.
            val postFormater = SimpleDateFormat("MMM d, yyyy")

            return postFormater.format(dateObj!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "xx"
    }

    @JvmStatic
    @SuppressLint("SimpleDateFormat")
    fun getTime(dateStr: String?): String? {
        try {
            // Parses the 24-hour field HH and prints it on a 12-hour clock with an AM/PM marker.
            // Any failure falls through to the "xx" return.
            val curFormater = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val dateObj = curFormater.parse(dateStr!!)
            val postFormater1 = SimpleDateFormat("h:mm a")

            return postFormater1.format(dateObj!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "xx"
    }

    @JvmStatic
    @SuppressLint("SimpleDateFormat")
    fun getTimeInSecond(date: String): Long {
        // Unlike getDate and getTime, nothing is caught here, so a malformed string throws
        // ParseException to the caller. The value returned is Date.time, which is milliseconds
        // since the epoch.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val time = formatter.parse(date)
        return time!!.time
    }

    @JvmStatic
    fun getSpannableString(formatTitleString: String, context: Context?, colorRes: Int, author: String, title: String?): SpannableString {
        val spannableString: SpannableString
        val color: Int
        val span: ForegroundColorSpan
        spannableString = SpannableString(formatTitleString)
        color = ContextCompat.getColor(context!!, colorRes)
        span = ForegroundColorSpan(color)
        // Colors the text from one character after the first match of author up to one character
        // before the first match of title, matching case-sensitively. For "Tom on Cats" with
        // author "Tom" and title "Cats", the start is 0+3+1=4 and the end is 7-1=6, so "on" is
        // colored. Both strings must occur in formatTitleString, with author before title.
        spannableString.setSpan(span, formatTitleString.indexOf(author, 0, false) + author.length + 1, formatTitleString.indexOf(title!!, 0, false) - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    @JvmStatic
    fun getScreenShot(context: Context, view: View) {
        // The view must already be laid out. A width or height of 0 makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val bitmapCanvas = Canvas(bitmap)
        view.draw(bitmapCanvas)
        try {
            // Only the IOException from creating the file is caught here. store handles its own
            // write and share errors.
            val image = FileUtil.getInstance(context).createImageFile()
            store(context, bitmap, image)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun store(context: Context, bm: Bitmap, file: File) {
        try {
            // use closes the stream even if compress throws. shareImage runs only after the write
            // succeeds, because an exception skips it.
            FileOutputStream(file).use { fOut ->
                bm.compress(Bitmap.CompressFormat.PNG, 85, fOut)
                fOut.flush()
            }

            shareImage(context, file)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun shareImage(context: Context, file: File) {
        val uri = FileUtil.getInstance(context).getUriFromFile(file)

        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "image/*"
        // Empty subject and text leave the image as the only content being shared.
        intent.putExtra(Intent.EXTRA_SUBJECT, "")
        intent.putExtra(Intent.EXTRA_TEXT, "")
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        try {
            context.startActivity(Intent.createChooser(intent, "Share Screenshot"))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No App Available", Toast.LENGTH_SHORT).show()
        }

    }

    @JvmStatic
    fun rateOurApp(context: Context){
        // The market scheme opens the store app directly.
        val uri = Uri.parse("market://details?id=com.fennora.isop")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            context.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            // Used when no app handles the market scheme, so the store web page opens instead. An
            // exception from this second call is not caught.
            context.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.fennora.isop")))
        }
    }

    @JvmStatic
    fun capFirstCharacter(str: String): String {
        if (str.isEmpty()){
            return ""
        }

        if (str.length == 1){
            // Locale.ROOT makes the result the same on every device, whatever the user's language
            // setting is.
            return str.toUpperCase(Locale.ROOT)
        }

        // Only the first character changes. For example, "hello" becomes "Hello" and "aBC" becomes
        // "ABC".
        return str.substring(0, 1).toUpperCase(Locale.ROOT) + str.substring(1)
    }

    /**
     * Works depth-first through the whole view tree under group, emptying every EditText and
     * unchecking every CheckBox. Other views are left as they are.
     */
    fun clearForm(group: ViewGroup) {
        for (i in 0 until group.childCount) {
            val view = group.getChildAt(i)

            when (view) {
                is EditText -> view.setText("")
                is CheckBox -> view.isChecked = false
            }

            // A view that is itself a ViewGroup is entered recursively, so nested layouts are
            // cleared too. Empty groups are skipped.
            if (view is ViewGroup && (view as ViewGroup).childCount > 0)
                clearForm(view as ViewGroup)
        }
    }

    fun setRating(rating: Int, ratingBar: RatingBar){
        ratingBar.rating = rating.toFloat()
    }

    fun updateRating(rating: Int, ratingBar: RatingBar) {
        // The ranges cover every Int with no gaps or overlaps, so exactly one branch runs. For
        // example, 2500 falls in 2001..4000 and shows 2 stars.
        val fRating: Float

        // Maps a score to 0–5 stars: up to 500 gives 0, up to 2000 gives 1, up to 4000 gives 2, up to
        // 8000 gives 3, up to 180000 gives 4, and 180001 or more gives 5.
        when (rating) {
            in Int.MIN_VALUE..500 -> {
                fRating = 0f
                ratingBar.rating = fRating
            }
            in 501..2000 -> {
                fRating = 1f
                ratingBar.rating = fRating
            }
            in 2001..4000 -> {
                fRating = 2f
                ratingBar.rating = fRating
            }
            in 4001..8000 -> {
                fRating = 3f
                ratingBar.rating = fRating
            }
            in 8001..180000 -> {
                fRating = 4f
                ratingBar.rating = fRating
            }
            in 180001..Int.MAX_VALUE -> {
                fRating = 5f
                ratingBar.rating = fRating
            }
        }
    }

    fun setSubscribeUser(isPremium: Boolean, isMentor: Boolean, tv:RoundedLetterView?, context: Context) {
        // Both flags show the premium label with a blue stroke, isPremium alone shows it without a
        // stroke, and isMentor alone shows the mentor label in blue. When tv is null nothing changes.
        if (isPremium && isMentor) {
            tv?.visibility = View.VISIBLE
            tv?.setTitleText(context.getString(R.string.premium))
            tv?.setBackgroundColor(ContextCompat.getColor(context, R.color.orange))
            tv?.setStrokeColor(ContextCompat.getColor(context, R.color.blue))
            tv?.setStrokeWidth(2)
        } else if (isPremium) {
            tv?.visibility = View.VISIBLE
            tv?.setTitleText(context.getString(R.string.premium))
            tv?.setBackgroundColor(ContextCompat.getColor(context, R.color.orange))
        } else if (isMentor) {
            tv?.visibility = View.VISIBLE
            tv?.setTitleText(context.getString(R.string.mentor))
            tv?.setBackgroundColor(ContextCompat.getColor(context, R.color.blue))
        } else {
            // GONE removes the badge from layout entirely instead of leaving empty space.
            tv?.visibility = View.GONE
        }
    }

    fun shareApp(context: Activity) {
        // The builder is created from the activity and produces a plain-text share intent.
        val shareIntentBuilder : ShareCompat.IntentBuilder = ShareCompat.IntentBuilder.from(context)
        shareIntentBuilder.setType("text/plain")
        val shareingText = "Please Download ISOP App: https://play.google.com/store/apps/details?id=com.fennora.isop"
        shareIntentBuilder.setText(shareingText)
        val shareIntent : Intent = shareIntentBuilder.intent
        // startActivity runs only when some installed app can handle the intent. Otherwise the
        // call does nothing and shows no message.
        if (shareIntent.resolveActivity(context.packageManager) != null) {
            context.startActivity(shareIntent)
        }
    }
    fun shareYoutubeVideo(youtubeVideoId: String, context: Activity) {
        val shareIntentBuilder : ShareCompat.IntentBuilder = ShareCompat.IntentBuilder.from(context)
        shareIntentBuilder.setType("text/plain")
        // The video id is appended to the watch URL as given, so the caller supplies just the id
        // and not a full link.
        val shareingText = "Please Watch ISOP Video: https://www.youtube.com/watch?v=$youtubeVideoId"
        shareIntentBuilder.setText(shareingText)
        val shareIntent : Intent = shareIntentBuilder.intent
        if (shareIntent.resolveActivity(context.packageManager) != null) {
            context.startActivity(shareIntent)
        }
    }
}

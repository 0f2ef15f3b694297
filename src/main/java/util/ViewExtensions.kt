package util

import android.content.Context
import android.view.View
import app.util.ViewUtils

// The extension forms OrderAdapter calls, pointed at the helpers of app.util.ViewUtils.

/** Digits of the string, keeping a leading minus ("-1" stays "-1": free shipping). Null gives "". */
fun String?.digitsOnly(): String = (if (this?.startsWith("-") == true) "-" else "") + ViewUtils.digitsOnly(this)

fun View.setVisible(isVisible: Boolean) = ViewUtils.setVisibleOrGone(this, isVisible)

fun Context.openUrl(url: String) = ViewUtils.openUrl(this, url)

package app.certificates

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.view.inputmethod.InputMethodManager
import kotlin.jvm.internal.Ref

/**
 * This function hides the soft keyboard when the user touches a view outside an EditText
 */
@SuppressLint("ClickableViewAccessibility")
fun Activity.hideKeyboardOnClickOutsideEditText(view: View) {
    // Each call, including each recursive one, makes its own record, so every view tracks only the
    // events it received itself.
    val previousAction = Ref.IntRef()
    val listener = View.OnTouchListener { touchedView, event -> onOutsideTouch(this, previousAction, touchedView, event) }
    // Set up touch listener for non-text box views.
    if (view !is EditText) {
        // EditTexts get no listener, so touching one keeps its focus. Any touch listener already
        // set on another view is replaced.
        view.setOnTouchListener(listener)
    }

    //If a layout item container is detected, get all the children inside and repeat the process recursively
    if (view is ViewGroup) {
        for (i in 0 until view.childCount) {
            val innerView = view.getChildAt(i)
            hideKeyboardOnClickOutsideEditText(innerView)
        }
    }
}

private fun onOutsideTouch(activity: Activity, previousAction: Ref.IntRef, view: View?, event: MotionEvent): Boolean {
    // A tap ends with UP after DOWN and clears focus. A drag ends with UP after MOVE and is
    // skipped, so scrolling leaves the keyboard open.
    if (activity.currentFocus != null && event.action != MotionEvent.ACTION_DOWN && event.action != MotionEvent.ACTION_MOVE && previousAction.element != MotionEvent.ACTION_MOVE) {
        activity.currentFocus?.clearFocus()
        if (view != null) {
            view.hideKeyboard()
        }
    }
    previousAction.element = event.action
    // Returning false leaves the event to the view's own handling.
    return false
}

/** Hides the soft keyboard shown for this view's window. */
fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}

/** Focuses the view and shows the soft keyboard for it. */
fun View.showKeyboard() {
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/** The text of the field as a plain string. */
fun android.widget.EditText.textString(): String = text?.toString().orEmpty()

/*
 * Shows an overlay with three choices for one of two option kinds, plus a close icon, and reports
 * each tap to a listener. A caller sets onOptionClick, then calls showOptionView with the kind and
 * the selected index. That fills the three labels from FLASH_TEXT or TIMER_LEFT_TEXT, highlights
 * one label and fades the view in. hideOptionView fades it out and sets it GONE. Both methods
 * share optionViewAnimator, and each cancels any running fade before starting its own.
 */
package com.hi.camera.selfie.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.github.florent37.viewanimator.AnimationListener
import com.github.florent37.viewanimator.ViewAnimator
import com.hi.camera.selfie.R
import com.hi.camera.selfie.activity.FLASH_TEXT
import com.hi.camera.selfie.activity.TIMER_LEFT_TEXT

class OptionView : FrameLayout, View.OnClickListener {

    /**
     * The kind picks the label array and icon in showOptionView and is kept in optionViewType.
     */
    enum class OPTION_VIEW_TYPE {
        OPTION_VIEW_FLASH,
        OPTION_VIEW_TIMER
    }

    /**
     * Because attachToRoot is true, inflate returns the parent passed in, so root is this view
     * itself and findViewById searches the inflated children.
     */
    val root: View by lazy {
        LayoutInflater.from(context)
            .inflate(R.layout.option_view_layout, this, true)
    }

    // The root consumes all touches so they don't reach views beneath the overlay
    constructor(context: Context?) : super(context) {
        root.setOnTouchListener { view, motionEvent -> true }
        root.findViewById<TextView>(R.id.tv_option1).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tv_option2).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tv_option3).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.imv_close).setOnClickListener(this)
    }

    /**
     * All three constructors do the same wiring, so a new listener must be added in each.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        root.setOnTouchListener { view, motionEvent -> true }
        root.findViewById<TextView>(R.id.tv_option1).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tv_option2).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tv_option3).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.imv_close).setOnClickListener(this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        root.setOnTouchListener { view, motionEvent -> true }
        root.findViewById<TextView>(R.id.tv_option1).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tv_option2).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tv_option3).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.imv_close).setOnClickListener(this)
    }

    /**
     * Holds the running fade so a later show or hide can cancel it; each fade's stop callback sets
     * it back to null.
     */
    var optionViewAnimator: ViewAnimator? = null
    /**
     * Changes when a show or hide is requested, not when its fade ends, so it reflects the last
     * request.
     */
    var isShow = false
    var optionViewType: OPTION_VIEW_TYPE = OPTION_VIEW_TYPE.OPTION_VIEW_FLASH
    var onOptionClick: OnOptionClick? = null

    /**
     * The callbacks carry no kind or index, so a receiver must read optionViewType to know which
     * option set a tap belongs to.
     */
    interface OnOptionClick {
        fun onOption1Click()

        fun onOption2Click()

        fun onOption3Click()

        fun onCloseClick()
    }

    fun updateUI() {
    }

    /**
     * Example: showOptionView(OPTION_VIEW_TIMER, 1) shows TIMER_LEFT_TEXT[0..2] with the timer
     * icon and highlights the second label. Indices outside 0 to 2 leave every label in the base
     * colour.
     */
    fun showOptionView(optionViewType: OPTION_VIEW_TYPE, currentSelectedIndex: Int) {
        this.optionViewType = optionViewType
        // Stops any fade still running so two fades do not drive alpha at the same time.
        optionViewAnimator?.cancel()

        when (optionViewType) {
            OPTION_VIEW_TYPE.OPTION_VIEW_FLASH -> {
                // Indices 0 to 2 are read, so each label array needs at least three entries.
                root.findViewById<TextView>(R.id.tv_option1).text = FLASH_TEXT[0]
                root.findViewById<TextView>(R.id.tv_option2).text = FLASH_TEXT[1]
                root.findViewById<TextView>(R.id.tv_option3).text = FLASH_TEXT[2]
                root.findViewById<ImageView>(R.id.imv_close)
                    .setImageResource(R.drawable.ic_flash)
            }
            OPTION_VIEW_TYPE.OPTION_VIEW_TIMER -> {
                root.findViewById<TextView>(R.id.tv_option1).text = TIMER_LEFT_TEXT[0]
                root.findViewById<TextView>(R.id.tv_option2).text = TIMER_LEFT_TEXT[1]
                root.findViewById<TextView>(R.id.tv_option3).text = TIMER_LEFT_TEXT[2]
                root.findViewById<ImageView>(R.id.imv_close)
                    .setImageResource(R.drawable.ic_timer_selector)
            }
        }

        // Every label is reset first so a highlight left from an earlier show does not carry over.
        root.findViewById<TextView>(R.id.tv_option1).setTextColor(Color.parseColor("#ffffff"))
        root.findViewById<TextView>(R.id.tv_option2).setTextColor(Color.parseColor("#ffffff"))
        root.findViewById<TextView>(R.id.tv_option3).setTextColor(Color.parseColor("#ffffff"))

        // Highlight the currently selected option
        when (currentSelectedIndex) {
            0 -> {
                root.findViewById<TextView>(R.id.tv_option1)
                    .setTextColor(Color.parseColor("#f4440e"))
            }
            1 -> {
                root.findViewById<TextView>(R.id.tv_option2)
                    .setTextColor(Color.parseColor("#f4440e"))
            }
            2 -> {
                root.findViewById<TextView>(R.id.tv_option3)
                    .setTextColor(Color.parseColor("#f4440e"))
            }
        }

        // The view becomes VISIBLE only when the fade starts, because an earlier hide leaves it
        // GONE.
        optionViewAnimator = ViewAnimator.animate(this)
            .alpha(0f, 1f)
            .duration(300)
            .onStart(object : AnimationListener.Start {
                override fun onStart() {
                    this@OptionView.visibility = View.VISIBLE
                }
            })
            .onStop(object : AnimationListener.Stop {
                override fun onStop() {
                    // Clearing the reference keeps a later cancel from acting on a finished fade.
                    optionViewAnimator = null
                }
            })
            .start()

        isShow = true
    }

    fun hideOptionView() {
        optionViewAnimator?.cancel()
        isShow = false
        // The fade always starts from alpha 1, whatever alpha a cancelled show had reached.
        optionViewAnimator = ViewAnimator.animate(this)
            .alpha(1f, 0f)
            .duration(300)
            .onStop(object : AnimationListener.Stop {
                override fun onStop() {
                    optionViewAnimator = null
                    // GONE is set only after the fade ends, so the view stays visible while it
                    // fades out.
                    this@OptionView.visibility = View.GONE
                }
            })
            .start()
    }

    /**
     * Dispatches by view id. A null view or an unset listener results in no callback.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_option1 -> {
                onOptionClick?.onOption1Click()
            }
            R.id.tv_option2 -> {
                onOptionClick?.onOption2Click()
            }
            R.id.tv_option3 -> {
                onOptionClick?.onOption3Click()
            }
            R.id.imv_close -> {
                onOptionClick?.onCloseClick()
            }
        }
    }
}

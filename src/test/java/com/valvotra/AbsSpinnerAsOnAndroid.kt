package com.valvotra

import android.widget.AbsSpinner
import android.widget.SpinnerAdapter
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAdapterView

/**
 * Robolectric's own AbsSpinner shadow reports a new selection at once, with no view and before the
 * spinner is laid out again, and then Android reports it as well. This shadow (named in
 * robolectric.properties) leaves the spinner to Android, which reports it once, after layout.
 */
@Implements(AbsSpinner::class)
class AbsSpinnerAsOnAndroid : ShadowAdapterView<SpinnerAdapter>()

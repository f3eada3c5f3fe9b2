package com.pridavo.oneplay.fragments

import androidx.fragment.app.Fragment

/**
 * Common base of the TV screens hosted by MainTvActivity's navigation host (home, catch-up,
 * recordings, players).
 */
abstract class BaseTvFragment : Fragment()

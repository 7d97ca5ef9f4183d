package com.valvotra.fragment

/**
 * Bundle key for the first argument; private, so visible only in this file.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/*
 * Opening the splash screen with nobody signed in must lead to sign-in.
 */
package com.valvotra

import org.junit.Test

class LaunchTest : AppHarness() {
    @Test
    fun splashOpensSignIn() {
        start(SplashActivity::class.java)
        next(SignInActivity::class.java)
    }
}

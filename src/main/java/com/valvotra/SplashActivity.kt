/*
 * Shows one of two splash image and logo pairs, chosen at random. After a 1.5 second pause it
 * starts SignInActivity.
 */
package com.valvotra

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlin.random.Random
import kotlinx.android.synthetic.main.activity_splash.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // nextInt(2) returns 0 or 1, so 0 picks splash_v2 with logo_p_l_svg and 1 picks splash_v1
        // with logo_w_l_svg.
        val gen = Random.nextInt(2)

        if (gen % 2 == 0) {
            splash_img.setImageResource(R.drawable.splash_v2)
            splash_logo.setImageResource(R.drawable.logo_p_l_svg)
        } else {
            splash_img.setImageResource(R.drawable.splash_v1)
            splash_logo.setImageResource(R.drawable.logo_w_l_svg)
        }
        CoroutineScope(Dispatchers.IO).launch {
            // delay suspends the coroutine rather than blocking a thread.
            delay(1500)

            val intent = Intent(
                    applicationContext,
                    SignInActivity::class.java
            )
            startActivity(intent)
        }
    }
}

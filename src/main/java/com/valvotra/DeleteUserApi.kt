package com.valvotra

import android.util.Log
import android.widget.Toast
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler
import com.valvotra.http.RequestHandler
import com.google.gson.Gson
import java.util.HashMap
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

//===================================================================================================================
//call api to delete user from database
suspend fun AccountActivity.deleteUserApiWork(){
    // coroutineScope returns only after the async request below has finished.
    return coroutineScope {
        val gson = Gson()
        val payload: MutableMap<String, String?> = HashMap()
        //add key value set
        payload["type_action"] = "APP_USER"
        payload["FROM"] = "APP"
        // "D" selects delete. The read call sends "R" to the same endpoint.
        payload["METHOD"] = "D"

        // Both IDs must be set before this call. Otherwise !! throws and no request is sent.
        payload["COGNITO_USERNAME"] = cognitoID!!
        payload["USER_ID"] = uEmail!!

        Log.d(TAG, "uEmail : $uEmail")
        Log.d(TAG, "cognitoID : $cognitoID")

        //convert json
        var jsonString = gson.toJson(payload)

        //send request in the background
        val deleteDefer = async {
            RequestHandler.sendPost("https://api.example/v1/resource", jsonString)
        }

        //json response
        val deleteDefResult = deleteDefer.await()
        // A null reply skips sign-out, so the user stays signed in on this screen.
        if(deleteDefResult !== null){
            Log.d(TAG, "result : $deleteDefResult")

            // sign out globally, then move to signin screen
            val client: AWSMobileClient = AWSMobileClient.getInstance()
            val config = client.configuration
            val userPool =
                CognitoUserPool(
                    applicationContext,
                    config
                )
            val user = userPool.currentUser
            // Global sign-out ends the user's sessions everywhere. The sign-in screen opens only
            // on success. On failure the user stays here and is shown the error.
            user.globalSignOutInBackground(object: GenericHandler {
                override fun onSuccess() {
                    CommonAction.openSignIn(context)
                }

                override fun onFailure(exception: java.lang.Exception?) {
                    runOnUiThread { Toast.makeText(context, "Error : " + exception, Toast.LENGTH_LONG).show() }
                }
            })

        }
    }
}
//===================================================================================================================

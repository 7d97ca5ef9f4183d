package com.valvotra

import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import com.amazonaws.mobile.client.AWSMobileClient
import com.valvotra.http.RequestHandler
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

//===================================================================================================================
//read user information from database
suspend fun AccountActivity.readUserApiWork(){
    return coroutineScope{
        // The email comes from the signed-in user's attributes. It is the USER_ID below; without it
        // nothing is read.
        uEmail = runCatching { AWSMobileClient.getInstance().userAttributes["email"] }.getOrNull()

        val gson = Gson()
        val payload: MutableMap<String, String?> = HashMap()

        //add key value set
        payload["type_action"] = "APP_USER"
        payload["FROM"] = "APP"
        payload["METHOD"] = "R"
        payload["USER_ID"] = uEmail ?: return@coroutineScope

        //convert json
        val jsonString = gson.toJson(payload)

        // send request in the background
        val readDefer = async {
            RequestHandler.sendPost("https://api.example/v1/resource", jsonString)
        }

        //json response
        val readDefResult = readDefer.await()

        if(readDefResult !== null){
            val jsonparser = JsonParser()
            // Non-JSON text, or a reply that is not a JSON object, gives null and an empty form.
            val jsonelement = runCatching { jsonparser.parse(readDefResult) }.getOrNull()
            val jsonobj = if (jsonelement?.isJsonObject == true) jsonelement.asJsonObject else null

            if(jsonobj != null) {
                // check if each attribute exists and not null
                if (jsonobj.has("GIVEN_NAME")&&!jsonobj.get("GIVEN_NAME").isJsonNull)
                    firstName = jsonobj.get("GIVEN_NAME").asString
                if (jsonobj.has("FAMILY_NAME")&&!jsonobj.get("FAMILY_NAME").isJsonNull)
                    lastName = jsonobj.get("FAMILY_NAME").asString
                if (jsonobj.has("GENDER")&&!jsonobj.get("GENDER").isJsonNull)  // can be null
                    sex = jsonobj.get("GENDER").asString
                else
                    sex = "NA"
                if (jsonobj.has("BIRTHDAY")&&!jsonobj.get("BIRTHDAY").isJsonNull)
                    birth = jsonobj.get("BIRTHDAY").asString  // can be null
                if (jsonobj.has("LOCALE")&&!jsonobj.get("LOCALE").isJsonNull) // locale === country
                    country = jsonobj.get("LOCALE").asString  // can be null
                else
                    country = "NA"
                // The device-locale fallback can run only on the first pass, because country is no
                // longer "NULL" or "NA" after that.
                for((idx, it) in countriesObjects.withIndex()){
                    if(country=="NULL"||country=="NA") {  // if no locale data, use current user app's locale info
                        val locale: Locale = this@readUserApiWork.resources.configuration.locale
                        country = locale.country
                    }
                    // compare the last two characters of the country code
                    if(country!!.length >= 2 && it.name==country!!.substring(country!!.length-2, country!!.length)){
                        countryIndex = idx
                    }
                }
            }

            // The request ran off the main thread, so the widgets are updated on Main.
            launch(Dispatchers.Main) {
                val progressBar: ProgressBar = findViewById(R.id.aa_progressBar)
                progressBar.visibility = View.GONE

                val fnameEt : EditText = findViewById(R.id.aa_fname_et)
                fnameEt.setText(firstName)

                val lnameEt : EditText = findViewById(R.id.aa_lname_et)
                lnameEt.setText(lastName)

                val emailEt : EditText = findViewById(R.id.aa_email_et)
                emailEt.setText(uEmail)

                val birthEt : EditText = findViewById(R.id.aa_birth_et)
                birthEt.setText(birth)

                val countrySp : Spinner = findViewById(R.id.aa_country_sp)
                countrySp.setSelection(countryIndex)

                // Any value other than "male" or "female" leaves both gender buttons untouched.
                if(sex == "NULL" || sex=="NA"){
                }else{
                    if(sex == "male") {
                        clickMaleBtn()
                    }else if(sex=="female"){
                        clickFemaleBtn()
                    }
                }
            }
        }
    }
}
//===================================================================================================================

/*
 * Gson model of the reply: category names under "Appdata", plus "appname".
 */
package com.dalvaria.nature.photo.frame.hd_frame.model

import com.google.gson.annotations.SerializedName

data class AppName (@SerializedName("Appdata") val appdata : List<String>,
                  @SerializedName("appname") val appname : String) {

}

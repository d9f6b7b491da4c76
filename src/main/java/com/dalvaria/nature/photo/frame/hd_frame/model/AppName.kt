package com.dalvaria.nature.photo.frame.hd_frame.model

import s6.c_2

/**
 * Key strings differ in case: "Appdata" is capitalized, "appname" is not.
 */
data class AppName (@c_2("Appdata") val appdata : List<String>,
                  @c_2("appname") val appname : String) {

}

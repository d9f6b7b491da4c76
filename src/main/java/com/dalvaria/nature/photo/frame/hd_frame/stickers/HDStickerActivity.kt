/*
 * Shows a tabbed pager of sticker categories, storing them in one of three pairs of shared lists
 * chosen by the intent's "Apptype" int: 1 selects NormalMainActivity, 2 selects
 * AdvanceMainActivity, and any other value selects PortraitMainActivity. onCreate saves that type
 * in the companion appType and reads the matching name list's size. It requests data with argument
 * "4" only when the size is exactly 1 and a Wi-Fi or cellular network is present. ResponseCallback
 * receives the same type and appends each returned name plus an empty list to the matching pair.
 * Success, failure, exception, no network and already-loaded all end with a new
 * StickerPagerAdapter bound to the TabLayout.
 */
package com.dalvaria.nature.photo.frame.hd_frame.stickers

import android.app.ProgressDialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.dalvaria.nature.photo.frame.Activity.AdvanceMainActivity
import com.dalvaria.nature.photo.frame.Activity.NormalMainActivity
import com.dalvaria.nature.photo.frame.Activity.PortraitMainActivity
import com.dalvaria.nature.photo.frame.R
import api.ApiService
import api.RetrofitBuilder
import com.dalvaria.nature.photo.frame.hd_frame.model.AppName
import com.google.android.material.tabs.TabLayout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HDStickerActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before fetchAppData runs, because the callback accesses both views
     * through the activity.
     */
    lateinit var tabs_main: TabLayout
    lateinit var viewpager_main: ViewPager

    /**
     * The type is captured at construction, so the response is written to the lists chosen when
     * the request started, not to the current appType.
     */
    class ResponseCallback(
        private val dialog: ProgressDialog,
        private val type: Int,
        private val activity: HDStickerActivity
    ) : Callback<AppName> {
        /**
         * On transport errors the pager is built from the lists as they already stand, and an
         * error toast follows.
         */
        override fun onFailure(call: Call<AppName>, t: Throwable) {
            dialog.dismiss()
            activity.viewpager_main.adapter = StickerPagerAdapter(activity.supportFragmentManager)
            activity.tabs_main.setupWithViewPager(activity.viewpager_main)

            Toast.makeText(
                activity.baseContext,
                activity.getString(R.string.sonthing_went_wrong),
                Toast.LENGTH_LONG
            ).show()
        }

        override fun onResponse(call: Call<AppName>, response: Response<AppName>) {
            try {
                dialog.dismiss()
                // A null body, as with a non-success status, throws here and falls into the catch
                // fallback.
                val info = response.body()!!

                // Names are appended without checking current list sizes. Each name and its empty
                // list are added together, so both lists of a pair grow by the same count. For
                // example, type 2 with appdata ["A","B"] adds "A" and "B" to stickerCategoryNames
                // and two empty lists to stickerCategoryStickers.
                for (name in info.appdata) {
                    val frames = arrayListOf<String>()
                    when (type) {
                        1 -> {
                            NormalMainActivity.categoryTags.add(name)
                            NormalMainActivity.categoryExtraLists.add(frames)
                        }
                        2 -> {
                            AdvanceMainActivity.stickerCategoryNames.add(name)
                            AdvanceMainActivity.stickerCategoryStickers.add(frames)
                        }
                        else -> {
                            PortraitMainActivity.stickerCategoryNames.add(name)
                            PortraitMainActivity.stickerCategoryStickers.add(frames)
                        }
                    }
                }

                activity.viewpager_main.adapter = StickerPagerAdapter(activity.supportFragmentManager)
                activity.tabs_main.setupWithViewPager(activity.viewpager_main)
            } catch (ex: Exception) {
                dialog.dismiss()
                activity.viewpager_main.adapter = StickerPagerAdapter(activity.supportFragmentManager)
                activity.tabs_main.setupWithViewPager(activity.viewpager_main)

                Toast.makeText(
                    activity.baseContext,
                    activity.getString(R.string.sonthing_went_wrong),
                    Toast.LENGTH_LONG
                ).show()
            }

        }


    }

    /**
     * Same check as the portrait screen: Wi-Fi or cellular transport on API 23 and above,
     * otherwise activeNetworkInfo.isConnected.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val activeNetwork = connectivityManager.activeNetwork ?: return false
            val networkCapabilities =
                connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
            return when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                else -> false
            }
        } else {
            val networkInfo = connectivityManager.activeNetworkInfo ?: return false
            return networkInfo.isConnected
        }
    }

    /**
     * The type is not sent to the server; it only travels to the callback. The dialog is dismissed
     * by whichever callback method runs.
     */
    private fun fetchAppData(type: Int) {
        val dialog = ProgressDialog(this, R.style.AppCompatAlertDialogStyle)
        dialog.isIndeterminate = true
        dialog.setMessage("please wait...")
        dialog.show()
        val retrofit = RetrofitBuilder().build()
        val service = retrofit.create(ApiService::class.java)
        val call = service.getAppName("4")
        call?.request()?.tag()
        call?.enqueue(ResponseCallback(dialog, type, this))
    }

    companion object {
        /**
         * Readable from anywhere but written only in onCreate. Because it lives in the companion,
         * it keeps the last value across instances.
         */
        var appType = 0
            private set
    }


    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_hd_frame)
        supportActionBar?.hide()
        viewpager_main = findViewById(R.id.viewpager_main)!!
        tabs_main = findViewById(R.id.tabs_main)!!
        // The !! throws if the intent carries no extras. A missing "Apptype" key makes getInt
        // return 0, which selects the Portrait lists.
        val extra = intent.extras!!

        appType = extra.getInt("Apptype")

        // The same three-way mapping as the callback, so the size checked here belongs to the
        // lists that a fetch would fill.
        val tabCount = when (appType) {
            1 -> {
                //Normal
                NormalMainActivity.categoryTags.size
            }
            2 -> {
                //Advance
                AdvanceMainActivity.stickerCategoryNames.size
            }
            else -> {
                //Portrait
                PortraitMainActivity.stickerCategoryNames.size
            }
        }

        // A size of exactly 1 counts as "not loaded". Any other size, including 0, shows the pager
        // without fetching.
        if (tabCount == 1) {
            if (isNetworkAvailable(this)) {
                fetchAppData(appType)
            } else {
                viewpager_main.adapter = StickerPagerAdapter(supportFragmentManager)
                tabs_main.setupWithViewPager(viewpager_main)

                Toast.makeText(
                    this.baseContext,
                    "No Internet!! Please check your connect and try again!",
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            viewpager_main.adapter = StickerPagerAdapter(supportFragmentManager)
            // Restores the category index stored on the matching main activity. The fetch and
            // offline branches leave currentItem at 0.
            viewpager_main.currentItem = when (appType) {
                1 -> {
                    //Normal
                    NormalMainActivity.selectedCategoryIndex
                }
                2 -> {
                    //Advance
                    AdvanceMainActivity.selectedCategoryIndex
                }
                else -> {
                    //Portrait
                    PortraitMainActivity.selectedCategoryIndex
                }
            }

            // Tabs are bound only after currentItem is set, so the tab selection follows the
            // restored page.
            tabs_main.setupWithViewPager(viewpager_main)
        }
    }
}

/*
 * Shows a tabbed pager of portrait frame categories and fills the shared category lists from a
 * network request only on first use. onCreate treats PortraitMainActivity.frameCategoryNames
 * holding exactly one entry as "not yet loaded". In that case, if a Wi-Fi or cellular network is
 * present, fetchAppData shows a progress dialog and enqueues a request with argument "3". Its
 * ResponseCallback appends each returned name plus an empty list to the shared lists. Every
 * outcome (success, failure, exception, no network, already loaded) ends by installing a new
 * PortraitPagerAdapter and binding the TabLayout to it, so the screen still shows tabs when
 * loading fails.
 */
package com.dalvaria.nature.photo.frame.hd_frame.portrait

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
import com.dalvaria.nature.photo.frame.Activity.PortraitMainActivity
import com.dalvaria.nature.photo.frame.R
import api.ApiService
import api.RetrofitBuilder
import com.dalvaria.nature.photo.frame.hd_frame.model.AppName
import com.google.android.material.tabs.TabLayout
import portrait.gallery.PortraitPagerAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HDPhotoFrameActivity : AppCompatActivity() {

    /**
     * Both views are assigned in onCreate before any request is sent; ResponseCallback reaches
     * them through its activity reference.
     */
    lateinit var tabs_main: TabLayout
    lateinit var viewpager_main: ViewPager

    /**
     * A nested, not inner, class, so the activity is passed in explicitly. Retrofit calls exactly
     * one of onFailure or onResponse for the enqueued call.
     */
    class ResponseCallback(
        private val dialog: ProgressDialog,
        private val activity: HDPhotoFrameActivity
    ) : Callback<AppName> {
        /**
         * Reached on transport errors. The pager is still built from whatever the shared lists
         * already hold, followed by an error toast.
         */
        override fun onFailure(call: Call<AppName>, t: Throwable) {
            dialog.dismiss()
            activity.viewpager_main.adapter = PortraitPagerAdapter(activity.supportFragmentManager)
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
                // An unsuccessful HTTP status gives a null body, so !! throws and the catch below
                // applies the same fallback as onFailure.
                val info = response.body()!!
                // A recreated screen's second request finds the names already added.
                for (name in if (PortraitMainActivity.frameCategoryNames.size == 1) info.appdata else emptyList()) {
                    PortraitMainActivity.frameCategoryNames.add(name)
                    // An empty list is added for each name so frameCategoryFrames stays index-aligned
                    // with frameCategoryNames.
                    PortraitMainActivity.frameCategoryFrames.add(arrayListOf())
                }
                // The adapter is replaced rather than notified; setupWithViewPager then rebuilds
                // the tabs from the new adapter.
                activity.viewpager_main.adapter = PortraitPagerAdapter(activity.supportFragmentManager)
                activity.tabs_main.setupWithViewPager(activity.viewpager_main)
            } catch (ex: Exception) {
                dialog.dismiss()
                activity.viewpager_main.adapter = PortraitPagerAdapter(activity.supportFragmentManager)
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
     * On API 23 and above, returns true only when the active network reports Wi-Fi or cellular
     * transport, and any other transport gives false. Older versions fall back to
     * activeNetworkInfo.isConnected.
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
     * The dialog is passed to the callback, which dismisses it on every outcome. A fresh Retrofit
     * instance is built on each call.
     */
    private fun fetchAppData() {
        val dialog = ProgressDialog(this, R.style.AppCompatAlertDialogStyle)
        dialog.isIndeterminate = true
        dialog.setMessage("please wait...")
        dialog.show()
        val retrofit = RetrofitBuilder().build()
        val service = retrofit.create(ApiService::class.java)
        val call = service.getAppName("3")
        call?.request()?.tag()
        call?.enqueue(ResponseCallback(dialog, this))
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
        // The !! assertions throw at startup if activity_hd_frame lacks either id.
        viewpager_main = findViewById(R.id.viewpager_main)!!
        tabs_main = findViewById(R.id.tabs_main)!!


        // Any size other than 1, including 0, skips the request and goes straight to the pager.
        if (PortraitMainActivity.frameCategoryNames.size == 1) {
            if (isNetworkAvailable(this)) {
                fetchAppData()
            } else {
                viewpager_main.adapter = PortraitPagerAdapter(supportFragmentManager)
                tabs_main.setupWithViewPager(viewpager_main)

                Toast.makeText(
                    this.baseContext,
                    "No Internet!! Please check your connect and try again!",
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            viewpager_main.adapter = PortraitPagerAdapter(supportFragmentManager)
            // Restores the tab chosen elsewhere. On the other branches currentItem stays at 0.
            viewpager_main.currentItem = PortraitMainActivity.selectedCategoryIndex
            tabs_main.setupWithViewPager(viewpager_main)
        }

    }
}

/*
 * Shows frame categories as ViewPager tabs and fetches the category names once from a Retrofit
 * service. onCreate reads the shared AdvanceMainActivity lists. On the first visit it either
 * starts fetchAppData or, when offline, shows the pager at once with a warning. fetchAppData opens
 * a progress dialog and enqueues a call. Its AppDataCallback appends the names, dismisses the
 * dialog and attaches a TabPagerAdapter. The callback writes the activity's pager and tab fields,
 * so onCreate must assign them before the request starts.
 */
package com.dalvaria.nature.photo.frame.hd_frame.advance

import android.app.ProgressDialog
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import api.ApiService
import api.RetrofitBuilder
import com.dalvaria.nature.photo.frame.Activity.AdvanceMainActivity
import com.dalvaria.nature.photo.frame.R
import com.dalvaria.nature.photo.frame.hd_frame.model.AppName
import com.google.android.material.tabs.TabLayout
import gallery.TabPagerAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HDPhotoFrameActivity : AppCompatActivity() {
    lateinit var viewpager_main: ViewPager
    lateinit var tabs_main: TabLayout
    /**
     * On API 23 and later a network counts only if it has Wi-Fi or cellular transport, so other
     * transports read as offline. Older releases rely on activeNetworkInfo.isConnected. A missing
     * network object returns false.
     */
    private val isNetworkAvailable: Boolean
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val connectivityManager =
                getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetwork ?: return false
            val networkCapabilities =
                connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        } else {
            val activeNetworkInfo =
                (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
                    ?: return false
            activeNetworkInfo.isConnected
        }

    private fun fetchAppData() {
        // The dialog is handed to the callback, which dismisses it in each of its branches.
        val pDialog = ProgressDialog(this, R.style.AppCompatAlertDialogStyle)
        pDialog.isIndeterminate = true
        pDialog.setMessage("please wait...")
        pDialog.show()
        val retrofit = RetrofitBuilder().build()
        val service = retrofit.create(ApiService::class.java)
        val call = service.getAppName()
        call?.request()?.tag()
        call?.enqueue(AppDataCallback(pDialog, this))
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_hd_frame)
        supportActionBar?.hide()
        // Both views are required, because the callback later reaches them through the activity.
        viewpager_main = findViewById(R.id.viewpager_main)!!
        tabs_main = findViewById(R.id.tabs_main)!!
        // Names are fetched only while frameCategoryNames holds exactly one entry; after a response
        // appends more, reopening skips the request and restores selectedCategoryIndex.
        if (AdvanceMainActivity.frameCategoryNames.size == 1) {
            if (isNetworkAvailable) {
                fetchAppData()
            } else {
                // Offline, no names are added, so the lists keep their one starting entry.
                val adapter = TabPagerAdapter(supportFragmentManager)
                viewpager_main.adapter = adapter
                tabs_main.setupWithViewPager(viewpager_main)
                Toast.makeText(baseContext, "No Internet!! Please check your connect and try again!", Toast.LENGTH_LONG).show()
            }
        } else {
            val adapter = TabPagerAdapter(supportFragmentManager)
            viewpager_main.adapter = adapter
            // Reopens at the last selected category.
            viewpager_main.currentItem = AdvanceMainActivity.selectedCategoryIndex
            tabs_main.setupWithViewPager(viewpager_main)
        }
    }

    /**
     * Holds the dialog and the activity so that the asynchronous result can update this screen's
     * pager.
     */
    internal class AppDataCallback(
        private val pDialog: ProgressDialog,
        private val activity: HDPhotoFrameActivity
    ) : Callback<AppName> {
        override fun onFailure(call: Call<AppName>, t: Throwable) {
            pDialog.dismiss()
            val adapter = TabPagerAdapter(activity.supportFragmentManager)
            activity.viewpager_main.adapter = adapter
            activity.tabs_main.setupWithViewPager(activity.viewpager_main)
            Toast.makeText(activity.baseContext, activity.getString(R.string.sonthing_went_wrong), Toast.LENGTH_LONG).show()
        }

        override fun onResponse(call: Call<AppName>, response: Response<AppName>) {
            try {
                pDialog.dismiss()
                // A null body, such as one from an error status, throws here and falls to the
                // catch block, which shows the same error as onFailure.
                val appName = response.body()!!
                // A recreated screen's second request finds the names already added.
                val strings: List<String> = if (AdvanceMainActivity.frameCategoryNames.size == 1) appName.appdata else emptyList()
                // For example, starting from one entry, a reply of two names leaves
                // frameCategoryNames with 3 entries and adds 2 new empty groups to
                // frameCategoryFrames.
                for (name in strings) {
                    // frameCategoryNames and frameCategoryFrames grow together, one empty group per name,
                    // keeping their indices aligned.
                    AdvanceMainActivity.frameCategoryNames.add(name)
                    AdvanceMainActivity.frameCategoryFrames.add(ArrayList())
                }
                // The adapter is created only after the lists have grown.
                val adapter = TabPagerAdapter(activity.supportFragmentManager)
                activity.viewpager_main.adapter = adapter
                activity.tabs_main.setupWithViewPager(activity.viewpager_main)
            } catch (e: Exception) {
                // Any exception still dismisses the dialog and attaches a pager before the warning
                // appears.
                pDialog.dismiss()
                val adapter = TabPagerAdapter(activity.supportFragmentManager)
                activity.viewpager_main.adapter = adapter
                activity.tabs_main.setupWithViewPager(activity.viewpager_main)
                Toast.makeText(activity.baseContext, activity.getString(R.string.sonthing_went_wrong), Toast.LENGTH_LONG).show()
            }
        }
    }
}

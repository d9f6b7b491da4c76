/*
 * Shows one sticker category as a grid of frames. `onCreate` reads the category index and app type
 * from the arguments. `onViewCreated` then uses them to pick the category name and frame cache
 * from the matching activity's static lists. A non-empty cache is shown at once. An empty one is
 * fetched through Retrofit when a mobile or Wi-Fi network is connected, and otherwise a
 * no-internet dialog appears. `ResponseCallback` refills the shared cache slot with `Frames` built
 * from the response and builds the same grid if the fragment is still added. The cache lives
 * outside the fragment, so a later instance for the same category skips the network.
 */
package com.dalvaria.nature.photo.frame.hd_frame.stickers

import ui.download.FrameAdapter
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaria.nature.photo.frame.R
import com.dalvaria.nature.photo.frame.Activity.AdvanceMainActivity
import com.dalvaria.nature.photo.frame.Activity.NormalMainActivity
import com.dalvaria.nature.photo.frame.Activity.PortraitMainActivity
import com.dalvaria.nature.photo.frame.hd_frame.model.Frames
import com.dalvaria.nature.photo.frame.hd_frame.model.ImageMaster
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import api.ApiService
import api.RetrofitBuilder
import java.util.Locale

// Category names of the activity that matches the app type (1 = normal, 2 = advance, otherwise portrait).
private fun getDataList(appType: Int) =
    when (appType) {
        1 -> NormalMainActivity.categoryTags
        2 -> AdvanceMainActivity.stickerCategoryNames
        else -> PortraitMainActivity.stickerCategoryNames
    }

// Cached frames per category of the activity that matches the app type.
private fun getCategoryList(appType: Int) =
    when (appType) {
        1 -> NormalMainActivity.categoryExtraLists
        2 -> AdvanceMainActivity.stickerCategoryStickers
        else -> PortraitMainActivity.stickerCategoryStickers
    }

class StickersFragment : Fragment() {

    /**
     * Indexes both the name list and the cache list of the same app type, so it must be in range
     * for both.
     */
    private var position = 0
    /**
     * The default 1 applies only until `onCreate` overwrites it from the arguments.
     */
    var appType: Int = 1
        private set
    private var noInternetDialog: Dialog? = null

    lateinit var recyclerView: RecyclerView
    /**
     * Refilled by `ResponseCallback` on each response, in step with `thumbNames`, so index i of
     * both lists comes from the same image entry.
     */
    val imageNames: ArrayList<String> = ArrayList()
    val thumbNames: ArrayList<String> = ArrayList()

    lateinit var title: String


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.recycler_view)!!
        val dataList = getDataList(appType)
        title = dataList[position]

        val category = getCategoryList(appType)
        // An empty slot means nothing is cached, which also covers a response that had no images,
        // so a later visit fetches again.
        if (category[position].isEmpty()) {
            if (isNetworkAvailable(requireContext())) {
                loadStickers(position)
            } else {
                showNoInternetDialog(requireContext())
            }
        } else {
            val adapter = FrameAdapter(requireActivity(), category[position], position, appType)

            // Portrait gives 3 columns and landscape 6, the same split `ResponseCallback` uses.
            val layoutManager =
                if (this.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    GridLayoutManager(
                        requireContext(),
                        3
                    )
                } else {
                    GridLayoutManager(
                        requireContext(),
                        6
                    )
                }
            recyclerView.layoutManager = layoutManager
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.adapter = adapter
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // `getInt` yields 0 for a missing key; the `!!` throws only when no arguments bundle was
        // set, as when the fragment is not built through `newInstance`.
        position = arguments?.getInt("position")!!
        appType = arguments?.getInt("Apptype")!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.activity_common_recyclerview, container, false)
    }

    /**
     * The progress dialog is shown before the request is queued; `ResponseCallback` dismisses it
     * on both success and failure.
     */
    private fun loadStickers(index: Int) {
        val progressDialog =
            ProgressDialog(requireContext(), R.style.AppCompatAlertDialogStyle)
        progressDialog.isIndeterminate = true
        progressDialog.setMessage("please wait...")
        progressDialog.show()

        val retrofit = RetrofitBuilder().build()

        val service = retrofit.create(
            ApiService::class.java
        )

        val dataList = getDataList(appType)
        // Queries by the category name at this index with the fixed type "Stickers".
        val call = service.getImages(dataList[index], "Stickers", "", "")
        val request = call?.request()
        val tag = request?.tag()
        Log.i("Test value", "Test value -  $tag")

        // The call runs asynchronously; the callback gets this fragment and the index so it can
        // fill the right cache slot and grid.
        call?.enqueue(ResponseCallback(progressDialog, this, index))
    }

    /**
     * Checks mobile first, then Wi-Fi, and returns true if either reports `CONNECTED`; any other
     * network type counts as unavailable.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        if (networkInfo == null || networkInfo.state != NetworkInfo.State.CONNECTED) {
            networkInfo =
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            if (networkInfo == null || networkInfo.state != NetworkInfo.State.CONNECTED) return false
        }
        return true
    }

    /**
     * Any earlier dialog is dismissed before a new one is stored, so the field holds only the
     * latest. A failure while building the dialog shows a toast with the exception, and any other
     * exception is swallowed.
     */
    fun showNoInternetDialog(context: Context?) {
        try {
            val dialogView = LayoutInflater.from(context)
                .inflate(R.layout.no_internet_dialog, null, false)
            noInternetDialog?.dismiss()
            try {
                noInternetDialog = Dialog(requireContext())
                noInternetDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                noInternetDialog!!.setContentView(dialogView)
                noInternetDialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
            } catch (e: Exception) {
                Toast.makeText(context, "Exception$e", Toast.LENGTH_SHORT).show()
            }
            dialogView.findViewById<View>(R.id.btn_close)!!.setOnClickListener { view -> dismissDialog(this,view) }
            noInternetDialog?.show()
        } catch (ignored: Exception) {
        }
    }

    private fun dismissDialog(fragment: StickersFragment, view: View) {
        fragment.noInternetDialog!!.dismiss()
    }

    companion object {
        /**
         * Sets the "position" and "Apptype" keys that `onCreate` reads.
         */
        fun newInstance(position: Int, appType: Int): StickersFragment {
            val fragment =
                StickersFragment()
            val args = Bundle()
            args.putInt("position", position)
            args.putInt("Apptype", appType)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * A nested class that holds the fragment explicitly and reaches its lists, view and app type
     * through that reference.
     */
    private class ResponseCallback(
        private val progressDialog: ProgressDialog,
        private val fragment: StickersFragment,
        private val position: Int
    ) : Callback<ImageMaster> {
        override fun onFailure(call: Call<ImageMaster>, t: Throwable) {
            progressDialog.dismiss()
            // If the fragment has lost its context, no toast is shown, but the progress dialog is
            // still dismissed.
            Toast.makeText(
                fragment.context ?: return,
                "No internet, please check your connection!!",
                Toast.LENGTH_LONG
            ).show()
        }

        override fun onResponse(call: Call<ImageMaster>, response: Response<ImageMaster>) {
            progressDialog.dismiss()
            // An error status has no body and is reported as a failure.
            val imageMaster = response.body() ?: return onFailure(call, HttpException(response))
            val imgList = imageMaster.img
            fragment.imageNames.clear()
            fragment.thumbNames.clear()
            for (img in imgList) {
                fragment.imageNames.add(img.imageName)
                fragment.thumbNames.add(img.thumbImageName)

            }
            // The loop runs over the thumbnail count, which equals the image name count since both
            // lists are filled together above.
            val size = fragment.thumbNames.size

            val category = getCategoryList(fragment.appType)
            // Clearing first keeps a repeated load from appending duplicates to the shared cache.
            category[position].clear()

            for (i in 0 until size) {
                val dataList = getDataList(fragment.appType)
                var tag: String = dataList[position]

                // The tag is the category name, "_" and the file part after the first '/', with
                // underscores removed, trimmed and lowercased. For example, category "Flowers" and
                // "stickers/Rose_Red_01.png" give "Flowers_rosered01.png". With no '/', `indexOf`
                // returns -1, so the whole name is used.
                tag += "_" + fragment.imageNames[i].substring(fragment.imageNames[i].indexOf('/') + 1)
                    .replace("_", "").trim().lowercase(Locale.getDefault())

                // Each frame carries its image name, thumbnail name, position i in the category
                // and the tag built above.
                val frames = Frames(
                    fragment.imageNames[i],
                    fragment.thumbNames[i],
                    i,
                    tag
                )

                category[position].add(frames)
            }

            // A fragment that was left while the request ran keeps the cache but builds no grid.
            if (!fragment.isAdded) return
            val adapter =
                FrameAdapter(
                    fragment.requireActivity(),
                    category[position],
                    position,
                    fragment.appType
                )
            // Same column rule as `onViewCreated`: 3 in portrait, 6 otherwise.
            val layoutManager: RecyclerView.LayoutManager =
                if (fragment.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    GridLayoutManager(fragment.requireContext(), 3)
                } else {
                    GridLayoutManager(fragment.requireContext(), 6)
                }
            fragment.recyclerView.layoutManager = layoutManager
            fragment.recyclerView.itemAnimator = DefaultItemAnimator()
            fragment.recyclerView.adapter = adapter
        }
    }
}

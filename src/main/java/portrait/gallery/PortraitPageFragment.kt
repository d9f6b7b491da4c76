package portrait.gallery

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
import api.ApiService
import api.RetrofitBuilder
import com.dalvaria.nature.photo.frame.Activity.PortraitMainActivity
import com.dalvaria.nature.photo.frame.R
import com.dalvaria.nature.photo.frame.hd_frame.model.Frames
import com.dalvaria.nature.photo.frame.hd_frame.model.ImageMaster
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.util.Locale

/**
 * One downloadable category of the portrait frame screen: its frames come from the server once
 * and are cached in PortraitMainActivity.frameCategoryFrames.
 */
class PortraitPageFragment : Fragment() {
    private var position = 0
    lateinit var recyclerView: RecyclerView
    lateinit var category: String
    val imageNames: ArrayList<String> = ArrayList()
    val thumbImagesName: ArrayList<String> = ArrayList()
    private var noInternetDialog: Dialog? = null

    companion object {
        fun newInstance(position: Int): PortraitPageFragment {
            val bundle = Bundle()
            bundle.putInt("position", position)
            val frag = PortraitPageFragment()
            frag.arguments = bundle
            return frag
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        position = arguments?.getInt("position")!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.activity_common_recyclerview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)!!

        category = PortraitMainActivity.frameCategoryNames[position]
        // An empty cache triggers a network load; a filled one is shown without a request.
        if (PortraitMainActivity.frameCategoryFrames[position].isEmpty()) {
            if (isNetworkAvailable(requireContext())) {
                loadFrames(position)
            } else {
                showNoInternetDialog(requireContext())
            }
        } else {
            showFrames()
        }
    }

    /** Shows the cached frames of this category: 3 columns in portrait, 5 otherwise. */
    fun showFrames() {
        val adapter = DownloadPortraitAdapter(activity, PortraitMainActivity.frameCategoryFrames[position], position)
        recyclerView.layoutManager =
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) GridLayoutManager(context, 3)
            else GridLayoutManager(context, 5)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
    }

    private fun loadFrames(position: Int) {
        val dialog = ProgressDialog(context, R.style.AppCompatAlertDialogStyle)
        dialog.isIndeterminate = true
        dialog.setMessage("please wait...")
        dialog.show()
        val api = RetrofitBuilder().build().create(ApiService::class.java)
        val call = api.getImages(PortraitMainActivity.frameCategoryNames[position], "Portrait", "", "")
        Log.i("Test value", "Test value -  ${call?.request()?.body()}")
        call?.enqueue(FrameLoadCallback(dialog, this, position))
    }

    /** Mobile is checked first, then Wi-Fi. */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        return if (mobile?.state != NetworkInfo.State.CONNECTED) {
            connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.state == NetworkInfo.State.CONNECTED
        } else
            true
    }

    fun showNoInternetDialog(context: Context) {
        try {
            val dialogView = LayoutInflater.from(context).inflate(R.layout.no_internet_dialog, null, false)
            noInternetDialog?.dismiss()
            try {
                noInternetDialog = Dialog(requireContext())
                noInternetDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                noInternetDialog!!.setContentView(dialogView)
                noInternetDialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
            } catch (e: Exception) {
                Toast.makeText(context, "Exception" + e, Toast.LENGTH_SHORT).show()
            }
            dialogView.findViewById<View>(R.id.btn_close)!!.setOnClickListener { noInternetDialog!!.dismiss() }
            noInternetDialog?.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Refills this category's cache from the response and shows it; a failure leaves the cache
     * empty, so the next visit asks again.
     */
    private class FrameLoadCallback(
        private val dialog: ProgressDialog,
        private val fragment: PortraitPageFragment,
        private val position: Int,
    ) : Callback<ImageMaster> {
        override fun onFailure(call: Call<ImageMaster>, t: Throwable) {
            dialog.dismiss()
            // A fragment the user has left shows nothing.
            Toast.makeText(fragment.context ?: return, "No internet, please check your connection!!", Toast.LENGTH_LONG).show()
        }

        override fun onResponse(call: Call<ImageMaster>, response: Response<ImageMaster>) {
            dialog.dismiss()
            // A fragment the user has left gets nothing; a response without a body, as for an
            // error status, is reported as a failure.
            if (!fragment.isAdded) return
            val images = (response.body() ?: return onFailure(call, HttpException(response))).img
            fragment.imageNames.clear()
            fragment.thumbImagesName.clear()
            for (img in images) {
                fragment.imageNames.add(img.imageName)
                fragment.thumbImagesName.add(img.thumbImageName)
            }
            val frames = PortraitMainActivity.frameCategoryFrames[position]
            frames.clear()
            for (i in 0 until fragment.thumbImagesName.size) {
                // Category "Nature" and "abc/Sea_View.png" give "Nature_seaview.png".
                val fileName = fragment.category + "_" + (fragment.imageNames[i]
                    .substring(fragment.imageNames[i].indexOf('/') + 1)
                    .replace("_", "")
                    .trim()
                    .lowercase(Locale.getDefault()))
                frames.add(Frames(fragment.imageNames[i], fragment.thumbImagesName[i], i, fileName))
            }
            fragment.showFrames()
        }
    }
}

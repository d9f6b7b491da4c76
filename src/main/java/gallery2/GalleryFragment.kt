/*
 * Shows one category's frame thumbnails in a grid, the category being chosen by a position read
 * from the fragment arguments. On view creation it reuses the category's item list in
 * NormalMainActivity's shared per-category lists when that list is non-empty. Otherwise it fetches
 * the images through a Retrofit service if a mobile or Wi-Fi network is connected, or shows a
 * no-internet dialog if not. A successful response rebuilds the shared list and installs a
 * FrameDownloadAdapter, while a failure shows a toast. The position argument comes from
 * newInstance and is read in onCreate before the view is created.
 */
package gallery2

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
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
import com.dalvaria.nature.photo.frame.Activity.NormalMainActivity
import com.dalvaria.nature.photo.frame.hd_frame.model.Frames
import com.dalvaria.nature.photo.frame.hd_frame.model.ImageMaster

import api.ApiService
import api.RetrofitBuilder

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class GalleryFragment : Fragment() {

    /**
     * Index into NormalMainActivity.categoryTitles and categoryItemLists, set from the arguments
     * in onCreate.
     */
    private var position = 0
    lateinit var title: String
    lateinit var recyclerView: RecyclerView
    /**
     * frameImages and thumbImages are parallel: the same index holds the same image's frame and
     * thumbnail names.
     */
    val frameImages = ArrayList<String>()
    val thumbImages = ArrayList<String>()
    /**
     * Holds the current no-internet dialog, so a new one replaces it and the close button can
     * dismiss it.
     */
    private var noInternetDialog: Dialog? = null

    // newInstance constructor for creating fragment with arguments
    companion object {
        /**
         * Stores the position under the "position" key that onCreate reads.
         */
        fun newInstance(position: Int): GalleryFragment? {
            val f = GalleryFragment()
            val args = Bundle()
            args.putInt("position", position)
            f.arguments = args
            return f
        }
    }



    /**
     * Shows an indeterminate progress dialog, then requests the category's images by its title.
     * The shared item list is filled asynchronously in the callback.
     */
    private fun loadFrames(position: Int) {
        val dialog = ProgressDialog(context, R.style.AppCompatAlertDialogStyle)
        dialog.isIndeterminate = true
        dialog.setMessage("please wait...")
        dialog.show()
        val retrofit = RetrofitBuilder().build()
        val service = retrofit.create(ApiService::class.java)
        val call = service.getImages(NormalMainActivity.categoryTitles[position], "Normal", "", "")

        // A null call enqueues nothing.
        if(call != null) {
            call.enqueue(object : Callback<ImageMaster?> {
                override fun onResponse(call: Call<ImageMaster?>, response: Response<ImageMaster?>) {
                    // Dismissed before the isAdded check, so the dialog closes even when the
                    // fragment has been left.
                    dialog.dismiss()
                    // A fragment the user has left gets nothing.
                    if (!isAdded) return
                    // A response without a body, as for an error status, is reported as a failure.
                    val imageMaster = response.body() ?: return onFailure(call, HttpException(response))
                    val images = imageMaster.getImg()

                    // Cleared so that a repeated load replaces the earlier names instead of
                    // appending to them.
                    frameImages.clear()
                    thumbImages.clear()

                    for (img in images) {
                        frameImages.add(img.imageName)
                        thumbImages.add(img.thumbImageName)
                    }

                    val length = thumbImages.size

                    // Replaces the cached items for this category. Later view creations then find
                    // the list non-empty and skip the network.
                    NormalMainActivity.categoryItemLists.get(position).clear()
                    for (i in 0 until length) {
                        val folder = NormalMainActivity.categoryTitles[position]
                        // Keeps the text after the first '/', drops underscores, trims and
                        // lowercases it. For example, title "Nature" with "frames/Big_Tree.png"
                        // gives "bigtree.png" and fileName "Nature_bigtree.png". Without a '/',
                        // indexOf returns -1 and the whole name is used.
                        val subfolder = frameImages.get(i).substring(frameImages.get(i).indexOf('/') + 1)
                                .replace("_", "").trim()
                                .lowercase(Locale.getDefault())

                        val fileName = folder + "_" + subfolder

                        val item =
                            Frames(frameImages[i], thumbImages[i], i, fileName)

                        NormalMainActivity.categoryItemLists.get(position).add(item)
                    }

                    val adapter = FrameDownloadAdapter(
                        activity,
                        NormalMainActivity.categoryItemLists.get(position), position
                    )

                    // A fresh load always uses 4 columns, while the cached path picks 3 or 5 by
                    // orientation.
                    val layoutManager = GridLayoutManager(context, 4)
                    recyclerView.layoutManager = layoutManager
                    recyclerView.itemAnimator = DefaultItemAnimator()
                    recyclerView.adapter = adapter
                }

                override fun onFailure(call: Call<ImageMaster?>, t: Throwable) {
                    dialog.dismiss()
                    Toast.makeText(
                        context ?: return, // a fragment the user has left shows nothing
                        "No internet, please check your connection!!",
                        Toast.LENGTH_LONG
                    ).show()
                }
            })
        }

    }


    //    no internet dialog
    private fun dismissDialog(view: View) {
        // Close-button handler that dismisses the stored dialog.
        noInternetDialog!!.dismiss()
    }

    /**
     * True if either the mobile or the Wi-Fi network info reports CONNECTED. A missing network
     * type gives a null state, which counts as not connected.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.state == NetworkInfo.State.CONNECTED || cm.getNetworkInfo(
            ConnectivityManager.TYPE_WIFI
        )?.state == NetworkInfo.State.CONNECTED
    }


    fun showNoInternetDialog(context: Context?) {
        // An exception while building the dialog is shown as a short toast. Any other exception,
        // such as a missing close button, ends the method without showing a dialog.
        try {
            val dialogView: View = LayoutInflater.from(context).inflate(R.layout.no_internet_dialog, null, false)
            if (noInternetDialog != null) {
                noInternetDialog!!.dismiss()
            }
            try {
                noInternetDialog = Dialog(requireContext())
                noInternetDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                noInternetDialog!!.setContentView(dialogView)
                noInternetDialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
            } catch (e: Exception) {
                Toast.makeText(context, "Exception" + e.toString(), Toast.LENGTH_SHORT).show()
            }
            val btnClose = dialogView.findViewById<View>(R.id.btn_close)!!

            btnClose.setOnClickListener { v: View -> dismissDialog(v) }
            noInternetDialog?.show()
        }catch (e: Exception){}
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)!!
        title = NormalMainActivity.categoryTitles.get(position)
        // An empty shared list means this category has not been loaded yet.
        if (NormalMainActivity.categoryItemLists.get(position).size == 0) {
            if (isNetworkAvailable(requireContext())) {
                loadFrames(position)
            } else {
                showNoInternetDialog(requireContext())
            }
        } else {
            val adapter = FrameDownloadAdapter(
                activity,
                NormalMainActivity.categoryItemLists.get(position), position
            )

            // The cached path uses 3 columns in portrait and 5 otherwise.
            val layoutManager =
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) GridLayoutManager(
                    context,
                    3
                ) else GridLayoutManager(context, 5)
            recyclerView.layoutManager = layoutManager
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.adapter = adapter
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws when the fragment has no arguments. With arguments that lack the key, getInt
        // gives 0, the first category.
        position = arguments?.getInt("position")!!
    }

    /**
     * Inflated without attaching, since the fragment manager adds the returned view to the
     * container.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_common_recyclerview, container, false)
    }



}

/*
 * Shows the frames of one category in a grid, with the category chosen by an index passed in
 * arguments. When the view is created, frames already held in
 * AdvanceMainActivity.frameCategoryFrames are shown at once. Otherwise they are fetched through
 * ApiService and FrameLoadCallback if a network is connected, and a no-internet dialog is shown if
 * not. The callback fills the public name lists and the recycler view.
 */
package gallery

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
import com.dalvaria.nature.photo.frame.Activity.AdvanceMainActivity
import com.dalvaria.nature.photo.frame.R
import api.ApiService
import api.RetrofitBuilder

class PhotoFrameFragment : Fragment(){
    /**
     * Index into both category lists in AdvanceMainActivity. It is set in onCreate.
     */
    private var position = 0
    lateinit var recyclerView: RecyclerView
    lateinit var category:String
    /**
     * Filled by FrameLoadCallback in step with thumbImagesName.
     */
    val imageNames: ArrayList<String> = ArrayList()
    /**
     * Kept so that showing the dialog again first dismisses the earlier one, and so the close
     * button can reach it.
     */
    private var noInternetDialog: Dialog? = null

    companion object{
        /**
         * The index goes into the arguments Bundle under "position", which onCreate reads back.
         * Arguments survive fragment recreation.
         */
        fun newInstance(position: Int): PhotoFrameFragment{
            val bundle = Bundle()
            bundle.putInt("position",position)
            val frag = PhotoFrameFragment()
            frag.arguments = bundle
            return frag
        }
    }
    val thumbImagesName: ArrayList<String> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInt returns 0 when the key is missing. The !! only throws when the fragment has no
        // arguments at all.
        position = arguments?.getInt("position")!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.activity_common_recyclerview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recycler_view)!!

        // The position must index both frameCategoryNames and frameCategoryFrames.
        category = AdvanceMainActivity.frameCategoryNames[position]
        // An empty list means this category has no frames loaded yet.
        if (AdvanceMainActivity.frameCategoryFrames[position].size == 0) {
            if (isNetworkAvailable(requireContext())) {
                loadFrames(position)
            } else {
                showNoInternetDialog(requireContext())
            }
        } else {
            val adapter: DownloadAdapter = DownloadAdapter(
                activity,
                AdvanceMainActivity.frameCategoryFrames[position], position
            )
            val layoutManager: RecyclerView.LayoutManager =
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) GridLayoutManager(context, 3)
                else GridLayoutManager(context, 5)
            recyclerView.layoutManager = layoutManager
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.adapter = adapter
        }
    }

    private fun loadFrames(position: Int) {
        val dialog = ProgressDialog(context, R.style.AppCompatAlertDialogStyle)
        dialog.isIndeterminate = true
        dialog.setMessage("please wait...")
        dialog.show()
        // A new Retrofit instance is built for each load.
        val api = RetrofitBuilder().build().create(ApiService::class.java)
        val call = api.getImages(AdvanceMainActivity.frameCategoryNames[position], "Advance", "", "")
        Log.i("Test value", "Test value -  ${call?.request()?.body()}")
        // The callback keeps this fragment and checks isAdded before touching its views.
        call?.enqueue(FrameLoadCallback(dialog, this, position))
    }

    /**
     * Checks mobile data first and Wi-Fi only if mobile is not connected. Missing network info
     * counts as not connected.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager: ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        return if (mobileInfo?.state != NetworkInfo.State.CONNECTED) {
            val wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            wifiInfo?.state == NetworkInfo.State.CONNECTED
        } else
            true
    }

    fun showNoInternetDialog(context: Context){
        // Any exception while building or showing the dialog is swallowed, and then no dialog
        // appears.
        try {
            val inflater = LayoutInflater.from(context)
            val dialogView = inflater.inflate(R.layout.no_internet_dialog, null, false)
            if (noInternetDialog != null)
                noInternetDialog!!.dismiss()
            try {
                // An exception here is shown as a short toast, and the code goes on to wire the
                // button.
                noInternetDialog = Dialog(requireContext())
                noInternetDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                noInternetDialog!!.setContentView(dialogView)
                noInternetDialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
            } catch (e: Exception) {
                Toast.makeText(context, "Exception" + e, Toast.LENGTH_SHORT).show()
            }

            // The close button dismisses whichever dialog the field holds when it is clicked.
            dialogView.findViewById<View>(R.id.btn_close)!!
                .setOnClickListener { dismissNoInternetDialog(this, it) }

            if (noInternetDialog != null)
                noInternetDialog!!.show()
        } catch (e: Exception) {
        }

    }

    /**
     * Dismisses through the fragment's field rather than a captured dialog, so it closes the
     * current one.
     */
    private fun dismissNoInternetDialog(photoFrameFragment: PhotoFrameFragment, it: View?) {
        photoFrameFragment.noInternetDialog!!.dismiss()
    }
}

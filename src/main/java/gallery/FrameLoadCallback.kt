/*
 * Retrofit callback for one category's frame list. Both outcomes dismiss the progress dialog
 * first. A failure shows a toast. A successful reply fills the fragment's two name lists and
 * rebuilds the shared frame list in AdvanceMainActivity for that position. It then attaches a
 * four-column grid with a DownloadAdapter over that list.
 */
package gallery

import android.app.ProgressDialog
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.dalvaria.nature.photo.frame.Activity.AdvanceMainActivity
import com.dalvaria.nature.photo.frame.hd_frame.model.Frames
import com.dalvaria.nature.photo.frame.hd_frame.model.ImageMaster
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.util.Locale

class FrameLoadCallback(
    private val dialog: ProgressDialog,
    private val fragment: PhotoFrameFragment,
    private val position: Int,
) : Callback<ImageMaster> {
    override fun onFailure(call: Call<ImageMaster>, t: Throwable) {
        dialog.dismiss()
        // A fragment the user has left shows nothing.
        Toast.makeText(fragment.context ?: return, "No internet, please check your connection!!", Toast.LENGTH_LONG).show()
    }

    override fun onResponse(call: Call<ImageMaster>, response: Response<ImageMaster>) {
        dialog.dismiss()
        // A fragment the user has left gets nothing.
        if (!fragment.isAdded) return
        // A response without a body, as for an error status, is reported as a failure.
        val responseModel = response.body() ?: return onFailure(call, HttpException(response))
        val images = responseModel.img

        // Both lists are cleared and refilled together, so a repeated load does not append to old
        // entries and index i matches in each.
        fragment.imageNames.clear()
        fragment.thumbImagesName.clear()
        for (img in images) {
            fragment.imageNames.add(img.imageName)
            fragment.thumbImagesName.add(img.thumbImageName)
        }
        val thumbCount = fragment.thumbImagesName.size
        // The shared list for this category ends up holding only this response's frames.
        AdvanceMainActivity.frameCategoryFrames[position].clear()
        for (i in 0 until thumbCount) {
            // Example: category "nature" and image name "frames/Sun_Set 1.png" give "Sun_Set
            // 1.png", then "SunSet 1.png", then "nature_sunset 1.png". With no '/', indexOf
            // returns -1, so the whole name is kept.
            val fileName = AdvanceMainActivity.frameCategoryNames[position] + "_" + (fragment.imageNames[i]
                .substring(fragment.imageNames[i].indexOf('/') + 1)
                .replace("_", "")
                .trim()
                .lowercase(Locale.getDefault()))

            val frames = Frames(
                fragment.imageNames[i],
                fragment.thumbImagesName[i],
                i,
                fileName
            )
            AdvanceMainActivity.frameCategoryFrames[position].add(frames)
        }
        val adapter = DownloadAdapter(fragment.activity, AdvanceMainActivity.frameCategoryFrames[position], position)
        // The grid has four columns here in every orientation, unlike the cached path in the
        // fragment.
        val layoutManager = GridLayoutManager(fragment.context, 4)
        fragment.recyclerView.layoutManager = layoutManager
        fragment.recyclerView.itemAnimator = DefaultItemAnimator()
        fragment.recyclerView.adapter = adapter
    }
}

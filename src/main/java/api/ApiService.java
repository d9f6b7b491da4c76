package api;

import com.dalvaria.nature.photo.frame.hd_frame.model.AppName;
import com.dalvaria.nature.photo.frame.hd_frame.model.ImageMaster;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The frames and stickers server's API.
 */
public interface ApiService {

    /** The frame category names, shared by the normal and advance editors. */
    @GET("appname")
    Call<AppName> getAppName();

    /** The category names of a type: "3" portrait frames, "4" stickers. */
    @GET("appname")
    Call<AppName> getAppName(@Query("type") String type);

    /** The images of a category of a type ("Normal", "Advance", "Portrait", "Stickers"); a and b go empty. */
    @GET("images")
    Call<ImageMaster> getImages(@Query("category") String category, @Query("type") String type,
                                @Query("a") String a, @Query("b") String b);
}

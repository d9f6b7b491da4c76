package api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the frames server, whose base URL is the system property
 * "frames.server" (default http://127.0.0.1:8080/).
 */
public class RetrofitBuilder {

    public Retrofit build() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("frames.server", "http://127.0.0.1:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}

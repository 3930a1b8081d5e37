package app.ui.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.ras.anime.wallpaperhd.R;

/**
 * The app's settings: the sort order of the "Most Viewed" page and the chosen mobile resolution.
 */
public class AppPreferences {
    private Context context;
    private SharedPreferences preferences;

    public AppPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public String getSortOrder() {
        return preferences.getString("sortOrder", "views");
    }

    // The first of resolution_name_alpha until one is picked
    public String getResolution() {
        return preferences.getString("resolution",
                context.getResources().getStringArray(R.array.resolution_name_alpha)[0]);
    }

    public void setResolution(String resolution) {
        preferences.edit().putString("resolution", resolution).apply();
    }
}

package app.ui.loader;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;

import app.ui.model.AnimeCategoryItem;

/**
 * Fetches a sub category page and returns the characters it lists, each as
 * {@code <a class="tag" data-id="TAG" data-count="COUNT">NAME</a>}. Only characters with more than
 * minCount wallpapers are kept. Returns null when the page can't be had.
 */
public class CharacterListLoader extends AsyncTaskLoader<ArrayList<AnimeCategoryItem>> {
    private String url;
    private int minCount;

    public CharacterListLoader(Context context, String url, int minCount) {
        super(context);
        this.url = url;
        this.minCount = minCount;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public ArrayList<AnimeCategoryItem> loadInBackground() {
        try {
            ArrayList<AnimeCategoryItem> characters = new ArrayList<>();
            for (Element tag : Jsoup.connect(url).get().select("a.tag")) {
                int count = Integer.parseInt(tag.attr("data-count"));
                if (minCount < count) {
                    AnimeCategoryItem character = new AnimeCategoryItem();
                    character.setId(Integer.parseInt(tag.attr("data-id")));
                    character.setName(tag.text());
                    character.setCount(count + "");
                    characters.add(character);
                }
            }
            return characters;
        } catch (IOException e) {
            Log.e("CharacterListLoader", url, e);
            return null;
        }
    }
}

/*
 * Takes search text and opens SearchActivity with it. The keyboard's search key and the search
 * button both call performSearch. performSearch ignores empty text and replaces spaces with plus
 * signs before passing the text as the "animeName" extra. onCreateView also shows a random hint
 * from the search_char_hints array.
 */
package app.ui.browse;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ras.anime.wallpaperhd.R;

import java.util.Random;

import net.xblacky.animexwallpaper.Activity.SearchActivity;

public class SearchFragment extends Fragment {
    private String[] searchHints;
    private ImageButton searchButton;
    private FloatingActionButton floatingDownloadButton;
    private EditText searchEditText;

    public void performSearch(){
        //Get the value entered into search box
        String query = searchEditText.getText().toString();
        Log.e("SearchFragment",query);
        // Only fully empty text is skipped. Text made of spaces still starts a search, with each
        // space turned into a plus sign.
        if(!query.isEmpty()){

            Intent intent = new Intent(getActivity(), SearchActivity.class);
            // For example, "blue sky" becomes "blue+sky".
            query = query.replace(" ", "+");
            //Adding anime name to intent
            intent.putExtra("animeName", query);
            //Starting activity
            startActivity(intent);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.search_fragment,container,false);

        searchHints = getResources().getStringArray(R.array.search_char_hints);
        searchEditText = root.findViewById(R.id.edit_text_search);
        searchButton = root.findViewById(R.id.button_search);
        floatingDownloadButton = root.findViewById(R.id.floatingDownloadButton);


        floatingDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId){
                    case EditorInfo.IME_ACTION_SEARCH:
                        performSearch();
                        break;
                }
                // Returning true marks every editor action as handled, whether or not it was
                // search.
                return true;
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performSearch();

            }
        });
        // nextInt(length) gives an index from 0 to length minus 1, so any hint in the array can be
        // picked.
        searchEditText.setHint(searchHints[new Random().nextInt(searchHints.length)]);
        return root;
    }
}

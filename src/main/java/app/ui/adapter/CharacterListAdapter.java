package app.ui.adapter;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import app.ui.model.AnimeCategoryItem;
import net.xblacky.animexwallpaper.Activity.TagActivity;

/**
 * Shows each character of an anime with its wallpaper count; a tap opens the character's screen.
 */
public class CharacterListAdapter extends AnimeCategoryAdapter {

    public CharacterListAdapter(Context context, ArrayList<AnimeCategoryItem> characters) {
        super(context, characters);
    }

    @Override
    Intent open(AnimeCategoryItem character) {
        return new Intent(context, TagActivity.class)
                .putExtra("tagId", character.getId())
                .putExtra("tagName", character.getName());
    }
}

/*
 * Inflates every layout resource and walks each view tree, collecting any TextView text or hint
 * that exactly equals the name of an R.id field. The id names are read once by reflection into a
 * set. collect then recurses through ViewGroups and appends "layout: word" entries to one shared
 * list. Comparing that list with an empty list makes a failure print every offending layout
 * together instead of stopping at the first.
 */
package com.pelrinex.citytoken;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout, inflated: no text or hint a user reads is the name of a view id. */
@RunWith(RobolectricTestRunner.class)
public class LayoutTextsTest {
    @Test
    public void noLayoutShowsAnIdName() throws Exception {
        Set<String> idNames = new HashSet<String>();
        for (Field f : R.id.class.getFields()) {
            idNames.add(f.getName());
        }
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        List<String> shown = new ArrayList<String>();
        for (Field f : R.layout.class.getFields()) {
            // f.getInt(null) reads the static resource id; inflating with a null parent still
            // builds the whole tree for the walk.
            collect(f.getName(), inflater.inflate(f.getInt(null), null), idNames, shown);
        }
        assertEquals(new ArrayList<String>(), shown);
    }

    private static void collect(String layout, View view, Set<String> idNames, List<String> shown) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text and hint are both checked because either one can be shown to the user; a null
            // hint is skipped by the check below.
            for (CharSequence word : new CharSequence[] {text.getText(), text.getHint()}) {
                if (word != null && idNames.contains(word.toString())) {
                    shown.add(layout + ": " + word);
                }
            }
        }
        // Leaf views end the recursion here, so the depth follows the layout's nesting.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(layout, group.getChildAt(i), idNames, shown);
            }
        }
    }
}

/*
 * Exercises the cached-account drop-down under Robolectric. GyEditSpinnerAdapter is filtered with
 * onFilter, which returns true when no account is left, as with "nobody". GyEditSpinner, built
 * with no cached accounts, passes each edit of its field to the Handler it is given as a Message.
 */
package cn.mividor.gyyxsdk.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import cn.mividor.gyyxsdk.adapter.GyEditSpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The cached-account drop-down: filtering by the typed prefix and the whole-account match; the
 * account field without cached accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class GyEditSpinnerAdapterTest {

    @Test
    public void filtersCachedAccountsByPrefixAndMatchesWholeAccounts() {
        GyEditSpinnerAdapter adapter = new GyEditSpinnerAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList("player01", "player02", "guest9"));
        // "play" keeps player01 and player02 and drops guest9; false means the list still has
        // entries.
        assertFalse(adapter.onFilter("play"));
        assertEquals(2, adapter.getCount());
        // Matches keep their given order, so index 1 is player02.
        assertEquals("player02", adapter.getItemString(1));
        // nothing left: the popup closes
        assertTrue(adapter.onFilter("nobody"));
        assertEquals(0, adapter.getCount());
        // an empty keyword shows them all again
        assertFalse(adapter.onFilter(""));
        assertEquals(3, adapter.getCount());

        // Only a whole account matches: "guest" is a prefix of guest9 but not a match.
        assertTrue(adapter.isMatchKeyWord("guest9"));
        assertFalse(adapter.isMatchKeyWord("guest"));
    }

    @Test
    public void typingWithNoCachedAccountsReachesTheHandler() {
        List<String> messages = new ArrayList<>();
        // A null attribute set builds the spinner in code, with no cached accounts.
        GyEditSpinner spinner = new GyEditSpinner(Robolectric.buildActivity(Activity.class).setup().get(), null);
        spinner.setHandler(new Handler(Looper.getMainLooper(), m -> messages.add(m.what + " " + m.obj)));
        EditText field = spinner.getmEditText();
        field.append("p1");
        // The edit reaches the handler through the main looper, so it is idled before the list is
        // read; each entry is what, a space, then obj.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("1 p1"), messages);

        // a shortening with a valid token clears the field
        spinner.setTokenValidState(true);
        // Deleting index 1 to 2 shortens "p1" to "p"; with the valid token state set, the whole
        // field is emptied.
        field.getText().delete(1, 2);
        assertEquals("", spinner.getText());
    }
}

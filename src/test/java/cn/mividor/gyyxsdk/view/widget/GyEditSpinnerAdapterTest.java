package cn.mividor.gyyxsdk.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.mividor.gyyxsdk.adapter.GyEditSpinnerAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cached-account drop-down: filtering by the typed prefix and the whole-account match.
 */
@RunWith(RobolectricTestRunner.class)
public class GyEditSpinnerAdapterTest {

    @Test
    public void filtersCachedAccountsByPrefixAndMatchesWholeAccounts() {
        GyEditSpinnerAdapter adapter = new GyEditSpinnerAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList("player01", "player02", "guest9"));
        assertFalse(adapter.onFilter("play"));
        assertEquals(2, adapter.getCount());
        assertEquals("player02", adapter.getItemString(1));
        // nothing left: the popup closes
        assertTrue(adapter.onFilter("nobody"));
        assertEquals(0, adapter.getCount());
        // an empty keyword shows them all again
        assertFalse(adapter.onFilter(""));
        assertEquals(3, adapter.getCount());

        assertTrue(adapter.isMatchKeyWord("guest9"));
        assertFalse(adapter.isMatchKeyWord("guest"));
    }
}

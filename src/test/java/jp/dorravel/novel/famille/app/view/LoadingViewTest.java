/*
 * Traces how LoadingView shows progress as a percentage of its max. The progress stays put for a
 * lower value with the same max, and a value above the given max raises the max.
 */
package jp.dorravel.novel.famille.app.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

    private LoadingView view;

    private void assertShows(String text, int max) {
        assertEquals(text, view.getProgressText().getText().toString());
        assertEquals(max, view.getMax());
    }

    @Test
    public void progressGoesBackOnlyWithANewMax() {
        view = new LoadingView(RuntimeEnvironment.getApplication());
        assertShows("0%", 1);
        // 1 of 4 shows 25%. Then 0 with the same max 4 must not move the progress back.
        view.updateProgress(1, 4);
        view.updateProgress(0, 4);
        assertShows("25%", 4);
        // 3 with max 2 becomes 3 of 3, shown as 100%. The next call, 1 of a new max 2, may go back
        // to 50%.
        view.updateProgress(3, 2);
        assertShows("100%", 3);
        view.updateProgress(1, 2);
        assertShows("50%", 2);
        view.resetProgressWithInitialMax();
        view.updateProgress(0, 1);
        assertShows("100%", 1);
        view.resetProgress(5);
        assertShows("0%", 5);
    }
}

/*
 * Opens the minigame menu from position 1 of the main screen's drawer, which starts it for a
 * result, and builds the menu from that intent. It checks that the menu lists exactly five entries
 * with the expected string labels, and that clicking each entry starts the matching game activity.
 */
package dev.pririvan.menu.minigame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import dev.pririvan.gotyourbac.R;
import dev.pririvan.menu.mainmenu.MainActivity;
import dev.pririvan.minigames.alphabet.AlphabetGame;
import dev.pririvan.minigames.balance.BalanceGame;
import dev.pririvan.minigames.coordination.CoordinationGame;
import dev.pririvan.minigames.trivia.TriviaGame;
import dev.pririvan.minigames.walktheline.WalkTheLineGame;

@RunWith(RobolectricTestRunner.class)
public class MinigameMenuTest {

    @Test
    public void drawerOpensMenuThatStartsEachGame() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Only the position is passed, with no child view.
        drawer.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MinigameMenu.class.getName(), started.intent.getComponent().getClassName());

        MinigameMenu menu = Robolectric.buildActivity(MinigameMenu.class, started.intent).setup().get();
        ListView list = menu.getListView();
        // names and games are parallel arrays in list order: index i holds the label and the game
        // class of entry i.
        int[] names = { R.string.alphabet_game, R.string.balance_game, R.string.coordination_game,
                R.string.trivia_game, R.string.walk_the_line_game };
        Class<?>[] games = { AlphabetGame.class, BalanceGame.class, CoordinationGame.class,
                TriviaGame.class, WalkTheLineGame.class };
        assertEquals(5, list.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(menu.getString(names[i]), list.getAdapter().getItem(i));
            list.performItemClick(null, i, i);
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(games[i].getName(), next.getComponent().getClassName());
        }
    }
}

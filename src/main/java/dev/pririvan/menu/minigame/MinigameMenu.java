/*
 * Shows a plain list of minigame names and, on a tap, starts the activity whose class sits at the
 * tapped position in GAMES. The names built in onCreate and GAMES are matched by index only, so
 * both must keep the same order and the same length.
 */
package dev.pririvan.menu.minigame;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import dev.pririvan.gotyourbac.R;
import dev.pririvan.minigames.alphabet.AlphabetGame;
import dev.pririvan.minigames.balance.BalanceGame;
import dev.pririvan.minigames.coordination.CoordinationGame;
import dev.pririvan.minigames.trivia.TriviaGame;
import dev.pririvan.minigames.walktheline.WalkTheLineGame;

/**
 * Lists the five minigames and starts the chosen one.
 */
public class MinigameMenu extends ListActivity {
    /**
     * Entry i must be the game whose name is entry i of the names in onCreate, because
     * onListItemClick indexes this array with the tapped list position.
     */
    private static final Class<?>[] GAMES = { AlphabetGame.class, BalanceGame.class,
            CoordinationGame.class, TriviaGame.class, WalkTheLineGame.class };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] names = { getString(R.string.alphabet_game), getString(R.string.balance_game),
                getString(R.string.coordination_game), getString(R.string.trivia_game),
                getString(R.string.walk_the_line_game) };
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        startActivity(new Intent(this, GAMES[position]));
    }
}

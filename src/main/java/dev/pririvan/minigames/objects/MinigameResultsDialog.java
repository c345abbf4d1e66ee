/*
 * Shows the outcome of a finished minigame: a verdict line and a number derived from the score,
 * with buttons to play again or leave. newInstance works out both strings up front and stores them
 * in plain fields, together with the game and its surface holder. onCreateView puts them into the
 * layout and gives the number a digital-style font from the app's assets. Scores fall into seven
 * 14-point bands from 0 to 99. For scores up to 99, the number is drawn from the same band as the
 * verdict.
 */
package dev.pririvan.minigames.objects;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import dev.pririvan.gotyourbac.R;

import java.util.Random;

public class MinigameResultsDialog extends DialogFragment implements View.OnClickListener {
    private SurfaceHolder holder;

    private GameView game = null;
    private TextView text,bacDisplay;
    private View view;
    private String message = "";
    private String bac = "";
    private Button playAgain;
    private Button exit;
    private static final String TAG = MinigameResultsDialog.class.getSimpleName();
    /**
     * Ordered best to worst: getResultMessage picks index 6 for the lowest band and index 0 for
     * the highest.
     */
    private static final String[] messages={"You have mastered this game with ease.",
            "An expert at this game is among us.",
            "A mediocre score considering the circumstances.",
            "At least you passed level 1.",
            "You might want to sit the next few plays out.",
            "Tsk tsk, thought you would do better.",
            "The cognitive effects are visible with this score."};
    public static MinigameResultsDialog newInstance(GameView game,SurfaceHolder holder, int score){
        MinigameResultsDialog dialog = new MinigameResultsDialog();
        dialog.game = game;
        dialog.holder = holder;
        dialog.message = getResultMessage(score);
        dialog.bac =  getRandomScoreValue(score);
        dialog.setCancelable(false);
        return dialog;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy that the system restores, e.g. after a rotation, has no game or score; the
        // activity starts over with new directions, so this copy goes.
        if (game == null) dismiss();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/digital-7.ttf");
        getDialog().setTitle("Minigame Score");
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setOnKeyListener( new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back closes the dialog and finishes the activity; returning false leaves the key
                // unconsumed.
                if(event.getKeyCode() == KeyEvent.KEYCODE_BACK )
                {
                    dialog.dismiss();
                    //this destroys current activity
                    getActivity().finish();
                }
                return false;
            }
        } );
        view = inflater.inflate(R.layout.bac_dialog, container, false);
        text = (TextView) view.findViewById(R.id.result_message);
        bacDisplay = (TextView) view.findViewById(R.id.bac_display);
        playAgain = (Button) view.findViewById(R.id.btn_play_again);
        exit = (Button) view.findViewById(R.id.btn_exit);
        text.setText(message);
        bacDisplay.setTypeface(tf);
        bacDisplay.setText(bac);
        exit.setOnClickListener(this);
        playAgain.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v){
        switch(v.getId())
        {
            case R.id.btn_exit:
                //close the current activity
                getActivity().finish();
                break;
            case R.id.btn_play_again:
                //play again the same game
                dismiss();
                // Resets the game's variables and starts a new loop on the saved holder.
                game.replayGame(holder);
                break;
        }
    }
    private static String getResultMessage(int score){
        // Each band is 14 points wide: 0–13 gives messages[6], 14–27 gives messages[5], and so on
        // up to 84–99 for messages[0]. Negative scores land in the lowest band, and anything above
        // 99 gets the fallback text.
        return (score <= 13)? messages[6]:
                (score <= 27)? messages[5]:
                        (score <= 41)? messages[4]:
                                (score <= 55)? messages[3]:
                                        (score <= 69)? messages[2]:
                                                (score <= 83)? messages[1]:
                                                        (score <= 99)? messages[0]:
                                                                "invalid calculations";
    }
    private static String getRandomScoreValue(int score){
        // Rounds the score down to the start of its band: 30 gives offset 2 and multiple 28, so
        // the result is 28 plus 0 to 13, that is, 28 to 41.
        int offset = score % 14;
        int multiple = score - offset;
        String ret = "";
        int currMax = 13;
        Random rand = new Random();
        // 98 and 99 would round down to 98, outside the seven bands, so they are placed in the
        // band that starts at 84.
        if(score == 98 || score == 99) multiple = 84;
        // The top band draws 0 to 16, which gives 84 to 100.
        if(multiple == 84) currMax = 16;
        int samp = rand.nextInt(currMax+1);

        int finalScore = multiple + samp;
        ret += finalScore;
        return ret;
    }
}

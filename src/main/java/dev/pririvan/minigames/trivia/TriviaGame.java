package dev.pririvan.minigames.trivia;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import dev.pririvan.gotyourbac.R;
import dev.pririvan.minigames.objects.GameDirections;

/**
 * This is the TriviaGame class. It creates a TriviaView object and sets the content view with individual
 * components including text views, buttons, and radio buttons to make up trivia questions allowing the
 * game to work as intended.
 */
public class TriviaGame extends Activity
{
   /**
    * {@code private static final String TAG}
    * <p>This is the tag for this class.</>
    */
   private static final String TAG = TriviaGame.class.getSimpleName();

   /**
    * {@code private TriviaView view}
    * <p>This is the TriviaView object that runs the game.</>
    */
   private TriviaView view;

   /**
    * {@code private static TextView scoreLbl}
    * <p>The TextView object for the score label.</>
    */
   private static TextView scoreLbl;
   
   /**
    * {@code private static TextView timerLbl}
    * <p>The TextView object for the timer label.</>
    */
   private static TextView timerLbl;
   
   /**
    * {@code private static TextView headingText}
    * <p>The TextView object for the heading label.</>
    */
   private static TextView headingText;
   
   /**
    * {@code private static TextView questionText}
    * <p>The TextView object for the question label. This is where the question is placed
    * on screen.</>
    */
   private static TextView questionText;
   
   /**
    * {@code private static RadioButton ans1Rad}
    * <p>The RadioButton object for the first possible answer. The user will select one of
    * these 4 buttons to answer the question.</>
    */
   private static RadioButton ans1Rad;
   
   /**
    * {@code private static RadioButton ans2Rad}
    * <p>The RadioButton object for the second possible answer. The user will select one of
    * these 4 buttons to answer the question.</>
    */
   private static RadioButton ans2Rad;
   
   /**
    * {@code private static RadioButton ans3Rad}
    * <p>The RadioButton object for the third possible answer. The user will select one of
    * these 4 buttons to answer the question.</>
    */
   private static RadioButton ans3Rad;
   
   /**
    * {@code private static RadioButton ans4Rad}
    * <p>The RadioButton object for the fourth possible answer. The user will select one of
    * these 4 buttons to answer the question.</>
    */
   private static RadioButton ans4Rad;
   
   /**
    * {@code private static RadioGroup radioGrp}
    * <p>The RadioGroup object for the set of 4 radio buttons. The user will select one of
    * these 4 buttons to answer the question.</>
    */
   private static RadioGroup radioGrp;
   
   /**
    * {@code private static Button exitBtn}
    * <p>The Button object for the exit button.</>
    */
   private static Button exitBtn;
   
   /**
    * {@code private static Button nextBtn}
    * <p>The Button object for the next button.</>
    */
   private static Button nextBtn;

   private GameDirections directions;
   
   /**
    * {@code protected void onCreate(Bundle savedInstanceState)}
    * <p>Overrides the super class' onCreate method, which calls super and then this
    * method calls the setContentView method, which sets the layout of the trivia game
    * using the view R.layout.activity_trivia_game.</>
    * 
    {@inheritDoc} 
    */
   @Override
      protected void onCreate(Bundle savedInstanceState)
      {
         super.onCreate(savedInstanceState);
         // Hide the title bar
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         
         // Keep the screen on while playing
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         
         // requestWindowFeature above must run before setContentView, because Android rejects
         // feature requests once content has been added.
         setContentView(R.layout.activity_trivia_game);
         // findViewById only finds these views after setContentView. They go into static fields so
         // other trivia classes can reach them through the static getters, and each onCreate
         // overwrites them with the newest activity's views.
         headingText = (TextView)findViewById(R.id.triviaHeading);
         questionText = (TextView)findViewById(R.id.triviaQuestion);
         ans1Rad = (RadioButton)findViewById(R.id.triviaAns1);
         ans2Rad = (RadioButton)findViewById(R.id.triviaAns2);
         ans3Rad = (RadioButton)findViewById(R.id.triviaAns3);
         ans4Rad = (RadioButton)findViewById(R.id.triviaAns4);
         exitBtn = (Button)findViewById(R.id.exitQuizBtn);
         nextBtn = (Button)findViewById(R.id.nextQuestionBtn);
         radioGrp = (RadioGroup)findViewById(R.id.triviaRadioGrp);
         timerLbl = (TextView)findViewById(R.id.triviaTimeLbl);
         scoreLbl = (TextView)findViewById(R.id.triviaScoreLbl);
         
         // The view is built after the static views are assigned, so any getter it calls returns
         // this layout's views. The directions receive it as an argument, so it has to exist
         // before them.
         view = new TriviaView(this);
         directions = GameDirections.newInstance(view,
            getResources().getString(R.string.trivia_directions));
         directions.show(getFragmentManager(), "dialog");
         directions.setCancelable(false);
      }

   /**
    * {@code public boolean onCreateOptionsMenu(Menu menu)}
    * <p>This method inflates the trivia game menu from the XML file R.menu.trivia_game.</>
    * 
    {@inheritDoc} 
   */
   @Override
      public boolean onCreateOptionsMenu(Menu menu)
      {
         // Inflate the menu; this adds items to the action bar if it is present.
         getMenuInflater().inflate(R.menu.trivia_game, menu);
         // Returning true makes the inflated menu show.
         return true;
      }

   /**
    * {@code protected void onStop()}
    * <p>This method overrides onStop and only calls the super class.</>
    * 
    {@inheritDoc} 
    */
    @Override
    protected void onStop()
    {
      super.onStop();
    }
    
   /**
    * {@code protected void onResume()}
    * <p>This method overrides onResume and only calls the super class.</>
    * 
    {@inheritDoc} 
    */
    @Override
    protected void onResume()
    {
      super.onResume();
    }
    
    @Override
    public void onBackPressed()
    {
      //Whenever the phone's back button is pressed, end the thread & surfaceloop
      super.onBackPressed();
      // The end flag is set before surfaceDestroyed is called by hand, so the loop is told to stop
      // before the surface teardown runs.
      view.setEndThread(true);
      view.surfaceDestroyed(view.getHolder());
    }
    
    
    // Access Methods
    public static TextView getTriviaHeading()
    {
    	// These static getters return null until onCreate has run, and afterwards they return the
    	// views of the latest TriviaGame.
    	return headingText;
    }
    public static TextView getTriviaQuestion()
    {
    	return questionText;
    }
    public static RadioButton getTriviaAnswer1()
    {
    	return ans1Rad;
    }
    public static RadioButton getTriviaAnswer2()
    {
    	return ans2Rad;
    }
    public static RadioButton getTriviaAnswer3()
    {
    	return ans3Rad;
    }
    public static RadioButton getTriviaAnswer4()
    {
    	return ans4Rad;
    }
    public static Button getTriviaExitBtn()
    {
    	return exitBtn;
    }
    public static Button getTriviaNextBtn()
    {
    	return nextBtn;
    }

    public static RadioGroup getTriviaRadioGroup()
    {
       return radioGrp;
    }

    public static TextView getTriviaScore()
    {
       return scoreLbl;
    }

    public static TextView getTriviaTimer()
    {
       return timerLbl;
    }
}

/*
 * Runs a ten-question quiz on a game view whose surface draws nothing; all output goes to widgets
 * that TriviaGame supplies through static getters. The constructor stores those widgets in static
 * fields, opens the question database and loads the first question. The Next button grades the
 * checked answer, advances the count, and either loads another question or stops the loop and
 * shows the score. getQuestion picks a question type at random, keeps one question object and
 * nulls the other, then posts updateQuestion so the UI shows whichever one is left. A separate
 * timer thread posts updateTimer once a second until the quiz ends or endThread is set.
 */
package dev.pririvan.minigames.trivia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import dev.pririvan.gotyourbac.R;
import dev.pririvan.minigames.objects.GameView;
import dev.pririvan.minigames.objects.MinigameResultsDialog;
import dev.pririvan.minigames.trivia.Question.QuestionType;

public class TriviaView extends GameView implements SurfaceHolder.Callback, RadioGroup.OnCheckedChangeListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = TriviaView.class.getSimpleName();
	/**
	 * Set by resetVariables and cleared whenever the score is shown, so update() raises the
	 * results dialog at most once per round.
	 */
	private boolean displayAgain;
	/**
	 * Set through setEndThread by the Exit button; the timer thread's loop checks it before each
	 * tick.
	 */
	private boolean endThread;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private QuestionDatabase questionDB;
	private static final int TOTAL_NUM_QUESTIONS = 10;
	/**
	 * The widgets are static so the static updateUI and updateTimer, run from the static
	 * runnables, can reach them; each new TriviaView overwrites them.
	 */
	private static TextView questionText, headingText, scoreLbl, timerLbl;
	private static RadioGroup radioGrp;
	private static RadioButton ans1Rad, ans2Rad, ans3Rad, ans4Rad;
	private static Button exitBtn, nextBtn;
	/**
	 * questionNum is 1-based and counts the question on screen, so the game is over once it
	 * reaches 11.
	 */
	private static int questionNum, numCorrect;
	private static SurfaceHolder surfaceHolder;
	private Question.QuestionType questionType;
	/**
	 * After getQuestion picks MATH or NORMAL, the other field is null, and updateQuestion and the
	 * Next button rely on that to tell the types apart.
	 */
	private static Question normalQuestion, mathQuestion;
	/**
	 * A Handler made with no arguments binds to the looper of the thread that initializes this
	 * class, and that is where updateQuestion runs.
	 */
	private static final Handler uiHandler = new Handler();
	private static final Runnable updateQuestion = new Runnable() {  
	        @Override
	        public void run() {
	               if (mathQuestion == null) updateUI(normalQuestion);
	               else if(normalQuestion == null) updateUI(mathQuestion);
	        }
	};
	
	private static final Handler timeHandler = new Handler();
	private static final Runnable updateTimer = new Runnable() {  
	        @Override
	        public void run() {
	               updateTimer();
	        }
	};

	public TriviaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TriviaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public TriviaView(final TriviaGame context) {
		super(context);
		
		// add the callback (this class) to the surface holder to intercept events
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		
		this.context = context;
		questionNum = 1;
		numCorrect = 0;
		// The same color is applied to all four answer buttons below.
		final int answerColor = getResources().getColor(R.color.holo_blue_bright);
		
		// initialize UI components
		questionText = TriviaGame.getTriviaQuestion();
		headingText = TriviaGame.getTriviaHeading();
		ans1Rad = TriviaGame.getTriviaAnswer1();
		ans1Rad.setTextColor(answerColor);
		ans2Rad = TriviaGame.getTriviaAnswer2();
		ans2Rad.setTextColor(answerColor);
		ans3Rad = TriviaGame.getTriviaAnswer3();
		ans3Rad.setTextColor(answerColor);
		ans4Rad = TriviaGame.getTriviaAnswer4();
		ans4Rad.setTextColor(answerColor);
		exitBtn = TriviaGame.getTriviaExitBtn();
		nextBtn = TriviaGame.getTriviaNextBtn();
		radioGrp = TriviaGame.getTriviaRadioGroup();
		scoreLbl = TriviaGame.getTriviaScore();
		timerLbl = TriviaGame.getTriviaTimer();

		// Stays hidden until updateTimer sees a positive start time.
		timerLbl.setVisibility(View.INVISIBLE);
		
		mathQuestion = new MathQuestion();
		questionDB = new QuestionDatabase(getContext());
		// The database must be open before getQuestion, because a NORMAL pick reads from it.
		questionDB.open();
		getQuestion();
		
		// Closes the activity, stops the timer thread, then runs the surface teardown, which joins
		// the loop and saves and closes the database.
		exitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				context.finish();
				setEndThread(true);
				surfaceDestroyed(surfaceHolder);
			}
		});
		
		nextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A RadioGroup reports -1 when no button is checked; the question stays as it is
				// and a toast asks for an answer.
				if (radioGrp.getCheckedRadioButtonId() == -1) {
					Context context = getContext();
					CharSequence text = "Please select an answer";
					int duration = Toast.LENGTH_SHORT;

					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
				}
				else {
					final String stringText = questionText.getText().toString();
					
					// process the question
					if (questionType == QuestionType.NORMAL) { 
						if(normalQuestion.checkAnswer(radioGrp.getCheckedRadioButtonId(), ans1Rad.getId(), ans2Rad.getId(), ans3Rad.getId(), ans4Rad.getId(), stringText)) numCorrect++;
					}
					else if (mathQuestion.checkAnswer(radioGrp.getCheckedRadioButtonId(), ans1Rad.getId(), ans2Rad.getId(), ans3Rad.getId(), ans4Rad.getId(), stringText)) numCorrect++;
					
					// continue triviaGame if there are more questions; end if not
					questionNum++;
					if (!isGameOver()) {
						getQuestion();
						radioGrp.clearCheck();
						radioGrp.invalidate();
					}
					else {
						gameLoop.stopGame();
						// Cleared so that update() does not show the results dialog a second time.
						displayAgain = false;
						
						gameEndTime = System.currentTimeMillis();
						showScore(null);
					}
				}
			}
		});
		
		setFocusable(true);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The join is retried until it is not interrupted, and the database is saved and closed
		// only after a join succeeds and only if a loop exists.
		if (gameLoop != null) {
			gameLoop.stopGame();
			
			boolean retry = true;
			while (retry) {
				try {
					gameLoop.join();
					retry = false;
					questionDB.saveAskedQuestions();
					questionDB.close();
				} catch (InterruptedException e) { e.printStackTrace(); }
			}
		}
	}
	
	@Override
	public void startGame(SurfaceHolder holder) {
		super.startGame(holder);
		// Every call starts a new timer thread after the base class has started the game.
		initializeTimer();
	}
	
	/**
	 * Called on each frame to render the game
	 * @param canvas	Canvas on which the game is drawn
	 */
	@Override
	public void draw(Canvas canvas) {}
	
	public void showScore(Canvas canvas) {
		// Sleeps half a second on the calling thread, which is the UI thread on the Next path,
		// before showing the dialog.
		try { Thread.sleep(500); } 	catch (InterruptedException e) { e.printStackTrace(); }
		
		// create alert dialog and show the score to the user
		final int score = calculateScore();
		MinigameResultsDialog results = MinigameResultsDialog.newInstance(this, surfaceHolder, score);
		
		// Casts the context to TriviaGame, so this view must be hosted by that activity; the
		// dialog cannot be dismissed without a choice.
		results.show(((TriviaGame) getContext()).getFragmentManager(), "dialog");
		results.setCancelable(false);
	}
	
	/**
	 * Calculates and returns the score for the minigame
	 * the score is adjusted by the seconds taken relative to a base time
	 * a penalty, growing with the number wrong, exists for each question wrong
	 */
	 private int calculateScore() {
		 int ret = 99;
		 int numWrongPenalty = 5, numWrong = TOTAL_NUM_QUESTIONS - numCorrect;
		 // Whole seconds, truncated. Example: 30 s with 7 correct gives timeDifference 10, so ret
		 // = 99 - 5 = 94; 3 wrong uses penalty 7, so 94 - 21 = 73.
		 int gameTime = (int) ((gameEndTime - gameStartTime) / 1000);
		 int baseTime = 20, timeDifference = gameTime - baseTime;
		 
		 if (timeDifference >= 0) ret -= timeDifference / 2;
		 else ret -= timeDifference / 4;
		 if (numWrong >= 3 && numWrong <= 4) numWrongPenalty = 7; // penalty based on number wrong
		 else if (numWrong >= 5 && numWrong <= 6) numWrongPenalty = 8;
		 else if (numWrong >= 7 && numWrong <= 8) numWrongPenalty = 9;
		 else if (numWrong >= 9) numWrongPenalty = 11;
		 ret -= numWrong * numWrongPenalty; // subtract penalty per question wrong
		 
		 if(ret > 99) ret = 99; // maximum score
		 if(ret < 0) ret = 0; // minimum score
		 return ret;
	 }
	
	@Override
	public void update() {
		if (isGameOver()) { // stop game loop
			// Only shows the score if the Next button has not already done so and resetVariables
			// has armed displayAgain.
			if (displayAgain) {
				gameLoop.stopGame();
				displayAgain = false;
				
				gameEndTime = System.currentTimeMillis();
				showScore(null);
			}
		}
	}
	
	@Override
	public void initRun() { syncInitRun(); }
	
	private synchronized void syncInitRun() {}
	
	@Override
	public void setAvgFPS(double fps) { this.fps = fps; }
	
	/**
	 * Determines if the game is over
	 * @return true if game is over; false otherwise
	 */
	public boolean isGameOver() { return (questionNum > TOTAL_NUM_QUESTIONS); }
	
	/**
	 * Pull a new question from the database
	 */
	private void getQuestion() {
		// A MATH pick regenerates the existing MathQuestion in place; a NORMAL pick asks the
		// database for a question, passing it the answer buttons and question text.
		questionType = Question.randomQuestion();
		if (questionType == QuestionType.MATH) {
			normalQuestion = null;
			if (mathQuestion != null) ((MathQuestion) mathQuestion).newMathQuestion();
			else mathQuestion = new MathQuestion();
		}
		else if(questionType == QuestionType.NORMAL) {
			mathQuestion = null;
			normalQuestion = questionDB.getQuestion(ans1Rad, ans2Rad, ans3Rad, ans4Rad, questionText);
		}
		
		// Rendering is posted, not done here, so updateUI runs on the handler's looper thread.
		uiHandler.post(updateQuestion);
	}
	
	/**
	 * Reset all variables and pull a new question from the database
	 */
	public void resetVariables() {
		// Restarts the round and re-arms displayAgain; asked questions are saved through the
		// database before the next one is drawn.
		questionNum = 1;
		numCorrect = 0;
		displayAgain = true;
		questionDB.saveAskedQuestions();
		
		getQuestion();
		
		// reset all labels in the UI
		headingText.setText("Quiz Question " + questionNum + " of " + TOTAL_NUM_QUESTIONS);
		scoreLbl.setText("Number right: " + numCorrect);
		radioGrp.clearCheck();
		radioGrp.invalidate();
	}

	// process onCheckedChange for triviaGame radio group
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the four answer ids to 1–4 for both question fields; any other id, such as the -1 a
        // cleared group reports, matches no case.
        switch(checkedId) {
        case R.id.triviaAns1:
        	mathQuestion.setUserAnswer(1);
        	normalQuestion.setUserAnswer(1);
            break;
        case R.id.triviaAns2:
        	mathQuestion.setUserAnswer(2);
        	normalQuestion.setUserAnswer(2);
            break;
        case R.id.triviaAns3:
        	mathQuestion.setUserAnswer(3);
        	normalQuestion.setUserAnswer(3);
            break;
        case R.id.triviaAns4:
        	mathQuestion.setUserAnswer(4);
        	normalQuestion.setUserAnswer(4);
            break;
        }
	}
	
	/**
	 * Puts the question and answers on-screen for the user
	 * @param question
	 */
	@SuppressLint("SetTextI18n")
	private static void updateUI(Question question) {
		headingText.setText("Quiz Question " + questionNum + " of " + TOTAL_NUM_QUESTIONS);
		questionText.setText(question.getQuestString());
		// Reads answers 0 to 3, so every question must carry at least four answers.
		ans1Rad.setText("" + question.answers.get(0));
		ans2Rad.setText("" + question.answers.get(1));
		ans3Rad.setText("" + question.answers.get(2));
		ans4Rad.setText("" + question.answers.get(3));
		radioGrp.clearCheck();
		
		scoreLbl.setText("Number right: " + numCorrect);
	}
	
	/**
	 * Initialize my timer runnable thread
	 */
	public void initializeTimer() {
		// Posts one tick, then sleeps a second, so the label updates about once per second; an
		// interrupt ends the thread.
		Thread timerThread = new Thread(new Runnable() {
			public void run() {
				try {
					while (!isGameOver() && !endThread) {
						timeHandler.post(updateTimer);
						Thread.sleep(1000); 
					}
				} catch (InterruptedException e) { e.printStackTrace(); }
			}
	    });
		timerThread.start();
	}
	
	public void setEndThread(boolean newValue) { endThread = newValue; }
	
	@SuppressLint("SetTextI18n")
	private static void updateTimer() {
		// Also overwrites the shared gameEndTime on every tick. Example: 12,345 ms after the start
		// the label reads "12 s".
		gameEndTime = System.currentTimeMillis();
		if(gameStartTime > 0) {
			timerLbl.setVisibility(View.VISIBLE);
			timerLbl.setText((gameEndTime - gameStartTime) / 1000 + " s");
		}
	}
}

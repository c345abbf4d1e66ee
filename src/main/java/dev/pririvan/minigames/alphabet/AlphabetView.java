/*
 * Runs the alphabet tap game, in which 26 shuffled letter tiles sit in a grid and the player must
 * tap them from A to Z. The constructor wires the grid, its adapter and the labels taken from
 * AlphabetGame. Each tap either blanks the right tile and advances currentLet, or reshuffles the
 * tiles and counts a miss. A separate thread refreshes the elapsed-time label every second. update
 * shows the score dialog once all letters are found, and resetVariables restores the state for
 * another round.
 */
package dev.pririvan.minigames.alphabet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import dev.pririvan.gotyourbac.R;
import dev.pririvan.minigames.objects.GameView;
import dev.pririvan.minigames.objects.MinigameResultsDialog;

import java.util.Arrays;
import java.util.Random;

public class AlphabetView extends GameView implements SurfaceHolder.Callback {
		
	private static final String LETTERS_INIT = "Letters found: ";
	private static final String TAG = AlphabetView.class.getSimpleName();
	private String lettersFound;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int currentLet = 0;
	private int numWrongHits = 0;
	private GridView gridView;
	private SurfaceHolder surfaceHolder;
	private boolean displayAgain;
	private ImageAdapter adpt;
	/**
	 * Static so getImageArray can hand out the current tile order; alphabetArray holds the same
	 * drawables in A-to-Z order as the answer key.
	 */
	private static Integer[] imgArray;
	private Integer[] alphabetArray;
	private TextView lettersFoundLbl;
	private static TextView timerLbl;
	private boolean endThread;	
	/**
	 * Timer ticks are posted through this Handler, so the label is not changed directly from the
	 * timer thread.
	 */
	private final static Handler timeHandler = new Handler();
	private final static Runnable updateResults = new Runnable(){
		@Override
		public void run() {
			updateTimer();
		}
	};
	
	public AlphabetView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public AlphabetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public AlphabetView(AlphabetGame context) {
		super(context);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);		
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		this.context = context;
		displayAgain = true;
		
		lettersFound = LETTERS_INIT;	
		numWrongHits = 0;
		currentLet = 0;
		// Fills imgArray with a shuffled alphabet and the ordered answer key before any tap can be
		// handled.
		resetImageArray(); // Initialize the imgArray
		
		adpt = new ImageAdapter(context);
		gridView = AlphabetGame.getGridView();
		lettersFoundLbl = AlphabetGame.getLetterLabel();
		timerLbl = AlphabetGame.getTimerLabel();
		timerLbl.setShadowLayer(4, 2, 2, Color.GRAY);
		gridView.setAdapter(adpt); 
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v, int position, long id){
				// After Z there is no next letter, so taps until the score dialog shows do nothing.
				if (isGameOver()) return;
				// A tap counts only if the tile holds the next letter in alphabetical order, taken
				// from alphabetArray.
				if (imgArray[position] == alphabetArray[currentLet]){ // Picks the correct letter	
					if (!isGameOver())
						lettersFoundLbl.setText(foundString(currentLet)); // perform when wrong letter is not clicked
					imgArray[position] = makeBlank(imgArray[position]);
					currentLet++;			
				}
				else {		
					// A wrong tap reshuffles every tile, blanks included, so the player must
					// search the grid again.
					randomizeArray(imgArray);
					numWrongHits++;
				}
				// Redraws the grid from the changed array after either outcome.
				adpt.notifyDataSetChanged();
				gridView.invalidateViews();
			}
		}); 
		setFocusable(true);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		 boolean retry = true;
		 // Stops the loop, then joins it and retries after an interrupt, so the caller blocks
		 // until the loop thread has ended.
		 if ( gameLoop != null ) {
			 gameLoop.stopGame();
			 while(retry){
				 try{
					 gameLoop.join();
					 retry = false;
				 }catch (InterruptedException e){
					 e.printStackTrace();
				 }
			 }
		 }
	}

	public void startGame(SurfaceHolder holder){
		super.startGame(holder);
		initializeTimer();
	}
	
	@Override
	public void draw(Canvas canvas){
		
	}
	
	public void showScore(Canvas canvas){
		try {
			// Waits half a second on the calling thread before showing the dialog; the canvas
			// argument is not used, and update passes null.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		int score = calculateScore(); 
		MinigameResultsDialog dialog = MinigameResultsDialog.newInstance(this, surfaceHolder, score);
		dialog.show(((AlphabetGame) this.getContext()).getFragmentManager(), "dialog");
		dialog.setCancelable(false); 
	}
	
	private int calculateScore(){
		// Starts at 99 and loses 3.5 points per miss and per whole second beyond 15, clamped to
		// 0..99. For example, 25 s with 2 misses gives 99 - (2 + 10) * 3.5 = 57. Finishing in 10 s
		// with no misses gives 116.5, which is cut to 99.
		int ret  = 99;
		int baseTime = 15;
		int gameTime = (int) ((gameEndTime - gameStartTime)/1000);
		int timeDifference = gameTime - baseTime;
		ret = (int) (ret - (numWrongHits + timeDifference) * 3.5);
		if (ret > 99){
			ret = 99;
		}
		if (ret < 0){
			ret = 0;
		}
		return ret;
	}
	
	/**
	 * Appends the letter for the index to the running field and returns it. Index 0 gives 'A'
	 * (65), so after two finds the label reads "Letters found: A B ". Indexes outside 0..25 return
	 * "Error" and leave the field unchanged.
	 */
	private String foundString(int currentLet){
		final int AInASCII = 65;
		String lettersFound;
		if (currentLet >= 0 && currentLet <= 25 ){ // If within range of letters				
			char letter = (char) (currentLet + AInASCII);
			this.lettersFound += letter + " ";			
			lettersFound = this.lettersFound;
		}
		else{
			lettersFound = "Error";
		}
		return lettersFound;
	}
	
	@Override
	public void update(){
		// displayAgain makes this fire once per round: the loop is stopped, the end time recorded
		// and the score shown, even if update is called again.
		if (isGameOver() && displayAgain){
			gameLoop.stopGame();
			gameEndTime = System.currentTimeMillis();
			displayAgain = false;			
			showScore(null);
		}
	}
	
	private Integer makeBlank(Integer image){
		// The argument is ignored; the thresholds split [0,1) into six near-equal bands, one for
		// each blank tile drawable.
		double blank = Math.random();
		Integer ret;
		if (blank < 0.17)
			ret = R.drawable.alpha_blank1;
		else if (blank < 0.33)
			ret = R.drawable.alpha_blank2;
		else if (blank < 0.5)
			ret = R.drawable.alpha_blank3;
		else if (blank < 0.67)
			ret = R.drawable.alpha_blank4;
		else if (blank < 0.83)
			ret = R.drawable.alpha_blank5;
		else
			ret = R.drawable.alpha_blank6;		
		return ret;
	}
	
	/**
	 * Swaps each position with a randomly chosen one, in place; an empty array is left as it is.
	 */
	public static void randomizeArray(Integer[] array){
		Random rgen = new Random();  // Random number generator			
		for (int i = 0; i < array.length; i++){
			int randomPosition = rgen.nextInt(array.length);
			Integer temp = array[i];
			array[i] = array[randomPosition];
			array[randomPosition] = temp;
		}
	}
	
	public void initRun(){
		syncInitRun();
	}
	
	private synchronized void syncInitRun(){
	
	}
	
	public void setAvgFPS(double fps){
		this.fps = fps;
	}
	
	/**
	 * currentLet counts the letters found, so it passes 25 only after Z, the 26th.
	 */
	public boolean isGameOver(){ // Returns true if game is over
		return (currentLet > 25);
	}
	
	public static Integer[] getImageArray(){
		return imgArray;
	}
	
	private void resetImageArray(){
		imgArray = new Integer[] { R.drawable.alpha_a, R.drawable.alpha_b, R.drawable.alpha_c,
				R.drawable.alpha_d, R.drawable.alpha_e, R.drawable.alpha_f,
				R.drawable.alpha_g, R.drawable.alpha_h, R.drawable.alpha_i,	
				R.drawable.alpha_j, R.drawable.alpha_k, R.drawable.alpha_l,
				R.drawable.alpha_m, R.drawable.alpha_n, R.drawable.alpha_o,
				R.drawable.alpha_p, R.drawable.alpha_q, R.drawable.alpha_r,
				R.drawable.alpha_s, R.drawable.alpha_t, R.drawable.alpha_u,
				R.drawable.alpha_v, R.drawable.alpha_w, R.drawable.alpha_x,
				R.drawable.alpha_y, R.drawable.alpha_z };
		alphabetArray = Arrays.copyOf(imgArray, imgArray.length); // Make a copy of the array in alphabetical order
		randomizeArray(imgArray);
	}
	
	public void resetVariables(){ // Resets all game variables: numWrongHits, currentLet, lettersFound, imageArray
		currentLet = 0;
		numWrongHits = 0;
		lettersFound = LETTERS_INIT;
		resetImageArray();
		adpt.notifyDataSetChanged();
		gridView.invalidateViews();
		lettersFoundLbl.setText(lettersFound);
		// Re-arms the one-time score dialog for the next round.
		displayAgain = true;
	}
	
	public void initializeTimer(){	
		// Posts a timer refresh once per second until all letters are found or setEndThread(true)
		// is called; the first refresh is posted at once.
		final Thread timerThread = new Thread(new Runnable(){
			public void run(){
				try{
					while(!isGameOver() && !endThread) {
						timeHandler.post(updateResults);
						Thread.sleep(1000);
					}
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
		});
		timerThread.start();
	}
	
	public void setEndThread( boolean newValue){
		endThread = newValue;
	}
	
	private static void updateTimer(){
		// Shows nothing until gameStartTime is positive; afterwards the label shows whole elapsed
		// seconds, e.g. 12345 ms as "12 s".
		if(gameStartTime > 0){
			timerLbl.setText(((System.currentTimeMillis() - gameStartTime) / 1000) + " s");
		}
	}
}

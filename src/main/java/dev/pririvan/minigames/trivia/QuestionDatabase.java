package dev.pririvan.minigames.trivia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Class to interact and obtain information from a sqlite database for trivia questions
 */
public class QuestionDatabase
{
    /**
     * {@code private final Context ourContext}
     * <p>A Context object that is used to open the database and reach the app's files directory.</>
     */
    private final Context ourContext;

    /**
     * {@code private DBHelper ourHelper}
     * <p>A DBHelper object that contains information for the sqlite database.</>
     */
    private DBHelper ourHelper;

    /**
     * {@code private SQLiteDatabase ourDatabase}
     * <p>A SQLiteDatabase object that references the actual sqlite database for the questions.</>
     */
    private SQLiteDatabase ourDatabase;

    /**
     * {@code private NormalQuestion normalQuestion}
     * <p>A NormalQuestion object that is passed from this class to the trivia game via the getQuestion
     * method.</>
     */
    private NormalQuestion normalQuestion;

    /**
     * {@code private Random randomGen}
     * <p>Random object used to generate a random focus row for the database.</>
     */
    private Random randomGen = new Random();

    /**
     * {@code private ArrayList<Integer> chosen}
     * <p>The ArrayList object that keeps track of an integer in _id field relative to the row of this
     *  that was randomly chosen. These values are saved to a file, so that when all rows of the sqlite
     *  database have been used, the user will not receive questions duplicating the same questions.</>
     */
    private ArrayList<Integer> chosen = new ArrayList<Integer>();

    /**
     * {@code int spot}
     * <p>Random integer value that determines the row of the database that is used when creating
     * newQuestion for the user to answer.</>
     */
    private int spot;

    /**
     * {@code private ArrayList<Integer> possibleLocations}
     * <p>Keeps track of the possible locations in buttons, so that a button will not be filled twice in a question
     * when adding possible answers.</>
     */
    private ArrayList<Integer> possibleLocations = new ArrayList<>(4);

    /**
     * {@code private ArrayList<Integer> possibleAnswers}
     * <p>Keeps track of possible answers that have already been assigned, so that duplicates do not occur.</>
     */
    private ArrayList<Integer> possibleAnswers = new ArrayList<>(4);

    /**
     * {@code public static final String KEY_ROWID}
     * <p>The _id field of the sqlite database.</>
     */
    public static final String KEY_ROWID = "_id";

    /**
     * {@code public static final String KEY_QUESTION}
     * <p>The question field of the sqlite database for the title of the trivia question.</>
     */
    public static final String KEY_QUESTION = "question";

    /**
     * {@code public static final String KEY_ANSWER}
     * <p>The answer field of the sqlite database for the correct trivia question response.</>
     */
    public static final String KEY_ANSWER = "answer";

    /**
     * {@code public static final String KEY_WRONG_ANSWER1}
     * <p>The wrong1 field of the sqlite database for a wrong trivia question response.</>
     */
    public static final String KEY_WRONG_ANSWER1 = "wrong1";

    /**
     * {@code public static final String KEY_WRONG_ANSWER2}
     * <p>The wrong2 field of the sqlite database for another wrong trivia question response.</>
     */
    public static final String KEY_WRONG_ANSWER2 = "wrong2";

    /**
     * {@code public static final String KEY_WRONG_ANSWER3}
     * <p>The wrong3 field of the sqlite database for another wrong trivia question response.</>
     */
    public static final String KEY_WRONG_ANSWER3 = "wrong3";

    /**
     * {@code public static final String DATABASE_NAME}
     * <p>The name that will be used as reference to the sqlite database.</>
     */
    public static final String DATABASE_NAME = "questionDB";

    /**
     * {@code public static final String DATABASE_TABLE}
     * <p>The name that will be used as reference to the table within the sqlite database that has the
     *  fields containing trivia information.</>
     */
    public static final String DATABASE_TABLE = "questionTable";

    /**
     * {@code private static final int DATABASE_VERSION}
     * <p>The version of the database to be kept as reference when upgrading.</>
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * {@code public static final String ASKED_QUESTIONS_FILE}
     * <p>The name of the text file responsible for containing values in the _id field that correlate with
     *  rows that have already been used when generating random questions.</>
     */
    public static final String ASKED_QUESTIONS_FILE = "askedQuestions.txt";

    /**
     * {@code public QuestionDatabase(Context c)}
     * <p>Creates a new instance of this class, passing in context as the parameter.</>
     *
     * @param c - The context for this class. context of type Context.
     */
    public QuestionDatabase(Context c)
    {
        ourContext = c;
    }

    /**
     * {@code public QuestionDatabase open() throws SQLException}
     * <p>This method opens the sqlite database.</>
     *
     * @return Returns a QuestionDatabase object pointing to the sqlite database that was opened.
     * @throws SQLException This is a possible Exception that can occur while a SQLQuery is
     *                      invoked.
     */
    public QuestionDatabase open() throws SQLException
    {
        // Creating the helper and calling getWritableDatabase runs DBHelper.onCreate when the
        // database file does not exist yet, so the table is present before any query.
        ourHelper = new DBHelper(ourContext);
        ourDatabase = ourHelper.getWritableDatabase();
        // An empty table is filled with the app's own questions, one "question|answer|wrong1|wrong2|wrong3" a line.
        if (getNumTriviaQuestions() == 0)
        {
            try
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(ourContext.getAssets().open("trivia_questions.txt")));
                for (String line; (line = reader.readLine()) != null; )
                {
                    String[] f = line.split("\\|");
                    createEntry(f[0], f[1], f[2], f[3], f[4]);
                }
                reader.close();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
        // This replaces the empty starting list with the ids saved by an earlier session, so rows
        // already asked stay excluded across restarts.
        chosen = getAskedQuestions();
        return this;
    }

    /**
     * {@code public void close()}
     * <p>This method closes the SQLiteOpenHelper, which opens and closes references to the sqlite
     * database.</>
     */
    public void close()
    {
        // This closes the database the helper opened, so open() must run again before any further
        // query.
        ourHelper.close();
    }

    /**
     * {@code public void createEntry(String question, String answer, String wrong1, String wrong2, String wrong3)}
     * <p>Used to insert rows of information into the database using the five parameters of fields found
     * within the sqlite database.</>
     *
     * @param question - The title of the trivia question. question of type String.
     * @param answer   - The correct trivia answer response. answer of type String.
     * @param wrong1   - A wrong trivia answer response. wrong1 of type String.
     * @param wrong2   - Another wrong trivia answer response. wrong2 of type String.
     * @param wrong3   - Another wrong trivia answer response. wrong3 of type String.
     */
    public void createEntry(String question, String answer, String wrong1, String
                            wrong2, String wrong3)
    {
        // _id is left out because AUTOINCREMENT assigns it. Those ids are never reused, so
        // deleting a row leaves a gap in the sequence.
        ContentValues cv = new ContentValues();
        cv.put(KEY_QUESTION, question);
        cv.put(KEY_ANSWER, answer);
        cv.put(KEY_WRONG_ANSWER1, wrong1);
        cv.put(KEY_WRONG_ANSWER2, wrong2);
        cv.put(KEY_WRONG_ANSWER3, wrong3);
        ourDatabase.insert(DATABASE_TABLE, null, cv);
    }

    /**
     * {@code public int getNumTriviaQuestions()}
     * <p>Returns the number of rows found within the table of the sqlite database.</>
     *
     * @return Returns the number of rows found within the table of the sqlite database. This value is
     * represented as an int.
     */
    public int getNumTriviaQuestions()
    {
        // COUNT(*) always yields exactly one row, so moveToFirst succeeds even on an empty table
        // and the count is 0.
        String sql = "SELECT COUNT(*) FROM " + DATABASE_TABLE;
        Cursor cursor = ourDatabase.rawQuery(sql, null);
        cursor.moveToFirst();
        int rCount = cursor.getInt(0);
        cursor.close();
        return rCount;
    }

    /**
     * {@code public NormalQuestion getQuestion(RadioButton rb1, RadioButton rb2, RadioButton rb3, RadioButton rb4, TextView textV)}
     * <p>Collects a random row from the sqlite database and parses it into the NormalQuestion class,
     * which is returned. This data is then used to populate the text fields of the
     * trivia game and use the information as a question to which the user must respond.</>
     *
     * @param rb1   - A radioButton object referenced by the first button in the trivia game. rb1 of type RadioButton.
     * @param rb2   - A radioButton object referenced by the second button in the trivia game. rb2 of type RadioButton.
     * @param rb3   - A radioButton object referenced by the third button in the trivia game. rb3 of type RadioButton.
     * @param rb4   - A radioButton object referenced by the fourth button in the trivia game. rb4 of type RadioButton.
     * @param textV - The title of the trivia question. textV of type TextView.
     * @return Returns a new instance of a NormalQuestion. The value returned is of type NormalQuestion.
     */
    public NormalQuestion getQuestion(RadioButton rb1, RadioButton rb2, RadioButton rb3, RadioButton rb4, TextView textV)
    {
        // Get 4 answers with correct in position 1
        ArrayList<String> answers = new ArrayList<>();

        // The button that is the temporary wrong answer
        int radioBtnLoc;

        // The user's answer is kept track of by a location in the radio group (0..3)
        int answerLocation = 0,

                // Keeps track of the randomly chosen integer index for the array of possible answers
                ansNumber,

                // Keeps track of the number of rows found within the table of the sqlite database
                numRows = getNumTriviaQuestions();


        // Generate a random number that represents an index from _id, but only if it hasn't already been
        // asked before
        do
        {
            // nextInt(numRows) gives 0 to numRows - 1, and the 0 case becomes numRows, so spot
            // covers 1 to numRows evenly; with 5 rows, draws 0 to 4 map to 5, 1, 2, 3, 4. This
            // relies on _id values running from 1 to numRows without gaps, and numRows must be at
            // least 1 or nextInt throws.
            spot = randomGen.nextInt(numRows);

            // Random number is not correlated to proper numbers in column id
            if (spot == 0)
            {
                spot = numRows;
            }
        }
        while (chosen.contains(spot));

        // If a valid spot was found, then record it so that it won't happen again in the future
        chosen.add(spot);

        // Once every question has been asked, start over
        if (chosen.size() == numRows)
        {
            // Emptying the list once it holds every id keeps the retry loop above from spinning
            // forever, and the id just taken may come up again on the next call. With 3 rows, the
            // third distinct pick clears the list.
            chosen.clear();
        }

        // spot is an int, so only digits are concatenated into the SQL.
        String sql = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_ROWID + " = " + spot;
        Cursor cursor = ourDatabase.rawQuery(sql, null);
        // A row with this _id must exist; with an empty cursor the getString calls below throw.
        cursor.moveToPosition(0);

        // Obtain strings as columns of data
        String questionText = cursor.getString(cursor.getColumnIndex(KEY_QUESTION));
        // Column order fixes the meaning of indexes in answers: 0 is the correct answer and 1 to 3
        // are the wrong ones, which the shuffle below relies on.
        String answer1Text = cursor.getString(cursor.getColumnIndex(KEY_ANSWER));
        String answer2Text = cursor.getString(cursor.getColumnIndex(KEY_WRONG_ANSWER1));
        String answer3Text = cursor.getString(cursor.getColumnIndex(KEY_WRONG_ANSWER2));
        String answer4Text = cursor.getString(cursor.getColumnIndex(KEY_WRONG_ANSWER3));
        cursor.close();

        // Add these to an arrayList
        answers.add(answer1Text);
        answers.add(answer2Text);
        answers.add(answer3Text);
        answers.add(answer4Text);

        // A place to store possible answers for this particular question
        ArrayList<String> tempAnswers = new ArrayList<>();
        // Four blank entries let set(radioBtnLoc, ...) fill any slot in any order.
        tempAnswers.add("");
        tempAnswers.add("");
        tempAnswers.add("");
        tempAnswers.add("");

        // Put the question into view
        textV.setText(questionText);

        // A do while statement that places the answers at random locations
        do
        {
            // Get a random number 0, 1, 2, or 3 to correlate with the radio buttons
            radioBtnLoc = randomGen.nextInt(4);

            // If the btn does not have an answer
            if (!possibleLocations.contains(radioBtnLoc))
            {
                // Pick an answer randomly on [0,3]
                ansNumber = randomGen.nextInt(4);

                // If this number has already been used for an answer, then restart the loop
                if (possibleAnswers.contains(ansNumber))
                {
                    // continue in a do-while jumps to the while test, and since fewer than four
                    // slots are filled it loops again with a fresh slot.
                    continue;
                }
                // Otherwise, this should be a unique answer for a possible location
                else
                {
                    // Set the right answer if the choice is 0
                    if (ansNumber == 0)
                    {
                        // Index 0 is the correct answer, so its slot becomes the answer location.
                        answerLocation = radioBtnLoc;
                    }

                    // Set an answer to a location in the radioButton group
                    tempAnswers.set(radioBtnLoc, answers.get(ansNumber));
                    // Add the used location radioButton number and the answer count to the arrayLists
                    possibleLocations.add(radioBtnLoc);
                    // Each pass fills at most one slot, and both checks keep slots and answers one
                    // to one, so after four fills every answer sits in exactly one slot.
                    possibleAnswers.add(ansNumber);
                }
            }
        }
        while (possibleLocations.size() < 4);

        // Clear these ArrayLists so that there won't be leftovers the next time a question is made
        possibleLocations.clear();
        // These lists are fields, not locals; leftover entries would make the next call's loop see
        // all four slots taken and exit with blank answers.
        possibleAnswers.clear();

        // Note: the answer location is now where it was in the radio group, 0, 1, 2, or 3
        normalQuestion = new NormalQuestion(questionText, tempAnswers.get(0), tempAnswers.get(1), tempAnswers.get(2), tempAnswers.get(3), answerLocation);

        // The returned question lists answers in radio button order, and its answerLocation points
        // at the correct text.
        return normalQuestion;
    }

    /**
     * {@code public void saveAskedQuestions()}
     * <p>This method takes the ArrayList object {@code private ArrayList<Integer> chosen} and pushes it
     *  to a text file, so that it can be recalled and used at a later time in the game.</>
     */
    public void saveAskedQuestions()
    {
        try
        {
            // chosen is written with Java object serialization despite the .txt name, replacing
            // the previous file; getAskedQuestions reads it back with ObjectInputStream.
            File recordFile = new File(ourContext.getFilesDir(), ASKED_QUESTIONS_FILE);
            FileOutputStream fos = new FileOutputStream(recordFile);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(chosen);
            // Closing the ObjectOutputStream also closes fos.
            out.close();
        }
        catch (IOException ex)
        {
            // Errors are only printed, and the in-memory list is unaffected.
            ex.printStackTrace();
        }
    }

    /**
     * {@code public ArrayList<Integer> getAskedQuestions()}
     * <p>This method returns the values saved in the text file of previously asked questions. If the
     *  file does not exist yet, it is created and an empty list is returned.</>
     *
     * @return Returns an ArrayList containing values that relate to previously asked questions. The value
     *  returned is of type ArrayList<Integer>.
     */
    public ArrayList<Integer> getAskedQuestions()
    {
        ArrayList<Integer> list = new ArrayList<Integer>();
        try
        {
            File file = new File(ourContext.getFilesDir(), ASKED_QUESTIONS_FILE);
            if (!file.exists())
            {
                // The new file is empty. A later call takes the ObjectInputStream branch, whose
                // constructor fails on the missing stream header, and the IOException catch
                // returns an empty list.
                file.createNewFile();
                return list;
            }
            else
            {
                FileInputStream fis = new FileInputStream(file);
                try
                {
                    ObjectInputStream in = new ObjectInputStream(fis);
                    // This cast is unchecked; the file is expected to hold what saveAskedQuestions
                    // wrote, an ArrayList of Integer ids.
                    list = (ArrayList<Integer>) in.readObject();
                    in.close();
                    return list;
                }
                finally
                {
                    // The file is closed even when the ObjectInputStream constructor fails.
                    fis.close();
                }
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        catch (ClassNotFoundException ex)
        {
            ex.printStackTrace();
        }
        // Any read or class failure ends here with an empty list, so every row becomes eligible
        // again.
        return list;
    }

    /**
     * {@code private static class DBHelper extends SQLiteOpenHelper}
     * <p>A private static class that allows this class to create, open and upgrade the sqlite
     *  database.</>
     */
    private static class DBHelper extends SQLiteOpenHelper
    {
        public DBHelper(Context c)
        {
            // Raising DATABASE_VERSION above 1 makes SQLiteOpenHelper call onUpgrade on existing
            // installs. The null factory selects the default cursor.
            super(c, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * {@code public void onCreate(SQLiteDatabase db)}
         * <p>Overrides the SQLiteOpenHelper onCreate method that is allowed to actually create the
         * table of the sqlite database. The table will be saved as the value of
         * {@code DATABASE_TABLE}, and will have appropriate field names corresponding to those of static
         * final values such as {@code KEY_QUESTION}.</>
         *
         * @param db - A reference to the actual sqlite database being opened and closed.
         *             db of type SQLiteDatabase.
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // This runs when the database file is first created, and IF NOT EXISTS keeps the call
            // from onUpgrade harmless.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " (" + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_QUESTION + " TEXT NOT NULL, " + KEY_ANSWER + " TEXT NOT NULL, " + KEY_WRONG_ANSWER1 + " TEXT NOT NULL, " + KEY_WRONG_ANSWER2 + " TEXT NOT NULL, " + KEY_WRONG_ANSWER3 + " TEXT NOT NULL);");
        }

        /**
         * {@code public void onUpgrade(SQLiteDatabase db, int oldDB, int newDB)}
         * <p>Overrides onUpgrade method of super class, SQLiteOpenHelper.</>
         *
         * @param db    - A reference to the actual sqlite database being opened and closed.
         * @param oldDB - The older version of the sqlite database reference by an integer.
         * @param newDB - The newer version of the sqlite database reference by an integer.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldDB, int newDB)
        {
            // Dropping the table discards every stored question, and ids saved in
            // askedQuestions.txt then refer to whatever rows are inserted afterwards.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    } // End of DBHelper class
} // End of QuestionDatabase

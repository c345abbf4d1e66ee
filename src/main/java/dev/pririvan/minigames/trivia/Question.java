package dev.pririvan.minigames.trivia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * This is a class for inheritance from NormalQuestion and MathQuestion. All question types must
 * have certain things like answers, a string query, etc.
 */
public class Question
{
    // Enumeration for two different types of questions
    protected enum QuestionType
    {
        MATH, NORMAL;
    }
    // Enumeration for the kinds of math questions
    protected enum MathQuestionType
    {
        ADDITION, SUBTRACTION, MULTIPLICATION, DIVISION;
    }

    // Constants, and enum values converted into lists for easier use
    private static final List<QuestionType> QUESTION_VALUES =
            Collections.unmodifiableList(Arrays.asList(QuestionType.values()));
    /**
     * Sizes are computed once from the enum lists, 2 question types and 4 math kinds, and serve as
     * the nextInt bounds.
     */
    private static final int QUESTIONS_SIZE = QUESTION_VALUES.size();
    private static final List<MathQuestionType> MATH_VALUES =
            Collections.unmodifiableList(Arrays.asList(MathQuestionType.values()));
    private static final int MATH_SIZE = MATH_VALUES.size();


    // Instance Variables
    protected int answerLocation;   // This is just an int 0-3 to represent array locations
    protected String inquery;
    protected QuestionType questionType;
    protected MathQuestionType mathQType;
    /**
     * This holds Integer values for math questions and Strings for normal ones, hence the Object
     * element type.
     */
    protected final ArrayList<Object> answers = new ArrayList<>(4);
    protected int actualAnswer;
    protected int userAnswer;

    // A way to compute new random numbers for math questions
    protected static final Random RANDOM = new Random();

    /**
     * Constructor for Question objects which are either of type MathQuestion or NormalQuestion
     */
    public Question()
    {
        // Subclasses call set(0..3) on answers, which needs these four entries to exist first.
        resetVariables();
    }

    /**
     * Provide a randomQuestion object for randomly computed questions
     *
     */
    public static Question.QuestionType randomQuestion()
    {
        return QUESTION_VALUES.get(RANDOM.nextInt(QUESTIONS_SIZE));
    }

    /**
     * Provide a randomMathQuestion object for randomly computed questions
     *
     */
    public static MathQuestionType randomMathQuestion()
    {
        return MATH_VALUES.get(RANDOM.nextInt(MATH_SIZE));
    }

    /**
     * Gets the question in the form of a string
     *
     */
    public String getQuestString()
    {
        return inquery;
    }


    /**
     * Method to reset any variables that need to be reset at the call of a new question
     */
    private void resetVariables()
    {
        answers.clear();
        for (int i = 0; i < 4; ++i)
        {
            // Each placeholder is a fresh Object, equal to no Integer, so the contains() checks in
            // MathQuestion never match a blank slot.
            answers.add(new Object());
        }
        // -1 marks a value as unset; a valid answerLocation is 0 to 3.
        userAnswer = -1;
        actualAnswer = -1;
        answerLocation = -1;
    }

    /**
     * Accepts the user's answer
     *
     */
    public void setUserAnswer(int i)
    {
        userAnswer = i;
    }

    /**
     * Determines if the user's answer matches the location of the real answer
     *
     */
    public boolean checkAnswer(int checkedId, int ans1Id, int ans2Id, int ans3Id, int ans4Id, String questionText)
    {
        // checkedId is matched against the four buttons' ids for slots 0 to 3. With answerLocation
        // 2, only checkedId == ans3Id returns true, and a match on any other slot returns false.
        if (checkedId == ans1Id && answerLocation == 0)      // If it matches the first button (0) in array
        {
            return true;
        }
        else if (checkedId == ans2Id && answerLocation == 1) // If it matches the second button (1) in array
        {
            return true;
        }
        else if (checkedId == ans3Id && answerLocation == 2) // If it matches the third button (2) in array
        {
            return true;
        }
        else if (checkedId == ans4Id && answerLocation == 3) // If it matches the fourth button (3) in array
        {
            return true;
        }
        else                                    // No match
        {
            return false;
        }
    }
} // End of Question

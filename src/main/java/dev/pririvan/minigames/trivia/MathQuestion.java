package dev.pririvan.minigames.trivia;

/**
 * This is a clss for math questions, which are generated each time with new values to solve.
 * All actual answers are computed and generated.
 */
public class MathQuestion extends Question
{
    // Instance Variables
    private int x, y;
    private int tempAnswer; // Used when making random wrong answers

    /**
     * Constructor for MathQuestion objects
     */
    public MathQuestion()
    {
        // super() fills answers with four placeholders, so the set calls below always have indices
        // 0 to 3 to write into.
        super();
        questionType = QuestionType.MATH;
        newMathQuestion();
    }

    // Generate a math question
    public void newMathQuestion()
    {
        // Each of the four kinds is equally likely, and exactly one branch below runs for it.
        mathQType = randomMathQuestion();

        if (mathQType == MathQuestionType.ADDITION)     // Addition problem
        {
            makeAdditionQuestion();
        }

        else if (mathQType == MathQuestionType.SUBTRACTION) // Subtraction problem
        {
            makeSubtractionQuestion();
        }

        else if (mathQType == MathQuestionType.MULTIPLICATION)  // Multiplication problem
        {
            makeMultiplicationQuestion();
        }

        else if (mathQType == MathQuestionType.DIVISION)     // Division problem
        {
            makeDivisionQuestion();
        }
    }

    /**
     * Creates an addition problem
     */
    private void makeAdditionQuestion()
    {
        // Create addition question
        x = RANDOM.nextInt(50) + 1;
        // x and y are each 1 to 50, so the sum is 2 to 100.
        y = RANDOM.nextInt(50) + 1;
        actualAnswer = (x + y);
        inquery = x + " + " + y + " = ?";

        // Set random location for answer in array
        answerLocation = RANDOM.nextInt(4);
        answers.set(answerLocation, actualAnswer);

        // Random nums for possible answers
        for (int j = 0; j < 4; j++)
        {
            // Each wrong slot draws from actual - 3 to actual + 2; for 10 + 5 that is 12 to 17.
            // contains() rejects the actual answer and earlier picks, which leaves five values for
            // three slots, so the retry loop ends.
            if (j != answerLocation)     // If it does not equal the earlier spot, then create randomly
            {
                // If tempAnswer is already an answer, then try again
                do
                {
                    // Wrong answers stay within 3 of the actual answer
                    tempAnswer = x - 3 + RANDOM.nextInt(6) + y;
                }
                while (answers.contains(tempAnswer));

                answers.set(j, tempAnswer);
            }
        }
    }

    /**
     * Creates a subtraction problem
     */
    private void makeSubtractionQuestion()
    {
        // Create subtraction question
        x = RANDOM.nextInt(50) + 1;
        y = RANDOM.nextInt(50) + 1;
        // This may be zero or negative, from -49 to 49, because y can exceed x.
        actualAnswer = (x - y);
        inquery = x + " - " + y + " = ?";

        // Set random location for answer in array
        answerLocation = RANDOM.nextInt(4);
        answers.set(answerLocation, actualAnswer);

        // Random nums for possible answers
        for (int j = 0; j < 4; j++)
        {
            if (j != answerLocation)     // If it does not equal the earlier spot, then create randomly
            {
                // If tempAnswer is already an answer, then try again
                do
                {
                    // This has the same spread as addition, actual - 3 to actual + 2; 20 - 8 gives
                    // 9 to 14.
                    tempAnswer = x - 3 + RANDOM.nextInt(6) - y;
                }
                while (answers.contains(tempAnswer));

                answers.set(j, tempAnswer);
            }
        }
    }

    /**
     * Creates a multiplication problem
     */
    private void makeMultiplicationQuestion()
    {
        // Create multiplication question
        x = RANDOM.nextInt(15) + 1;
        // Factors stay at 1 to 15, so products are 1 to 225.
        y = RANDOM.nextInt(15) + 1;
        actualAnswer = (x * y);
        inquery = x + " * " + y + " = ?";

        // Set random location for answer in array
        answerLocation = RANDOM.nextInt(4);
        answers.set(answerLocation, actualAnswer);

        // Random nums for possible answers
        for (int j = 0; j < 4; j++)
        {
            if (j != answerLocation)     // If it does not equal the earlier spot, then create randomly
            {
                // If tempAnswer is already an answer, then try again
                do
                {
                    // Multiplication binds first, so candidates are x - 3 + k * y for k 0 to 5;
                    // for 4 * 7 they are 1, 8, 15, 22, 29, 36. Since y is at least 1 the six
                    // differ, so three unused ones always exist.
                    tempAnswer = x - 3 + RANDOM.nextInt(6) * y;
                }
                while (answers.contains(tempAnswer));

                answers.set(j, tempAnswer);
            }
        }
    }

    /**
     * Creates a division problem
     */
    private void makeDivisionQuestion()
    {
        // Create division question
        y = RANDOM.nextInt(10) + 1;
        // x is y times a quotient of 0 to 19, so the division is exact; x may be 0, giving an
        // answer of 0.
        x = y * (int)(Math.random() * 20);
        actualAnswer = (x / y);
        inquery = x + " / " + y + " = ?";

        // Set random location for answer in array
        answerLocation = RANDOM.nextInt(4);
        answers.set(answerLocation, actualAnswer);

        // Random nums for possible answers
        for (int j = 0; j < 4; j++)
        {
            if (j != answerLocation)     // If it does not equal the earlier spot, then create randomly
            {
                // If tempAnswer is already an answer, then try again
                do
                {
                    // Integer division of x + k * y by y equals the answer plus k, for k 0 to 4;
                    // for 18 / 6 the wrong answers come from 4 to 7.
                    tempAnswer = (x + RANDOM.nextInt(5) * y) / y;
                }
                while (answers.contains(tempAnswer));

                answers.set(j, tempAnswer);
            }
        }
    }

    /***********************************
     Access Methods
     ***********************************/
    public int getX()
    {
        return x;
    }
    public int getY()
    {
        return y;
    }
    public MathQuestionType getType()
    {
        return mathQType;
    }

} // End of MathQuestion

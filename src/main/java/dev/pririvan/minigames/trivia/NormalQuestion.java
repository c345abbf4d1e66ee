package dev.pririvan.minigames.trivia;

/**
 * This class creates questions that are taken from database and are not computed by the device. A question
 * will be either of this type, or it will be a MathQuestion.
 */
public class NormalQuestion extends Question
{
    /**
     * Constructor for NormalQuestion objects
     */
    public NormalQuestion(String questionText, String answer1Text, String answer2Text, String answer3Text, String answer4Text, int answerLoc)
    {
        // super() leaves four placeholder entries, and the set calls below replace them in button
        // order.
        super();
        questionType = QuestionType.NORMAL;
        inquery = questionText;
        // answerLoc is the index, 0 to 3, of the correct text among the four answers.
        answerLocation = answerLoc;
        answers.set(0, answer1Text);
        answers.set(1, answer2Text);
        answers.set(2, answer3Text);
        answers.set(3, answer4Text);
    }

    /**
     * Method to input all variables for a new question
     */
    public void newQuestion(String questionText, String answer1Text, String answer2Text, String answer3Text, String answer4Text, int answerLoc)
    {
        questionType = QuestionType.NORMAL;
        inquery = questionText;
        answerLocation = answerLoc;
        answers.set(0, answer1Text);
        answers.set(1, answer2Text);
        answers.set(2, answer3Text);
        answers.set(3, answer4Text);
    }

} // End of NormalQuestion

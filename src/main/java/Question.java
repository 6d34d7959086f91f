/**
 * A quiz question.
 */
public final class Question {


  /** The question string. */
  public String questionText;
  /** The answer strings. */
  public String[] answerTexts = new String[4];

  /** The correct answer index (0..3). */
  public int answerIndex;

  /** The index used by the fifty-fifty joker. */
  public int fiftyFiftyIndex;

  /** The id of the question's question pack. */
  public int questionPackId;


  /**
   * Instantiates a new text based question.
   *
   * @param questionString the question string
   * @param answer0 the answer0
   * @param answer1 the answer1
   * @param answer2 the answer2
   * @param answer3 the answer3
   * @param correctAnswerIndex the correct answer index
   * @param fiftyFiftyIndex the index used by the 50/50 joker
   * @param level the level
   * @param questionPackId the question pack identifier
   */
  public Question(final String questionString, final String answer0, final String answer1,
    final String answer2, final String answer3, final int correctAnswerIndex,
    final int fiftyFiftyIndex, final int level, final String questionPackId) {

    // Log the incoming Question data
    System.out.println("<-- Question: -->");
    System.out.println("questionString: " + questionString);
    System.out.println("answer0: " + answer0);
    System.out.println("answer1: " + answer1);
    System.out.println("answer2: " + answer2);
    System.out.println("answer3: " + answer3);
    System.out.println("answerIndex: " + correctAnswerIndex);
    System.out.println("fiftyFiftyIndex: " + fiftyFiftyIndex);
    System.out.println("level: " + level);

    // Store the Question data
    this.questionText = questionString;
    
    answerTexts[0] = answer0;
    answerTexts[1] = answer1;
    answerTexts[2] = answer2;
    answerTexts[3] = answer3;

    this.answerIndex = correctAnswerIndex;
    // The index is stored unchecked; answerLetter turns any value other than 0, 1 or 2 into "D".
    this.fiftyFiftyIndex = fiftyFiftyIndex;

    // For debugging purposes only: Print out answers and correct answer
    if (GameEngine.debugAnswers) {
      System.out.println("!!!!!!!!!Answer: " + answerLetter(correctAnswerIndex) + "!!!!!!!!!");
      System.out.println(questionString);
      System.out.println("------------" + answerTexts[0] + " ----------- " + answerTexts[1]
        + " --------- " + answerTexts[2] + " ---------- " + answerTexts[3] + "------------");
    }

    // Store the Question Pack ID
    this.questionPackId = Integer.parseInt(questionPackId);

    // Log the Question Pack ID
    System.out.println("questionPackID: " + questionPackId);

  }

  /**
   * Answer letter.
   *
   * @param index the index
   *
   * @return the string
   */
  private static String answerLetter(final int index) {
    // Indexes 0 to 2 give A to C; every other value, including negative ones, gives D.
    if (index == 0) {
      return "A";
    }
    if (index == 1) {
      return "B";
    }
    if (index == 2) {
      return "C";
    }
    return "D";
  }

}

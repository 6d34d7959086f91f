/*
 * Plays the quiz through the phone harness. One game answers two questions right and the third
 * wrong, checking the level values in the titles, the milestone amount in the loss message and the
 * return to the main menu. A second game answers six right and expects the top prize message.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A game from the main menu, level by level, to a milestone and to the top prize. */
public class GameTest {

    @Test
    public void wrongAnswerKeepsTheLastMilestoneAndTheLastLevelWins() throws Exception {
        Downloader menu = Phone.startToMainMenu("Glu-Locale: en");
        Phone.tapItem(menu, 0);
        Phone.waitForQuestion();
        Question first = GameCanvas2.engine.currentQuestion;
        // The answers are copied so a later check can tell whether asking the next question
        // changed the first question's array.
        String[] firstAnswers = first.answerTexts.clone();
        Downloader question = Phone.answer(true);
        assertEquals(2, GameEngine.gameMode);
        assertEquals("QUESTION FOR 100", question.titleItem.lines[0]);
        assertEquals(1, GameCanvas2.engine.currentQuestion.questionPackId);
        Phone.waitFor(() -> GameCanvas2.activeScreen != question);
        Downloader second = (Downloader) GameCanvas2.activeScreen;
        assertEquals("QUESTION FOR 500", second.titleItem.lines[0]);
        // each question keeps its own answers
        assertArrayEquals(firstAnswers, first.answerTexts);
        assertTrue(Downloader.overlayVisible);
        // Waits for the answer list to reach state 1, then pauses briefly before the screenshot.
        Phone.waitFor(() -> second.child.state == 1);
        Thread.sleep(300);
        Phone.screenshot("question");
        Phone.answer(true);
        Phone.waitFor(() -> GameCanvas2.activeScreen != second);
        // The right index is read before answering wrong, since the loss message names its letter.
        int right = GameCanvas2.engine.currentQuestion.answerIndex;
        Downloader third = Phone.answer(false);
        Downloader end = Phone.waitForNewScreen(third);
        // A miss at level 3 takes home 500, the value shown in the level 2 title.
        assertEquals("WRONG! THE ANSWER WAS " + (char) ('A' + right) + ". YOU TAKE HOME 500.", String.join(" ", end.items[0].lines));
        assertEquals(0, GameEngine.gameMode);
        Phone.key(-6);
        assertTrue(Phone.waitFor(() -> GameCanvas2.activeScreen == menu && menu.state == 1));

        // six right answers win the top prize
        Phone.tapItem(menu, 0);
        Screen last = null;
        for (int level = 1; level <= 6; level++) {
            Screen before = last;
            Phone.waitFor(() -> GameCanvas2.activeScreen != before);
            last = Phone.answer(true);
        }
        Downloader won = Phone.waitForNewScreen(last);
        assertEquals("YOU WIN 1000000!", won.items[0].lines[0]);
        Phone.screenshot("won");
    }
}

/*
 * Drives the keypad of a freshly launched MainActivity through ScreenTestBase.type, which turns
 * each character into a button tap, then reads the two display fields with input() and output(),
 * which strip the spaces the display adds around symbols. Each test gets a new activity from
 * setUp, and a "C" inside a typed string taps AC to clear the fields between cases. The last test
 * calls CalculatorAlgorithm.dealEquation directly instead of going through the keypad.
 */
package com.example.MagicBryne.calculatorss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

/**
 * The keypad's jobs, tapped on the launched MainActivity: digits, operators, point, percent, ±,
 * Delete, AC, =, the display, answer() and ExpressionParser.
 */
public class KeypadTest extends ScreenTestBase {

    @Before
    public void setUp() {
        launch();
    }

    @Test
    public void digitsAreAppendedUpToFifteenPerNumber() {
        // Sixteen digits are typed and the sixteenth is dropped, so one number holds at most
        // fifteen digits.
        type("1234567890123456");
        assertEquals("123456789012345", input());
        type("C100");
        assertEquals("100", input());
        // A leading zero is not repeated: "C00" leaves a single "0".
        type("C00");
        assertEquals("0", input());
    }

    @Test
    public void afterAResultADigitStartsAfreshAndAnOperatorGoesOn() {
        // After "=" shows 3, a digit replaces the result instead of appending to it, giving "4".
        type("1+2=4");
        assertEquals("4", input());
        // An operator after a result goes on from it: 3×5 gives 15.
        type("C1+2=×5=");
        assertEquals("15", input());
        // A second "=" with nothing new keeps 15 and leaves 3×5 in the upper field.
        type("=");
        assertEquals("15", input());
        assertEquals("3×5", output());
        // After Delete on the result, the next digit appends to 15 instead of starting afresh.
        type("<1");
        assertEquals("151", input());
    }

    @Test
    public void operatorsReplaceATrailingOperator() {
        // ÷ replaces the ×, and the trailing + before "=" is closed with 0 in the upper field, so
        // 9÷3-1+0 gives 2.
        type("9×÷3-1+=");
        assertEquals("9÷3-1+0", output());
        assertEquals("2", input());
    }

    @Test
    public void pointOnlyAfterADigitAndOncePerNumber() {
        // A point typed first, right after an operator, or a second time in one number is ignored.
        type(".1.2.+.3.");
        assertEquals("1.2+3.", input());
    }

    @Test
    public void percentIsWorkedOutAsHundredths() {
        // 50% becomes 0.5, so 0.5+3 gives 3.5; a % straight after an operator adds nothing.
        type("50%+3=");
        assertEquals("3.5", input());
        type("C50%=");
        assertEquals("0.5", input());
        type("C5+%");
        assertEquals("5+", input());
        // 0.5+3×2 gives 6.5, so × binds tighter than +.
        type("C50%+3×2=");
        assertEquals("6.5", input());
    }

    @Test
    public void plusOrMinusWrapsUnwrapsAndSwaps() {
        type("±");
        assertEquals("", input());
        // ± wraps the last number as (-34) and a second ± unwraps it; straight after + it swaps
        // the operator to - and back.
        type("12+34±");
        assertEquals("12+(-34)", input());
        type("±");
        assertEquals("12+34", input());
        type("C12+±");
        assertEquals("12-", input());
        type("±");
        assertEquals("12+", input());
        type("C5±=±=");
        assertEquals("5", input());
    }

    @Test
    public void deleteRemovesOneCharacterOrAWholeWrapper() {
        // Delete removes the whole (-4) wrapper at once, and only then single characters.
        type("3+4±<");
        assertEquals("3+4", input());
        type("<");
        assertEquals("3+", input());
    }

    @Test
    public void acEmptiesBothFieldsAndResetsPlusOrMinus() {
        // After AC, ± on the empty field adds nothing.
        type("5±C±");
        assertEquals("", input());
        assertEquals("", output());
    }

    @Test
    public void equalsEvaluatesAndShowsTheExpressionAbove() {
        type("1+2=");
        assertEquals("1+2", output());
        assertEquals("3", input());
        // A trailing × still gives 5, unlike the +0 closing a trailing +.
        type("C5×=");
        assertEquals("5", input());
        type("C3±4=");
        assertEquals("-12", input());
        // 0.1+0.2 shows 0.3 with no binary rounding tail; division by zero shows ERROR.
        type("C0.1+0.2=");
        assertEquals("0.3", input());
        type("C5÷0=");
        assertEquals("ERROR", input());
    }

    @Test
    public void displayShrinksWithLengthAndColoursSymbols() {
        TextView field = (TextView) activity.findViewById(R.id.input);
        type("1+2");
        assertEquals("1 + 2", field.getText().toString());
        ForegroundColorSpan[] spans = ((Spanned) field.getText()).getSpans(0, field.length(), ForegroundColorSpan.class);
        // The first colour span lies on the + symbol.
        assertEquals(0xffc84242, spans[0].getForegroundColor());
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.s48), field.getTextSize(), 0);
        // The text size steps down from s48 at 3 typed characters to s38 at 9, s26 at 11 and s20
        // at 17.
        type("C123456789");
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.s38), field.getTextSize(), 0);
        type("01");
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.s26), field.getTextSize(), 0);
        type("+12345");
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.s20), field.getTextSize(), 0);
    }

    @Test
    public void answerGivesTheResultAsTextOrError() {
        type("2+3");
        assertEquals("5", activity.answer());
        type("C1÷3");
        // 0.33333334 is how Float.toString prints 1/3f.
        assertEquals("0.33333334", activity.answer());
        type("C5÷0");
        assertEquals("ERROR", activity.answer());
    }

    @Test
    public void expressionParserFollowsItsGrammar() {
        // CalculatorAlgorithm is an inner class, so it is built from the activity with
        // activity.new.
        final MainActivity.CalculatorAlgorithm algorithm = activity.new CalculatorAlgorithm();
        // ^ groups from the right, 2^(3^2); unary minus binds looser than ^; sin takes degrees; a
        // missing closing bracket at the end is accepted; large values print as Double.toString
        // does.
        assertEquals("512", algorithm.dealEquation("2^3^2"));
        assertEquals("-4", algorithm.dealEquation("-2^2"));
        assertEquals("14", algorithm.dealEquation("2+3×4"));
        assertEquals("4", algorithm.dealEquation("sqrt(16)"));
        assertEquals("1", algorithm.dealEquation("sin(90)"));
        assertEquals("5", algorithm.dealEquation("(2+3"));
        assertEquals("-1.0E20", algorithm.dealEquation("-10^20"));
        assertEquals("1.0E40", algorithm.dealEquation("10^40"));
        assertThrows(RuntimeException.class, () -> algorithm.dealEquation("2)"));
        assertThrows(RuntimeException.class, () -> algorithm.dealEquation("foo(2)"));
    }
}

/*
 * Evaluates the formula in the activity's str field by recursive descent, one method per grammar
 * level: parseExpression handles + and -, parseTerm handles × and ÷, and parseFactor handles
 * signs, parentheses, numbers, lowercase function names and ^. All methods share the cursor pos
 * and ch, which only nextChar and eat advance. parse primes the cursor, requires the whole input
 * to be consumed and formats the double through doubleTrans. Bad input ends in a RuntimeException.
 */
package com.example.MagicBryne.calculatorss;

class ExpressionParser {
    final MainActivity activity;
    // Grammar:
    // expression = term | expression `+` term | expression `-` term
    // term = factor | term `×` factor | term `÷` factor
    // factor = `+` factor | `-` factor | `(` expression `)`
    //        | number | functionName factor | factor `^` factor

    int pos;
    int ch;
    ExpressionParser(MainActivity activity) {
        this.activity = activity;
        // Starting before index 0 lets the first nextChar in parse land on the first character.
        pos = -1;
    }

    void nextChar() {
        ch = (++pos < activity.str.length()) ? activity.str.charAt(pos) : -1;
    }

    /**
     * Skips spaces, then consumes ch only on a match; on a mismatch the cursor stays put so the
     * caller can test another symbol.
     */
    boolean eat(int charToEat) {
        while (ch == ' ') nextChar();
        if (ch == charToEat) {
            nextChar();
            return true;
        }
        return false;
    }

    String parse() {
        nextChar();
        double x = parseExpression();
        // Leftover input is rejected: for "2)" parseExpression stops at ')' and this throws
        // "Unexpected: )".
        if (pos < activity.str.length()) throw new RuntimeException("Unexpected: " + (char)ch);
        return doubleTrans(x);
    }

    /**
     * Whole values from -2^63 to below 2^63 print without ".0", so 4.0 gives "4". Other values go
     * through float, keeping about 7 digits: 1/3 gives "0.33333334". Finite values beyond the float
     * range stay double: 10^40 gives "1.0E40".
     */
    String doubleTrans(double d){
        String doubleString;
        if (d%1.0 == 0 && d>=Long.MIN_VALUE && d<Long.MAX_VALUE)
        {
            doubleString=String.valueOf((long)d);
        }
        else if (Math.abs(d) > Float.MAX_VALUE)
        {
            doubleString=String.valueOf(d);
        }
        else
        {
            doubleString=String.valueOf((float)d);
        }
        return doubleString;
    }

    double parseExpression() {
        double x = parseTerm();
        for (;;) {
            if      (eat('+')) x += parseTerm(); // addition
            else if (eat('-')) x -= parseTerm(); // subtraction
            else return x;
        }
    }

    double parseTerm() {
        double x = parseFactor();
        for (;;) {
            if      (eat('×')) x *= parseFactor(); // multiplication
            else if (eat('÷')) x /= parseFactor(); // division
            else return x;
        }
    }

    double parseFactor() {
        if (eat('+')) return parseFactor(); // unary plus
        if (eat('-')) return -parseFactor(); // unary minus

        double x;
        int startPos = this.pos;
        if (eat('(')) { // parentheses
            x = parseExpression();
            eat(')');
        } else if ((ch >= '0' && ch <= '9') || ch == '.') { // numbers
            while ((ch >= '0' && ch <= '9') || ch == '.') nextChar();
            x = Double.parseDouble(activity.str.substring(startPos, this.pos));
        } else if (ch >= 'a' && ch <= 'z') { // functions
            while (ch >= 'a' && ch <= 'z') nextChar();
            String func = activity.str.substring(startPos, this.pos);
            // The argument is a whole factor, so "sqrt4^2" takes the root of 16 and gives 4;
            // angles are in degrees, so sin30 gives 0.5.
            x = parseFactor();
            if (func.equals("sqrt")) x = Math.sqrt(x);
            else if (func.equals("sin")) x = Math.sin(Math.toRadians(x));
            else if (func.equals("cos")) x = Math.cos(Math.toRadians(x));
            else if (func.equals("tan")) x = Math.tan(Math.toRadians(x));
            else throw new RuntimeException("Unknown function: " + func);
        } else {
            throw new RuntimeException("Unexpected: " + (char)ch);
        }
        // The exponent is parsed as a factor, so ^ groups to the right: "2^3^2" is 2^9 = 512, and
        // "-2^2" gives -4 because unary minus applies to the whole factor.
        if (eat('^')) x = Math.pow(x, parseFactor()); // exponentiation
        return x;
    }
}

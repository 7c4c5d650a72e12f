/*
 * Parses one statement at a time from a StreamTokenizer into a ParseTree by recursive descent,
 * with each level handling one precedence tier. level1 handles assignment, + and -; level2 handles
 * *, / and %; level2Point5 handles ^; level3 reads numbers, variables, parenthesized expressions
 * and unary signs. The tokenizer position is the only shared state: a level that stops on a token
 * it does not own pushes it back for its caller.
 */
package org.daltedor.javapeno.calculator;

import java.io.IOException;
import java.io.StreamTokenizer;

/**
 * Parser class to handle parsing in the profile calculator.<br>
 * Builds a ParseTree from the tokenized input.
 */
public class CalcParser {
  public CalcParser(StreamTokenizer s) {
    st = s;
    // By default StreamTokenizer treats '/' as a comment start and '-' as part of a number. Making
    // them ordinary turns them into operator tokens, so "a-5" reads as a, '-', 5 rather than a
    // followed by -5.
    st.ordinaryChar('/');
    st.ordinaryChar('-');
    st.ordinaryChar('=');
    // With end of line significant, each newline comes back as TT_EOL and acts as the statement
    // terminator.
    st.eolIsSignificant(true);
  }

  ParseTree parse() throws IOException, ParserException {
    ParseTree x= level1();  // Top-level grammar
    // pushBack makes the next nextToken return the current token again, so this re-reads the
    // terminator level1 stopped on and leaves it consumed before the next parse call.
    st.pushBack();
    if (st.nextToken()==EOL && x==null)
      return null;
    else return x;
  }

  ParseTree level1() throws IOException, ParserException {

    ParseTree x = level2();
    while(true) {
      ParseTree y;
      switch (st.nextToken()) {
        case '=':
            // Only a bare variable may be assigned. The right side is a whole new level1
            // expression, which must be followed by end of line or end of input. EOF is pushed
            // back so later reads still see it, while EOL is consumed.
            if(x instanceof ParseTreeVariable) {

                ParseTree expr = this.level1();
                switch(st.nextToken()) {
                    case EOF:st.pushBack();
                             break;
                    case EOL:
                             break;
                    default:
                             st.pushBack();
                             throw new SyntaxException("Unexpected Symbol: "+st.nextToken());
                }
                ParseTree result = new ParseTreeAssignment((ParseTreeVariable)x,expr);
                return result;
            } else {
                throw new SyntaxException("1)LHS is not variable: "+x);
            }
        case EOL:
        case EOF:
        case ')':
            st.pushBack();
            return x;  // Done!

        // Left-associative: for "a-b-c", x becomes (a-b) after the first pass and ((a-b)-c) after
        // the second.
        case '+':
            y= operand(level2(), '+');
            x= new ParseTreeBinary('+', x, y);
            break;

        case '-':
          y= operand(level2(), '-');
          x= new ParseTreeBinary('-', x, y);
          break;

        case StreamTokenizer.TT_WORD:
          throw (new UnexpectedToken(st.sval));

        case StreamTokenizer.TT_NUMBER:
          throw (new UnexpectedToken(st.nval));

        default: throw (new UnexpectedToken((char)st.ttype));
      }
    }
   // unreachable
  }

  ParseTree level2Point5() throws IOException, ParserException {

    ParseTree x = level3();
    while(true) {
      switch (st.nextToken()) {
        case StreamTokenizer.TT_WORD:
          throw (new UnexpectedToken(st.sval));

        case StreamTokenizer.TT_NUMBER:
          throw (new UnexpectedToken(st.nval));

        // Tokens belonging to lower tiers, and terminators, go back to the stream for level2 and
        // level1 to handle.
        case EOF:
        case EOL:
        case '+':
        case ')':
        case '*':
        case '/':
        case '-':
        case '%':
            st.pushBack();
            return x;  // Done!
        // Repeated ^ folds to the left, so "2^3^2" becomes (2^3)^2.
        case '^': {
            ParseTree y = operand(this.level3(), '^');
            x= new ParseTreeBinary('^', x, y);
            break;
          }
         case '=':
             st.pushBack();
             return x;

        default: throw (new UnexpectedToken((char)st.ttype));
      }
    }
  // unreachable
  }


  ParseTree level3() throws IOException, ParserException {
    switch (st.nextToken()) {

      // Returning null at a line or input end is how a missing operand surfaces; operand() turns
      // it into a SyntaxException.
      case EOL: st.pushBack();
                return null;
      case EOF: st.pushBack();
                return null;
      case StreamTokenizer.TT_WORD:
        return new ParseTreeVariable(st.sval);

      case StreamTokenizer.TT_NUMBER:
        return new ParseTreeNumeric(st.nval);

      case '(':
        ParseTree x= level1();
        if (st.nextToken()==')')
          return x;
        throw (new SyntaxException("Parenthesis mismatch"));

      // Unary plus is accepted only in front of a numeric literal.
      case '+':
          if(st.nextToken()==StreamTokenizer.TT_NUMBER)
              return new ParseTreeNumeric(st.nval);
          st.pushBack();
          throw new SyntaxException("Unexpected Symbol: "+st.nextToken());
      // A minus before a number folds into a negative literal, so "-2^2" parses as (-2)^2. Before
      // a variable it becomes 0 - variable. Anything else, such as "-(x)", is rejected.
      case '-':
        if(st.nextToken()==StreamTokenizer.TT_NUMBER)
              return new ParseTreeNumeric(0-st.nval);
        st.pushBack();
        //test the case that it could be -variable
        if(st.nextToken()==StreamTokenizer.TT_WORD) {
            return new ParseTreeBinary('-', new ParseTreeNumeric(0.0), new ParseTreeVariable(st.sval));
        }
        throw new SyntaxException("Trying to negate an non-number");

      default:
          st.pushBack();
          char x1=(char)st.nextToken();
          st.pushBack();
          throw new SyntaxException("Unexpected Symbol: "+st.nextToken());
    }
  // unreachable
  }


  ParseTree level2() throws IOException, ParserException {

    ParseTree x = level2Point5();
    while(true) {
      ParseTree y,z;
      switch (st.nextToken()) {
        case '=':
            st.pushBack();
            return x;
        case StreamTokenizer.TT_WORD:
          throw (new UnexpectedToken(st.sval));

        case StreamTokenizer.TT_NUMBER:
          throw (new UnexpectedToken(st.nval));

        case EOF:
        case EOL:
        case '+':
        case ')':
        case '-':
            st.pushBack();
            return x;  // Done!
        // Reached when ^ follows an operand that level3 read for *, / or %, which skips the power
        // tier. For "2*3^2", x is 2*3 and its right argument 3 is replaced by 3^2, giving 2*(3^2)
        // so power still binds tighter.
        case '^':
            y= operand(level3(), '^');
            if(x instanceof ParseTreeBinary) {
              z = ((ParseTreeBinary)x).getARG2();
              ((ParseTreeBinary)x).setARG2(new ParseTreeBinary('^', z, y));
              break;
          } else if(x instanceof ParseTreeUnary) {
              z = ((ParseTreeUnary)x).getARG();
              x= new ParseTreeBinary('^', z, y);
              break;
          }
          throw new ParserException("Unexpected Class Type: "+x.getClass());
        case '*':
          y= operand(level3(), '*');
          x= new ParseTreeBinary('*', x, y);
          break;

        case '/':
          y= operand(level3(), '/');
          x= new ParseTreeBinary('/', x, y);
          break;

        case '%':
            y= operand(level3(), '%');
            x= new ParseTreeBinary('%', x,y);
            break;

        default: throw (new UnexpectedToken((char)st.ttype));
      }
    }
   // unreachable
  }

  /**
   * The right operand of op. level3 returns null at the end of the line, which here means the
   * operand is missing.
   */
  private ParseTree operand(ParseTree y, char op) throws SyntaxException {
    if (y==null)
      throw new SyntaxException("Missing operand after '"+op+"'");
    return y;
  }

    ///////////////////////////////////////////////////////////
    // Private Instances
    ///////////////////////////////////////////////////////////

  private static final int   WORD=StreamTokenizer.TT_WORD;
  private static final int NUMBER=StreamTokenizer.TT_NUMBER;
  private static final int    EOL=StreamTokenizer.TT_EOL;
  private static final int    EOF=StreamTokenizer.TT_EOF;

  private StreamTokenizer st;
}

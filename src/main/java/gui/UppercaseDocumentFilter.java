/*
 * Text-field filter that upper-cases every insertion and replacement and turns each character
 * other than a letter, digit or whitespace into a space.
 */
package gui;

import java.util.regex.PatternSyntaxException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

class UppercaseDocumentFilter extends DocumentFilter {
	  String newText = "";
	  
      public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) {
          try {
        	  // For example, typing "a-b" enters "A B"; the text keeps its length and only its
        	  // characters change.
        	  newText = text.replaceAll("[^a-zA-Z0-9\\s]"," ");
        	  text=newText;
              fb.insertString(offset, text.toUpperCase(), attr);
          } catch (PatternSyntaxException ex) {
              ex.printStackTrace();
          } catch (BadLocationException ex) {
              ex.printStackTrace();
          }
      }

      public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) {
          try {
        	  if (text == null) text = "";	// null text only removes
        	  newText = text.replaceAll("[^a-zA-Z0-9\\s]"," ");
        	  text=newText;
              fb.replace(offset, length, text.toUpperCase(), attrs);
          } catch (BadLocationException ex) {
              ex.printStackTrace();
          }
      }
  }

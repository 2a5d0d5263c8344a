/*
 * Orders Word objects alphabetically by their text, ignoring letter case.
 */
import java.util.Comparator;

class byAlphaComparator implements Comparator {

    public int compare(Object o1, Object o2) {
      
      Word w1 = (Word) o1;
      Word w2 = (Word) o2;
      
      return String.CASE_INSENSITIVE_ORDER.compare(w1.theWord, w2.theWord);

    }

}

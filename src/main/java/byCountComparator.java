/*
 * Orders Word objects by getCount in descending order, so a sort puts the highest count first.
 */
import java.util.Comparator;

class byCountComparator implements Comparator {
    
    public int compare(Object o1, Object o2) {

      int comp;
      
      Word w1 = (Word) o1;
      Word w2 = (Word) o2;
      
      comp = w2.getCount() - w1.getCount();
      
      return comp;

    }

}

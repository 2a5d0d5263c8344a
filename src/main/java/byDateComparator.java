/*
 * Orders SLImage objects by their flickrDate value in ascending order, so a sort puts the smallest
 * value first.
 */
import java.util.Comparator;

class byDateComparator implements Comparator {
    
    public int compare(Object o1, Object o2) {

      int comp;

      SLImage img1 = (SLImage) o1;
      SLImage img2 = (SLImage) o2;
      
      comp = img1.flickrDate - img2.flickrDate;
      
      return comp;

    }

}

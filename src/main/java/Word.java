import java.util.LinkedHashSet;

/**
 * A word and the objects it tags, in insertion order with duplicates dropped; the count is the set
 * size.
 */
class Word
{
    // maintains list of FI objects
     
    String theWord;			//  actual ordinary word
    LinkedHashSet ObjectList;   //	objects associated with this word



    Word(String theWord)
    {
        this.theWord=theWord;
        ObjectList=new LinkedHashSet();
    }
    int getCount()
    {
                return ObjectList.size();
    }
}

/*
 * Indexes words against the objects they came from. addWords drops stop words and any word of two
 * or fewer characters, then keeps one Word per distinct string. That Word is found through
 * WordsMap and listed once in WordList. sortByCount reorders WordList with the highest count
 * first.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class WordTable {
  
  ArrayList WordList;
  HashMap WordsMap;
  ArrayList Stops;
  
  WordTable(String[] _Stops) {
    WordsMap = new HashMap();
    WordList = new ArrayList(1000);
    Stops = new ArrayList(Arrays.asList(_Stops));
  }
  
  void addWords(List words_in, Object obj_in) {
    
    Iterator it = words_in.iterator();
    
    while (it.hasNext()) {
      
      String word = (String)(it.next());
      
      // Stop-word matching uses equals, so it is exact and case-sensitive; a three-letter word
      // passes the length test but a two-letter one is dropped.
      if (Stops.contains(word) == false && word.length() > 2) {
        
        // A repeated word, even within one call, adds obj_in again; ObjectList is a set, so it
        // still holds each object once.
        if (WordsMap.containsKey(word)) {
          Word existingWord = (Word)WordsMap.get(word);
          existingWord.ObjectList.add(obj_in);
        }
        
        else {
          Word newWord = new Word(word);
          newWord.ObjectList.add(obj_in);
          WordsMap.put(word, newWord);
          WordList.add(newWord);
        }
        
      }
      
    }
  }
  
  void sortByCount() {
    
    Comparator C = new byCountComparator();
    Collections.sort(WordList, C);
    
  }
  
  /**
   * Stops is kept, so the table can be refilled with the same stop list.
   */
  public void clear() {
    WordList.clear();
    WordsMap.clear();
  }
  
}

/**
 * Holds a running score starting at 0; subtractPoints skips any subtraction that would go below
 * zero, so 5 minus 8 leaves 5.
 */
public class ScoreCounter
{
   private int score = 0;
   private String label;

   public void addPoints( int points )
   {
      score += points;
   }

   public void subtractPoints( int points )
   {
      if( ( score - points ) >= 0 )
      {
         score -= points;
      }
   }

   public int getScore()
   {
      return score;
   }

   public void resetScore()
   {
      score = 0;
   }
}

/**
 * Picks the instructions text by exact match of the microedition.locale property against the
 * locales table; a missing or unmatched locale, such as "en-US", gets the first (English) text.
 */
public class Instructions
{
	private static final String[] locales = {"en"};

   private static final String []instructionTexts =
   {
		/*  en  */
		"   Collect all diamonds to complete the level. Keep out off falling balls. Skull is the body trap. Please note that the Hunter can move balls and destroy weak walls. Press 0 (zero) key to hide/show total scores."

	};

	public static String getInstructions()
	{
		String ls = System.getProperty( "microedition.locale" );
		if( ls == null ) ls = "";
		int index = -1;
		for( int i = 0; i < locales.length; i++ )
		{
			if( ls.equals( locales[i] ) )
			{
				index = i;
				break;
			}
		}
		if( index == -1 ) return instructionTexts[0];
		else return instructionTexts[index];
	}
}

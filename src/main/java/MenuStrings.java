/**
 * Supplies menu label text for the index constants declared here. It uses the LABELS row whose
 * locale matches microedition.locale exactly, and English otherwise.
 */
public class MenuStrings
{

	/**
	 * Each constant is a column shared by every LABELS row, so all rows must keep the same order
	 * and length.
	 */
	public static final int NEW_GAME	= 0;
   public static final int NEW_LEVEL	= 1;
	public static final int HIGH_SCORES = 2;
	public static final int INSTRUCTIONS= 3;
	public static final int ABOUT	= 4;
	public static final int CONTINUE	= 5;
	public static final int BACK	= 6;
	public static final int MORE	= 7;
	public static final int EXIT	= 8;
	public static final int LEVEL	= 9;
	public static final int SOUNDS   = 10;
	public static final int SHAKES   = 11;
	public static final int TITLE    = 12;

	/**
	 * Position i here selects row i of LABELS.
	 */
	private static final String[] LOCALES = {"en", "fi-FI", "fr", "de"};

   // labels in different languages.
	private static final String [][]LABELS = 
	{
		/* en */
		{"New game", "New level", "High scores", "Instructions", "About", "Continue", "Back", "More", "Exit game", "Level", "Sounds", "Shakes", "Treasure Hunter"},
		/* fi-FI */
		{"Uusi peli", "Uusi level", "Huipputulokset", "Peliohjeet", "Tietoja", "Jatka", "Poistu", "Jatka", "Poistu", "Vaikeusaste", "Peliaanet", "Varinatehosteet", "Treasure Hunter"},
		/* fr */
		{"Nouveau jeu", "Nouveau level", "Scores", "Instructions", "A propos", "Continuer", "Retour", "Suite", "Sortir", "Niveau", "Sons", "Vibrations", "Treasure Hunter"},
		/* de */
		{"Neues Spiel", "Neues level", "Rekord", "Anleitung", "Uber", "Weiter", "Zuruck", "Weiter", "Beenden", "Ebene", "Ton", "Vibrationen", "Treasure Hunter"}
	};

	public static String getLabel( int index )
	{
		String ls = System.getProperty( "microedition.locale" );
		if( ls == null ) ls = "";
		int labelIndex = -1;
		for( int i = 0; i < LOCALES.length; i++ )
		{
			if( ls.equals( LOCALES[i] ) )
			{
				labelIndex = i;
				break;
			}
		}
		// No range check on index, so values outside 0..12 throw ArrayIndexOutOfBoundsException.
		// Locale "fr" with ABOUT (4) gives "A propos", while "fr-FR" falls back to "About".
		if( labelIndex == -1 ) return LABELS[0][index];
		else return LABELS[labelIndex][index];
	}
}

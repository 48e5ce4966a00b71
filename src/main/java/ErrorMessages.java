/**
 * Maps the error codes declared here to display strings; getMessage returns the UNKNOWN text for
 * any index outside the table, such as -1 or 4.
 */
public class ErrorMessages
{
	public static final int UNKNOWN          = 0;
	public static final int RECORDSTORE_ERROR= 1;
	public static final int WRONG_DIMENSIONS = 2;
	public static final int CANNOT_CLEAR     = 3;

	private static final String[] MESSAGES = 
	{
		/* UNKNOWN */
		" Unknown Error ",
		/* RECORDSTORE_ERROR */
		" Recordstore Error ",
		/* WRONG_DIMENSIONS */
		" Wrong level map dimensions ",
		/* CANNOT_CLEAR */
		" Can not clear table "
	};

	public static String getMessage( int index )
	{
		if( ( index < 0 ) || ( index >= MESSAGES.length ) ) return MESSAGES[0];
		else return MESSAGES[index];
	}
}

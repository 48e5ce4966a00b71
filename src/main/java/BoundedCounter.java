/**
 * Counts up and down against a settable limit; isLimitReached is true whenever count >= limit, so
 * it starts true (0 and 0).
 */
public class BoundedCounter
{
	private int count = 0;
	private int limit = 0;

	public void increment()
	{
		count++;
	}

	public void decrement()
	{
		count--;
	}

	public boolean isLimitReached()
	{
		if( count < limit )
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public void setLimit( int limit )
	{
		this.limit = limit;
	}

	public int getLimit()
	{
		return limit;
	}
}

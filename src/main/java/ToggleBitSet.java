/*
 * Wraps a growable BitSet with per-index get, set and clear, plus toggle, which flips one bit.
 */
import java.util.BitSet;

public class ToggleBitSet
{
	BitSet	bitset	=	new BitSet();

	public	void	toggle( int	which	)
	{
		if(	get(which)	)
		{
			clear(	which);
		}
		else
		{
			set(	which);
		}
	}

	public	boolean	get(	int	which	)
	{
		return( bitset.get(which)	);
	}

	public	void	set(	int	which	)
	{
		bitset.set(	which);
	}

	public	void	clear(	int	which	)
	{
		bitset.clear(	which);
	}
}

/*
 * Binds named M3G scene nodes to bone indices and poses them from a SkeletalAnimation at a tick
 * count, setting each bone's translation and orientation from whatever the animation returns.
 */
package userapp;

import javax.microedition.m3g.Node;

class Skeleton
{
  static String debugString = new String();

	private String[] m_names;

  private Node[]	m_bones;

	private int      m_boneCount;


  /**
   * Copies the first aBoneCount references, so both input arrays must hold at least that many
   * entries.
   */
  public Skeleton( Node[] aBones, String[] aName, int aBoneCount )
  {
    m_boneCount = aBoneCount;
    m_bones = new Node[ m_boneCount ];
    m_names = new String[ m_boneCount ];
    for( int i = 0; i < aBoneCount; ++i )
    {
      m_bones[ i ] = aBones[ i ];
      m_names[ i ] = aName[ i ];
    }
  }

	void update( SkeletalAnimation aAnim, int aTicks )
	{
		// Bones beyond either count are left untouched.
		final int count = Math.min( m_boneCount, aAnim.getBoneCount() );
    for( int i = count; --i >= 0; )
    {
			if( null == m_bones[ i ] ) continue;

      float[] xyz = new float[ 4 ];
      if( aAnim.getPosition( i, m_names[i], aTicks, xyz ) )
        m_bones[ i ].setTranslation( xyz[0], xyz[1], xyz[2] );
      xyz = null;

      float[] aa = new float[ 4 ];

      // A false return leaves the orientation as it was. A zero axis with a non-zero angle is
      // recorded in debugString instead of being applied, since M3G rejects that combination.
      if( aAnim.getOrientation( i, m_names[i], aTicks, aa ) )

        if( aa[ 1 ] == 0 && aa[ 2 ] == 0 && aa[ 3 ] == 0 && aa[ 0 ] != 0 )
          debugString = m_names[ i ] + " " + (int)aa[ 0 ] + "," + aa[ 1 ] + "," + aa[ 2 ] + "," + aa[ 3 ];
        else
          m_bones[ i ].setOrientation( aa[ 0 ], aa[ 1 ], aa[ 2 ], aa[ 3 ] );
      aa = null;
    }
	}

  public Node[] getBones()
	{
    // Returns the internal array itself, not a copy.
    return m_bones;
	}

	public int getBoneCount()
		{
    return m_boneCount;
		}

}

/*
 * Parses a binary skeletal animation and samples per-bone positions and rotations at a given
 * frame. The data is a version 2 or 3 header followed by chunks of 16-bit values. load fetches the
 * bytes from ResourceManager, and the constructor fills the scale, bias, duration, bone count and
 * the position and rotation arrays. Each array starts with a table of two shorts per bone, a start
 * index into that same array and a key count, followed by key records of a frame and values.
 * getPosition and getOrientation pick or linearly interpolate keys and convert the fixed-point
 * results to floats.
 */
package userapp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import vallevel.Debug;
import vallevel.ResourceManager;

class SkeletalAnimation
{
  /**
   * Set only after the chunk list has been read up to its end marker, so a stream that ends early
   * leaves it false.
   */
  private boolean              m_valid    = false;
  /**
   * Multiplier from stored fixed-point positions to floats; the bias is added after scaling and
   * stays 0 for version 2 data.
   */
  private float                m_scale;
  private float                m_biasX;
  private float                m_biasY;
  private float                m_biasZ;
  private int                  m_duration;
  private int                  m_boneCount;
  private byte[]               m_data;
  private short[]              m_position;
  private short[]              m_rotation;

  //version 2 file header
  class file_header_old_t 
  {
    int                   signature;
    byte                  version;
    int                   exp;
    int                   duration;         //tikanci
    int                   nBones;          //pocet nacitanych kosti
  }

  //version 3 file header
  class file_header_t 
  {
    int                   signature;
    byte                  version;
    byte                  reserved;         //must be 0
    float                 scale;
    float                 biasX;
    float                 biasY;
    float                 biasZ;
    int                   duration;         //tikanci
    int                   nBones;          //pocet nacitanych kosti
  }


  private static final int  SIGNATURE           = 0x4E41;
  private static final int  VERSION             = 3;
  private static final int  VERSION_OLD         = 2;
  private static final int  CHUNK_EOF           = 0x0000;
  private static final int  CHUNK_POSITION      = 0x0001;
  private static final int  CHUNK_ROTATION      = 0x0002;

  SkeletalAnimation(byte[] a_data)
  {
    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(a_data);
    DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

    short[] pData = null;
    int version;

    // HEADER
    try
    {
      final int signature   = dataInputStream.readUnsignedShort();

      // A zero byte here is skipped, and the next byte is taken as the version.
      version      = dataInputStream.readByte();
      if( 0 == version )
      {
        version = dataInputStream.readByte();
      }

      switch( version )
      {
        case VERSION_OLD:
          file_header_old_t filehdr_old = new file_header_old_t();

          filehdr_old.signature = signature;
          filehdr_old.version  = (byte) version;

          // Version 2 carries no scale or bias: positions are fixed point with exp fraction bits,
          // and the bias keeps its default of 0.
          filehdr_old.exp     = dataInputStream.readUnsignedShort();
          filehdr_old.duration = dataInputStream.readUnsignedShort();
          filehdr_old.nBones   = dataInputStream.readUnsignedShort();
          
          // For example, exp 8 gives a scale of 1/256, so a stored 384 becomes 1.5.
          m_scale     = 1.0f / ( 1 << filehdr_old.exp );
          m_duration  = filehdr_old.duration;
          m_boneCount = filehdr_old.nBones;
          filehdr_old = null;
          break;

        case VERSION:
          file_header_t filehdr = new file_header_t();

          filehdr.signature = signature;
          filehdr.version  = (byte) version;

          filehdr.reserved = dataInputStream.readByte();

          filehdr.scale = dataInputStream.readFloat();
          filehdr.biasX    = dataInputStream.readFloat();
          filehdr.biasY   = dataInputStream.readFloat();
          filehdr.biasZ   = dataInputStream.readFloat();

          filehdr.duration = dataInputStream.readUnsignedShort();
          filehdr.nBones   = dataInputStream.readUnsignedShort();

          // A non-zero reserved byte ends parsing with the instance invalid and no key arrays
          // read.
          if( 0 != filehdr.reserved )
            return;

          m_scale = filehdr.scale;
          m_biasX    = filehdr.biasX;
          m_biasY   = filehdr.biasY;
          m_biasZ   = filehdr.biasZ;

          m_duration  = filehdr.duration;
          m_boneCount = filehdr.nBones;
          filehdr = null;
          break;

        default:
          // Unlike read errors, this exception is not caught below, so it propagates out of the
          // constructor and out of load.
          throw new IllegalStateException( "unknown vertion: " + version );
      }



      for(;;)
      {
        final int nChunkType = dataInputStream.readUnsignedShort();
        if( CHUNK_EOF == nChunkType ) break;
        final int nSize = dataInputStream.readUnsignedShort();

        // n counts 16-bit values, so a size of 0 or 1 holds nothing and the loop moves on to the
        // next chunk header.
        final int n = nSize / 2;
        if( 0 == n ) continue;

        pData = new short [ n ];

        switch( nChunkType )
        {
          // A later chunk of the same type replaces the earlier array.
          case CHUNK_POSITION: m_position = pData; break;
          case CHUNK_ROTATION: m_rotation = pData; break;
          default: throw new IllegalStateException( "unknown chunk type: " + nChunkType );
        }
        // Values are read as unsigned and stored as short, so anything above 32767 becomes
        // negative.
        for( int i = 0; i < n; ++i )
        {
          pData[ i ] = (short)dataInputStream.readUnsignedShort();
        }
      }

      m_valid = true;

    } catch( IOException e )
    {
      Debug.TRACE("cannot read SkeletalAnimation data:");
      e.printStackTrace();
    }

    byteArrayInputStream = null;
    dataInputStream = null;
  }



  /**
   * Returns null only when the resource is missing; an invalid instance is traced but still
   * returned.
   */
  public static SkeletalAnimation load( int resId )
  {
    SkeletalAnimation sa = null;
    byte[] data = ResourceManager.getResource( resId );

    if( null != data )
    {
      sa = new SkeletalAnimation( data );
      if( ! sa.m_valid )
        Debug.TRACE( "SkeletalAnimation resId=" + resId + " not valid" );
    }
    data = null;
    System.gc();
    return sa;
  }

  public int  getDuration()   { return m_duration;   }
  public int  getBoneCount()  { return m_boneCount;  }

  public void DUMP()
  {
  }

  public boolean getPosition( int boneIndex, String dbg, int frame, float[] outXYZ )
  {
    if( null == m_position ) return false;
    if( boneIndex < 0 || boneIndex >= m_boneCount ) return false;

    int x, y, z;
    // Each bone owns two table entries, so bone 3 reads its start index and key count from entries
    // 6 and 7.
    boneIndex <<= 1;
    int offset  = m_position[ boneIndex + 0 ];
    // At most 400 keys per bone are used.
    int nKeys   = Math.min(400, m_position[ boneIndex + 1 ]);
    if( 0 == nKeys )
    {
      if( dbg == "Player01_Pelvis" )
        Debug.TRACE( "nKeys="+nKeys ); 
        
      return false;
    }
    // Position keys are four shorts each: frame, x, y, z.
    int lastkey = offset + ( nKeys - 1 ) * 4;

    // Frames before the first key or after the last key take that key's values unchanged.
    if( frame <= m_position[ offset ] )
    {
      x = m_position[ offset + 1 ];
      y = m_position[ offset + 2 ];
      z = m_position[ offset + 3 ];
    }
    else if( frame >= m_position[ lastkey ] )
    {
      x = m_position[ lastkey + 1 ];
      y = m_position[ lastkey + 2 ];
      z = m_position[ lastkey + 3 ];
    }
    else
    {
      // Scans back from the second-to-last key to the last key whose frame is not after the given
      // one; the first key always stops the scan, because frame is past it here.
      int k = lastkey - 4;
      while( k > offset && m_position[k] > frame )
        k -= 4;
      
        {
          final short k0 = m_position[ k ];
          final short k1 = m_position[ k + 4 ];
          if( frame == k0 )
          {
            x = m_position[ k     + 1 ];
            y = m_position[ k     + 2 ];
            z = m_position[ k     + 3 ];
          }
          else
          {
            // Integer interpolation toward the next key, truncating toward zero: keys at frames 10
            // and 20 with x of 100 and 200 give x = 100 + 100·5/10 = 150 at frame 15.
            final int d = k1 - k0;
            final int n = frame - k0;
            x = m_position[ k + 1 ] + ( ( m_position[ k + 5 ] - m_position[ k + 1 ] ) * n ) / d;
            y = m_position[ k + 2 ] + ( ( m_position[ k + 6 ] - m_position[ k + 2 ] ) * n ) / d;
            z = m_position[ k + 3 ] + ( ( m_position[ k + 7 ] - m_position[ k + 3 ] ) * n ) / d;
          }
        }
    }
    // Scaled value plus bias: 150 at scale 1/256 with bias 0 gives about 0.59.
    outXYZ[ 0 ] = x * m_scale + m_biasX;
    outXYZ[ 1 ] = y * m_scale + m_biasY;
    outXYZ[ 2 ] = z * m_scale + m_biasZ;

    return true;
  }

  public boolean getOrientation( int boneIndex, String dbg, int frame, float[] outAxisAngle )
  {
    if( null == m_rotation ) return false;
    if( boneIndex < 0 || boneIndex >= m_boneCount ) return false;

    int x, y, z, w;
    boneIndex <<= 1;
    final int offset  = m_rotation[ boneIndex + 0 ];
    final int nKeys   = Math.min(400, m_rotation[ boneIndex + 1 ]);
    if( 0 == nKeys ) return false;
    // Rotation keys are five shorts each: frame, x, y, z, w.
    final int lastkey = offset + ( nKeys - 1 ) * 5;

    if( frame <= m_rotation[ offset ] )
    {
      x = m_rotation[ offset + 1 ];
      y = m_rotation[ offset + 2 ];
      z = m_rotation[ offset + 3 ];
      w = m_rotation[ offset + 4 ];
    }
    else if( frame >= m_rotation[ lastkey ] )
    {
      x = m_rotation[ lastkey + 1 ];
      y = m_rotation[ lastkey + 2 ];
      z = m_rotation[ lastkey + 3 ];
      w = m_rotation[ lastkey + 4 ];
    }
    else
    {
      int k = lastkey - 5;
      while( k > offset && m_rotation[k] > frame )
        k -= 5;

        {
          final short k0 = m_rotation[ k ];
          final short k1 = m_rotation[ k + 5 ];
          if( frame == k0 )
          {
            x = m_rotation[ k     + 1 ];
            y = m_rotation[ k     + 2 ];
            z = m_rotation[ k     + 3 ];
            w = m_rotation[ k     + 4 ];
          }
          else
          {
            final int d = k1 - k0;
            final int n = frame - k0;
            x = m_rotation[ k + 1 ] + ( ( m_rotation[ k + 6 ] - m_rotation[ k + 1 ] ) * n ) / d;
            y = m_rotation[ k + 2 ] + ( ( m_rotation[ k + 7 ] - m_rotation[ k + 2 ] ) * n ) / d;
            z = m_rotation[ k + 3 ] + ( ( m_rotation[ k + 8 ] - m_rotation[ k + 3 ] ) * n ) / d;
            // The w difference is cast to short before scaling, so a difference outside the 16-bit
            // range wraps first.
            w = m_rotation[ k + 4 ] + ( (short)( m_rotation[ k + 9 ] - m_rotation[ k + 4 ] ) * n ) / d ;
          }
        }
    }

    // fixed-point values to angle and axis
    outAxisAngle[ 0 ] = w * 0.0054933317f;
    // The angle comes first and x, y, z follow, which is the order Skeleton passes to
    // setOrientation.
    outAxisAngle[ 1 ] = x * 3.051851e-05f;
    outAxisAngle[ 2 ] = y * 3.051851e-05f;
    outAxisAngle[ 3 ] = z * 3.051851e-05f;
    return true;
  }
}

/*
 * Holds integer 3D particle systems and steps them with position Verlet integration. A system is a
 * set of parallel per-particle arrays: current positions, previous positions, accelerations,
 * masses and radii. xaoc_particle_system_3d_init must run before any other use, since it allocates
 * these arrays and fills every vector slot. The fill, set and distance helpers work on xaoc_vec3_t
 * values through GameMath.mul. xaoc_verlet_3d advances a system one step by rewriting its previous
 * positions and swapping the two position arrays, while depth_3d and zCompare order two systems by
 * the positions of their first particles.
 */
package userapp;

class PhisicsVerlet {
	// CLASSES
	public static class xaoc_vec3_t {
		int x;
		int y;
		int z;
		public xaoc_vec3_t() {
		}

		public xaoc_vec3_t(int x0, int y0, int z0) {
			x = x0;
			y = y0;
			z = z0;
		}
	}
	static public class xaoc_particle_system_3d_t {
	
		int size;
		xaoc_vec3_t[] x;
		xaoc_vec3_t[] old_x;
		xaoc_vec3_t[] a;
		int[] m;
		int[] radius;
		/**
		 * Gates xaoc_verlet_3d; init never sets it, so a fresh system does not move until this is
		 * set to true.
		 */
		boolean remains;
	};
	public static xaoc_particle_system_3d_t createParticleSystem(){
		return new xaoc_particle_system_3d_t();
		
	}
	// orders two systems by the x coordinate of their first particle
	public static int depth_3d(xaoc_particle_system_3d_t obj0,
			xaoc_particle_system_3d_t obj1) {

		// Both systems need a particle 0, so both must be initialised with size at least 1; for
		// example, x of 5 against 9 gives -1, so the method works as a sort comparator.
		if (obj0.x[0].x < obj1.x[0].x)
			return -1;
		if (obj0.x[0].x > obj1.x[0].x)
			return 1;
		return 0;
	}

///////////////////////////////////////////////////


// vyphocitaj skalarny sucin 2 vektorov ( integer )
	public static int scalarMult(xaoc_vec3_t v1, xaoc_vec3_t v2) {
		return GameMath.mul(v1.x , v2.x) + GameMath.mul(v1.y , v2.y) + GameMath.mul(v1.z , v2.z) ;
	}

// vypln pole hodnotou "value"
// "value" by sa malo interpretovat ako INT
public static int[] xaoc_fill_real( int []array, int value, int count )
{ return xaoc_fill_real( array, value, 0, count ) ; }

public static xaoc_vec3_t[]xaoc_fill_vec3( xaoc_vec3_t []array, xaoc_vec3_t value, int count )
{ return xaoc_fill_vec3( array, value, 0, count ) ; }

public static xaoc_vec3_t[]xaoc_set_vec3( xaoc_vec3_t value, int dx, int dy, int dz, int count )
{  
	 // The value is wrapped in a one-element array and updated in place, so count must be 0 or 1.
	 return xaoc_set_vec3( new xaoc_vec3_t[]{(value)}, dx, dy, dz, 0, count ) ; }

public static xaoc_vec3_t[] xaoc_set_vec3( xaoc_vec3_t[] value, int dx, int dy, int dz, int count )
{ return xaoc_set_vec3( value,dx, dy, dz, 0, count ) ; }

public static int[] xaoc_fill_real(int []array, int value, int offs, int count )
{
    // Writes indices offs through offs+count-1, so the array must hold at least offs+count
    // entries; a count of zero or less writes nothing.
    for ( int i = offs ; i < count + offs ; i++ )
        array[i] = value ;
    return array;
}

public static xaoc_vec3_t[] xaoc_fill_vec3(xaoc_vec3_t []array, xaoc_vec3_t value, int offs, int count )
{
    for ( int i = offs ; i < count + offs ; i++ )
    {
        // Components are copied rather than the reference, so every target slot must already hold
        // an object, and later changes to value do not reach the array.
        array[i].x = value.x ;
        array[i].y = value.y ;
        array[i].z = value.z ;
    }
    return array;
}

public static xaoc_vec3_t[] xaoc_set_vec3(xaoc_vec3_t []array, int dx, int dy, int dz, int offs, int count )
{
    for ( int i = offs ; i < count + offs ; i++ )
    {
        array[i].x = dx ;
        array[i].y = dy ;
        array[i].z = dz ;
    }
    return array;
}


public static int xaoc_vec3_square_distance( xaoc_vec3_t v3a, xaoc_vec3_t v3b )
{
    return GameMath.mul((v3a.x - v3b.x) , (v3a.x - v3b.x))
        + GameMath.mul((v3a.y - v3b.y) , (v3a.y - v3b.y))
        + GameMath.mul((v3a.z - v3b.z) , (v3a.z - v3b.z)) ;
}


public static int xaoc_vec3_distance( xaoc_vec3_t v3a, xaoc_vec3_t v3b )
{ return GameMath.sqrtFP( GameMath.mul((v3a.x - v3b.x) , (v3a.x - v3b.x))
	+ GameMath.mul((v3a.y - v3b.y) , (v3a.y - v3b.y))
	+ GameMath.mul((v3a.z - v3b.z) , (v3a.z - v3b.z)) ) ; }

public static int xaoc_vec3_length( xaoc_vec3_t v3 )
{ return GameMath.sqrtFP( GameMath.mul(v3.x , v3.x) + GameMath.mul(v3.y , v3.y) + GameMath.mul(v3.z , v3.z) ) ; }

public static int xaoc_vec3_square_length( xaoc_vec3_t v3 )
{     return GameMath.mul(v3.x , v3.x) + GameMath.mul(v3.y , v3.y) + GameMath.mul(v3.z , v3.z) ;
}

public int zCompare( xaoc_particle_system_3d_t obj0,xaoc_particle_system_3d_t obj1 )
{
    xaoc_vec3_t a = new xaoc_vec3_t(), b = new xaoc_vec3_t(), c = new xaoc_vec3_t(), x = new xaoc_vec3_t();
    xaoc_vec3_t []a1 = new xaoc_vec3_t[1], b1 = new xaoc_vec3_t[1], c1 = new xaoc_vec3_t[1], x1 = new xaoc_vec3_t[1];
    // xaoc_set_vec3 works on arrays, so each local vector goes into a one-element array; the [0]
    // read back below is that same object.
    a1[0]=a;b1[0]=b;c1[0]=c;x1[0]=x;
    long num, denum ;

    // Each operand is a position difference scaled by 64: a joins the second particles of the two
    // systems, while b and c run from each system's second particle to its first, so both systems
    // need at least two particles.
    a = xaoc_set_vec3( a1 , (obj1.x[1].x - obj0.x[1].x) *64, (obj1.x[1].y - obj0.x[1].y)*64, (obj1.x[1].z - obj0.x[1].z)*64, 1 )[0] ;

    b = xaoc_set_vec3( b1 , (obj0.x[0].x - obj0.x[1].x)*64, (obj0.x[0].y - obj0.x[1].y)*64, (obj0.x[0].z - obj0.x[1].z)*64, 1 )[0] ;
    c = xaoc_set_vec3( c1 , (obj1.x[0].x - obj1.x[1].x)*64, (obj1.x[0].y - obj1.x[1].y)*64, (obj1.x[0].z - obj1.x[1].z)*64, 1 )[0] ;
    x = xaoc_set_vec3( x1 , -64*  GameMath.FP_1, -64*  GameMath.FP_1 ,-64*  GameMath.FP_1 , 1 )[0] ;

    // determinant of (b, c, x)
    denum = (long) b.x * c.y * x.z - (long) b.x * c.z * x.y - (long) b.y * c.x * x.z + (long) b.y * c.z * x.x + (long) b.z * c.x * x.y - (long) b.z * c.y * x.x ;

    // A zero determinant comes from linearly dependent vectors; returning 0 here avoids dividing
    // by zero.
    if ( denum == 0 ) return   0  ;


    // determinant of (a, b, c)
    num =
        (long) a.x * ( (long) b.y * c.z - (long) c.y * b.z ) 
        - (long) a.y * ( (long) b.x * c.z - (long) c.x * b.z ) 
        + (long) a.z * ( (long) b.x * c.y - (long) c.x * b.y ) ;


    // Each product starts from a long cast, so the triple products are computed in 64 bits; long
    // division truncates toward zero before the narrowing cast.
    return  (int) ( num / denum );
}


/* *** initialisation *** */
public static xaoc_particle_system_3d_t xaoc_particle_system_3d_init(xaoc_particle_system_3d_t obj, int size )
{ 
	obj.old_x = new xaoc_vec3_t[
        size
        ];
	obj.x = new xaoc_vec3_t[size];
    obj.a = new xaoc_vec3_t[
        size
        ];
    obj.m = new int[size];

    obj.radius = new int[size];

    // dynamic init
    for (int i = 0; i < size; i++) {
        // Every slot gets its own zero vector so that the fill and set helpers can write fields
        // without null checks; m and radius stay at zero.
        obj.old_x[i] = new xaoc_vec3_t();
        obj.x[i] = new xaoc_vec3_t();
        obj.a[i] = new xaoc_vec3_t();
    }
    obj.size = size;

    return obj;

}

public static void xaoc_particle_system_3d_done(xaoc_particle_system_3d_t obj )
{ 
	// After this the arrays are gone, so the object needs init again before any method indexes
	// them.
	obj.x = obj.old_x = obj.a = null;
	obj.m = obj.radius = null;
	System.gc();
    obj.size = 0;
}


/* *** verlet computations *** */
public static void xaoc_verlet_3d( xaoc_particle_system_3d_t obj, int dt_square )
{
    if ( !obj.remains )
        return;

    int dt = GameMath.mul(dt_square<<3, dt_square<<3);

    int size = obj.size;
    xaoc_vec3_t[] x = (obj.x);
    xaoc_vec3_t[] old_x = (obj.old_x);
    xaoc_vec3_t[] a = (obj.a);

    for ( int i = 0 ; i < size ; i++ )
    {

        // general formula
        old_x[i].x = (x[i].x<<1) - old_x[i].x + (GameMath.mul(a[i].x, dt)>>6);
        old_x[i].y = (x[i].y<<1) - old_x[i].y + (GameMath.mul(a[i].y, dt)>>6);
        old_x[i].z = (x[i].z<<1) - old_x[i].z + (GameMath.mul(a[i].z, dt)>>6);
    }

    // swap pointers
    xaoc_vec3_t[] tmp = (obj.old_x) ;
    // After the swap, x holds the new positions and old_x the positions from before this step,
    // ready for the next call.
    obj.old_x = obj.x ;
    obj.x = tmp ;

}


}

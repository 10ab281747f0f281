/*
 * A mutable 2D vector. The instance methods add and mult change this vector, while get and the
 * static methods return new vectors and leave their inputs alone.
 */
package csa.tiletools.worldgen.mapgen.processing;

/**
 * A 2D float vector. Equal by value, so it can be used as a HashMap key.
 */
public class CSAVector
{
    /**
     * The fields are public and mutable; changing a vector used as a HashMap key leaves it in the
     * wrong bucket.
     */
    public float x;
    public float y;

    public CSAVector()
    {
    }

    public CSAVector(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    public CSAVector get()
    {
        return new CSAVector(x, y);
    }

    public void add(CSAVector v)
    {
        x += v.x;
        y += v.y;
    }

    public void mult(float n)
    {
        x *= n;
        y *= n;
    }

    /**
     * Example: (3, 4) has length 5.
     */
    public float mag()
    {
        return (float) Math.sqrt(x*x+y*y);
    }

    public float dot(CSAVector v)
    {
        return x*v.x+y*v.y;
    }

    public static CSAVector add(CSAVector v1, CSAVector v2)
    {
        return new CSAVector(v1.x+v2.x, v1.y+v2.y);
    }

    public static CSAVector sub(CSAVector v1, CSAVector v2)
    {
        return new CSAVector(v1.x-v2.x, v1.y-v2.y);
    }

    public static CSAVector mult(CSAVector v, float n)
    {
        return new CSAVector(v.x*n, v.y*n);
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof CSAVector))
            return false;
        CSAVector v = (CSAVector) o;
        // This is a plain float comparison: a NaN field makes a vector unequal even to itself, and
        // -0 equals 0.
        return x == v.x && y == v.y;
    }

    @Override
    public int hashCode()
    {
        // Adding 0 turns -0 into 0, which equals treats as the same.
        return 31*Float.floatToIntBits(x+0.0f)+Float.floatToIntBits(y+0.0f);
    }
}

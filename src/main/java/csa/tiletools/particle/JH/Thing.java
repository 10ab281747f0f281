package csa.tiletools.particle.JH;

/**
 * Base type of the pixel actions; it holds nothing of its own.
 */
public class Thing
{
}

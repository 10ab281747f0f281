/*
 * Holds one particle emitter's settings as plain fields with paired getters and setters, writes a
 * collection of them to one XML file under Global.mBaseDir, and reads such a file back through a
 * single shared SAX handler into a map. Particle.cloneConfig copies each field one by one, and
 * exportXML writes each field as its own element, so a new field has to be added in both places or
 * it is silently dropped by copies and saves.
 */
package csa.tiletools.particle;

import csa.Global;
import csa.util.UtilityString;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ParticleData {
	protected String mClass = "";
	public String mName = "";
	protected int mGenerateEachTick = 0;
	/**
	 * Particle adds this to a counter on each update and clamps it at 255; with 51 the opacity
	 * after one update is (255-51)/255 = 0.8, and after five updates the counter hits 255, opacity
	 * becomes 0 and the particle's life is set to 0. Zero or less turns fading off.
	 */
	protected float mFade = 0; // fade out step per update
	/**
	 * The angle is kept modulo 360 and truncated to int in the cache key, so a step of 30 returns
	 * to 0 after 12 updates, while a step of 0.4 reuses one cached image until the whole degree
	 * changes.
	 */
	protected float mRotate = 0;	// rotation step per update
	protected String mEmitterName = ""; 
	/**
	 * Particle uses this, as a decimal string, to pick the shared cache of rendered images; the
	 * key inside that cache holds only fade, colour and angle, so particles sharing an ID reuse
	 * each other's images whatever their image name.
	 */
	protected int mEmitterID = 0;
	protected int mPositionX = 0;
	protected int mPositionY = 0;
	protected int mWidth = 0;
	protected int mHeight = 0;
	/**
	 * Copied into the particle's life counter; isActive reports false at 0 or below, so a value of
	 * 0 makes a particle inactive from the start.
	 */
	protected int mLife = 0;
	protected float mLifeReduce = 0;
	/**
	 * With the random flag set, Random.nextInt gives 0 to this value minus one, and nextInt throws
	 * IllegalArgumentException when the value is 0 or negative.
	 */
	protected int mEmitPositionX = 0; // start x, or the random range if mEmitPositionXRandom
	/**
	 * Same rule as mEmitPositionX: a fixed start y, or the exclusive upper bound for a random one.
	 */
	protected int mEmitPositionY = 0;
	protected boolean mEmitPositionXRandom = false;
	protected boolean mEmitPositionYRandom = false;
	protected boolean mUseTint = false; // tint on / off
	/**
	 * Passed to new Color(int), which reads only the RGB bits, and used as the tint filled over
	 * the texture when mUseTint is set.
	 */
	protected int mstartColor = 0; // start color
	protected int mendColor = 0; // end color
	protected boolean mcolorAdditive = false;
	/**
	 * Particle looks this up through ImageCache. Without an image the particle has nothing to
	 * render and is not drawn.
	 */
	protected String mParticleImageName = "";
	protected String mParticleEmitterName = "";
	/**
	 * Subtracted from the particle's y on each update, so a positive value lowers y by that much
	 * per update.
	 */
	protected float mStartVelocity1 = 0;
	protected float mStartVelocity2 = 0;
	protected int mStartAngle1 = 0;
	protected float mAccelerationX = 0;
	protected float mAccelerationY = 0;
	protected float mtangentialAcceleration = 0;
	protected float mradialAcceleration = 0;
	protected int mStartAngle2 = 0;
	
	public String getName() { return mName; }
	public void setName(String n) { mName = n; }
	public String getCClass() { return mClass; }
	public void setCClass(String c) { mClass = c; }
	public int getGenerateEachTick() { return mGenerateEachTick; }
	public void setGenerateEachTick(int GenerateEachTick) { mGenerateEachTick = GenerateEachTick; }
	public float getFade() { return mFade; }
	public void setFade(float Fade) { mFade = Fade; }
	public float getRotate() { return mRotate; }
	public void setRotate(float Rotate) { mRotate = Rotate; }
	public String getEmitterName() { return mEmitterName; }
	public void setEmitterName(String EmitterName) { mEmitterName = EmitterName; }
	public int getEmitterID() { return mEmitterID; }
	public void setEmitterID(int EmitterID) { mEmitterID = EmitterID; }
	public int getPositionX() { return mPositionX; }
	public void setPositionX(int PositionX) { mPositionX = PositionX; }
	public int getPositionY() { return mPositionY; }
	public void setPositionY(int PositionY) { mPositionY = PositionY; }
	public int getWidth() { return mWidth; }
	public void setWidth(int Width) { mWidth = Width; }
	public int getHeight() { return mHeight; }
	public void setHeight(int Height) { mHeight = Height; }
	public int getLife() { return mLife; }
	public void setLife(int Life) { mLife = Life; }
	public float getLifeReduce() { return mLifeReduce; }
	public void setLifeReduce(float LifeReduce) { mLifeReduce = LifeReduce; }
	public int getEmitPositionX() { return mEmitPositionX; }
	public void setEmitPositionX(int EmitPositionX) { mEmitPositionX = EmitPositionX; }
	public int getEmitPositionY() { return mEmitPositionY; }
	public void setEmitPositionY(int EmitPositionY) { mEmitPositionY = EmitPositionY; }
	public boolean getEmitPositionXRandom() { return mEmitPositionXRandom; }
	public void setEmitPositionXRandom(boolean EmitPositionXRandom) { mEmitPositionXRandom = EmitPositionXRandom; }
	public boolean getEmitPositionYRandom() { return mEmitPositionYRandom; }
	public void setEmitPositionYRandom(boolean EmitPositionYRandom) { mEmitPositionYRandom = EmitPositionYRandom; }
	public boolean getUseTint() { return mUseTint; }
	public void setUseTint(boolean UseTint) { mUseTint = UseTint; }
	public int getstartColor() { return mstartColor; }
	public void setstartColor(int startColor) { mstartColor = startColor; }
	public int getendColor() { return mendColor; }
	public void setendColor(int endColor) { mendColor = endColor; }
	public boolean getcolorAdditive() { return mcolorAdditive; }
	public void setcolorAdditive(boolean colorAdditive) { mcolorAdditive = colorAdditive; }
	public String getParticleImageName() { return mParticleImageName; }
	public void setParticleImageName(String ParticleImageName) { mParticleImageName = ParticleImageName; }
	public String getParticleEmitterName() { return mParticleEmitterName; }
	public void setParticleEmitterName(String ParticleEmitterName) { mParticleEmitterName = ParticleEmitterName; }
	public float getStartVelocity1() { return mStartVelocity1; }
	public void setStartVelocity1(float StartVelocity1) { mStartVelocity1 = StartVelocity1; }
	public float getStartVelocity2() { return mStartVelocity2; }
	public void setStartVelocity2(float StartVelocity2) { mStartVelocity2 = StartVelocity2; }
	public int getStartAngle1() { return mStartAngle1; }
	public void setStartAngle1(int StartAngle1) { mStartAngle1 = StartAngle1; }
	public float getAccelerationX() { return mAccelerationX; }
	public void setAccelerationX(float AccelerationX) { mAccelerationX = AccelerationX; }
	public float getAccelerationY() { return mAccelerationY; }
	public void setAccelerationY(float AccelerationY) { mAccelerationY = AccelerationY; }
	public float gettangentialAcceleration() { return mtangentialAcceleration; }
	public void settangentialAcceleration(float tangentialAcceleration) { mtangentialAcceleration = tangentialAcceleration; }
	public float getradialAcceleration() { return mradialAcceleration; }
	public void setradialAcceleration(float radialAcceleration) { mradialAcceleration = radialAcceleration; }
	public int getStartAngle2() { return mStartAngle2; }
	public void setStartAngle2(int StartAngle2) { mStartAngle2 = StartAngle2; }
	
	/**
	 * String fields go through UtilityString.toXML, while numbers and booleans use Java's default
	 * text form, so a float of 0 is written as 0.0 and a boolean as true or false. Element names
	 * are the field names without the m prefix.
	 */
	private String exportXML() {
		StringBuffer s = new StringBuffer();
		s.append("\t<ParticleData>\n");
		s.append("\t\t<Class>"+ UtilityString.toXML(mClass)+"</Class>\n"); 
		s.append("\t\t<Name>"+ UtilityString.toXML(mName)+"</Name>\n"); 
		s.append("\t\t<GenerateEachTick>"+mGenerateEachTick+"</GenerateEachTick>\n"); 
		s.append("\t\t<Fade>"+mFade+"</Fade>\n"); 
		s.append("\t\t<Rotate>"+mRotate+"</Rotate>\n"); 
		s.append("\t\t<EmitterName>"+ UtilityString.toXML(mEmitterName)+"</EmitterName>\n"); 
		s.append("\t\t<EmitterID>"+mEmitterID+"</EmitterID>\n"); 
		s.append("\t\t<PositionX>"+mPositionX+"</PositionX>\n"); 
		s.append("\t\t<PositionY>"+mPositionY+"</PositionY>\n"); 
		s.append("\t\t<Width>"+mWidth+"</Width>\n"); 
		s.append("\t\t<Height>"+mHeight+"</Height>\n"); 
		s.append("\t\t<Life>"+mLife+"</Life>\n"); 
		s.append("\t\t<LifeReduce>"+mLifeReduce+"</LifeReduce>\n"); 
		s.append("\t\t<EmitPositionX>"+mEmitPositionX+"</EmitPositionX>\n"); 
		s.append("\t\t<EmitPositionY>"+mEmitPositionY+"</EmitPositionY>\n"); 
		s.append("\t\t<EmitPositionXRandom>"+mEmitPositionXRandom+"</EmitPositionXRandom>\n"); 
		s.append("\t\t<EmitPositionYRandom>"+mEmitPositionYRandom+"</EmitPositionYRandom>\n"); 
		s.append("\t\t<UseTint>"+mUseTint+"</UseTint>\n"); 
		s.append("\t\t<startColor>"+mstartColor+"</startColor>\n"); 
		s.append("\t\t<endColor>"+mendColor+"</endColor>\n"); 
		s.append("\t\t<colorAdditive>"+mcolorAdditive+"</colorAdditive>\n"); 
		s.append("\t\t<ParticleImageName>"+ UtilityString.toXML(mParticleImageName)+"</ParticleImageName>\n"); 
		s.append("\t\t<ParticleEmitterName>"+ UtilityString.toXML(mParticleEmitterName)+"</ParticleEmitterName>\n"); 
		s.append("\t\t<StartVelocity1>"+mStartVelocity1+"</StartVelocity1>\n"); 
		s.append("\t\t<StartVelocity2>"+mStartVelocity2+"</StartVelocity2>\n"); 
		s.append("\t\t<StartAngle1>"+mStartAngle1+"</StartAngle1>\n"); 
		s.append("\t\t<AccelerationX>"+mAccelerationX+"</AccelerationX>\n"); 
		s.append("\t\t<AccelerationY>"+mAccelerationY+"</AccelerationY>\n"); 
		s.append("\t\t<tangentialAcceleration>"+mtangentialAcceleration+"</tangentialAcceleration>\n"); 
		s.append("\t\t<radialAcceleration>"+mradialAcceleration+"</radialAcceleration>\n"); 
		s.append("\t\t<StartAngle2>"+mStartAngle2+"</StartAngle2>\n"); 
		s.append("\t</ParticleData>\n");
		return  s.toString();
		}
	
	@Override
	public String toString() {
		return mName;
	}
	
	/**
	 * One handler instance serves every load, so the map has to be taken from getLastHashMap right
	 * after its own parse, as getHashMapFromXML does.
	 */
	private static ParticleDataXMLHandler XMLHANDLER =  new ParticleDataXMLHandler(); 

	public static ParticleDataXMLHandler getXMLParseHandler() {
		return XMLHANDLER;
	}

	/**
	 * The path is plain concatenation with no separator added. Only opening the file can throw
	 * here, because PrintWriter does not throw on print; a failed write is read from checkError
	 * after close, so false means the file could not be opened or written. An empty collection
	 * writes only the root element.
	 */
	public static boolean saveCollectionAsXML(String filename, Collection<ParticleData> col) {
		try {
			// The named charset makes the written bytes match the encoding the XML reader assumes
			// when the declaration names none.
			PrintWriter pw = new PrintWriter (Global.mBaseDir+filename, "UTF-8");
			pw.print("<?xml version=\"1.0\"?>\n");
			pw.print("<AllParticleData>\n");
			Iterator<ParticleData> iter = col.iterator();
			while (iter.hasNext()) {
				ParticleData item = iter.next();
				pw.print(item.exportXML());
			}
			pw.print("</AllParticleData>\n");
			pw.close();
			// checkError flushes and reports whether any print or the close failed, since
			// PrintWriter itself swallows those errors.
			return !pw.checkError();
		} catch (IOException e) {
			System.err.println (e.toString());
			return false;
		}
	}

	/**
	 * The result starts as an empty map, so when anything thrown during setup or parsing is
	 * caught, the caller gets that empty map after the error dialog instead of an exception.
	 */
	public static HashMap<String, ParticleData> getHashMapFromXML(String filename) {
		HashMap<String, ParticleData> filters = new HashMap<String, ParticleData>();
		try {
			// create SAX parser
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Refusing any DOCTYPE keeps the parser from loading external DTDs or expanding
			// entities. A parser that does not know this feature throws here, which ends in the
			// catch below with an empty result.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			SAXParser saxParser = factory.newSAXParser();
			// start parsing
			ParticleDataXMLHandler h = getXMLParseHandler();
			// This parse overload takes the string as a URI or system ID, so Global.mBaseDir plus
			// the name must form a path the parser can resolve.
			saxParser.parse(Global.mBaseDir + filename, h);
			filters = h.getLastHashMap();
		} catch (Throwable e) {
			e.printStackTrace();
			// The dialog has no parent window and is modal, so the load call blocks until the user
			// dismisses it.
			JOptionPane.showMessageDialog(null,e.toString(),"ParticleData Load Error...",JOptionPane.INFORMATION_MESSAGE);			
		}
		return filters;
	}
}

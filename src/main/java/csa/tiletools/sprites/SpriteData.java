/*
 * Holds one sprite definition as plain fields and lists, and moves collections of such definitions
 * to and from an XML file under Global.mBaseDir. Callers fill an instance through the setters or
 * the public mName field. saveCollectionAsXML asks each item for its private exportXML fragment
 * and wraps all fragments in one AllSpriteData root. getHashMapFromXML feeds the file to a SAX
 * parser using one static SpriteDataXMLHandler shared by every call, and returns the map that
 * handler gives back after parsing. The tag names written here define the file format, so renaming
 * one changes every file saved afterwards.
 */
package csa.tiletools.sprites;

import csa.Global;
import csa.util.UtilityString;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Every list field starts as an empty Vector, so getters return null only after a setter was given
 * null. exportXML calls size() on each list, so a null list makes it throw NullPointerException.
 */
public class SpriteData {

	/**
	 * Exposed through getCClass/setCClass because a method named getClass could not be declared
	 * here, since Object.getClass is final.
	 */
	protected String mClass = "";
	/**
	 * Public as well as reachable through getName/setName, so it can be changed directly; toString
	 * returns it.
	 */
	public String mName = "";
	protected int mWidth = 0;
	protected int mHeight = 0;
	protected int mType = 0;

	/**
	 * The three attribute lists are separate Vectors. exportXML writes each one under its own
	 * container using its own size, so nothing here keeps their lengths equal.
	 */
	protected Vector<String> mAtrributeName = new Vector<String>();
	protected Vector<String> mAttributeType = new Vector<String>();
	protected Vector<String> mAttributeValue = new Vector<String>();

	protected String mID = "";
	protected String mDescription = "";
	protected boolean mForceSpriteSize = false;

	protected Vector<String> mActionString = new Vector<String>();
	protected Vector<String> mImageSetName = new Vector<String>();

	/**
	 * Image names and the X and Y step deltas are also separate lists. Deltas are written in
	 * Integer string form, so -3 becomes
	 * <ActionDirectionAnimationStepDeltaX>-3</ActionDirectionAnimationStepDeltaX>.
	 */
	protected Vector<String> mActionDirectionImageName = new Vector<String>();
	protected boolean mStepsAbsolut = false;
	protected Vector<Integer> mActionDirectionAnimationStepDeltaX = new Vector<Integer>();
	protected Vector<Integer> mActionDirectionAnimationStepDeltaY = new Vector<Integer>();

	protected Vector<String> mSubsequentAction = new Vector<String>();
	/**
	 * Each Boolean is written as the text true or false.
	 */
	protected Vector<Boolean> mLoopAction = new Vector<Boolean>();

	protected String mPoolName = "";
	protected boolean mAutomaticMovment = false;
	protected boolean mUpdateWhenNotInViewport = false;

	protected boolean mBackShadow = false;
	protected int mBackThickness = 0;
	protected int mBackAntialiazing = 0;
	/**
	 * Colour components are stored as given with no range check, so setBack_R(300) writes
	 * <Back_R>300</Back_R>.
	 */
	protected int mBack_R = 0;
	protected int mBack_G = 0;
	protected int mBack_B = 0;

	/**
	 * A fresh instance exports empty Class and Name elements, 0 for WIDTH, HEIGHT and TYPE, false
	 * for every flag, and each list container with no children.
	 */
	public SpriteData() {}


	//
	//	GET / SET
	//

	public String getName() {
		return mName;
	}

	public void setName( final String name ) {
		mName = name;
	}

	public String getCClass() {
		return mClass;
	}

	public void setCClass( final String cClass ) {
		mClass = cClass;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth( final int Width ) {
		this.mWidth = Width;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight( final int Height ) {
		this.mHeight = Height;
	}

	public int getType() {
		return mType;
	}

	public void setType( final int Type ) {
		this.mType = Type;
	}

	/**
	 * Getters for list fields return the stored Vector itself, so adding to the returned list
	 * changes this sprite and what exportXML writes.
	 */
	public Vector<String> getAtrributeName() {
		return mAtrributeName;
	}

	/**
	 * Setters for list fields keep the caller's Vector rather than a copy, so later changes the
	 * caller makes to that Vector show up here too.
	 */
	public void setAtrributeName( final Vector<String> AtrributeName ) {
		this.mAtrributeName = AtrributeName;
	}

	public Vector<String> getAttributeType() {
		return mAttributeType;
	}

	public void setAttributeType( final Vector<String> AttributeType ) {
		this.mAttributeType = AttributeType;
	}

	public Vector<String> getAttributeValue() {
		return mAttributeValue;
	}

	public void setAttributeValue( final Vector<String> AttributeValue ) {
		this.mAttributeValue = AttributeValue;
	}

	public String getID() {
		return mID;
	}

	public void setID( final String ID ) {
		this.mID = ID;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription( final String Description ) {
		this.mDescription = Description;
	}

	public boolean getForceSpriteSize() {
		return mForceSpriteSize;
	}

	public void setForceSpriteSize( final boolean ForceSpriteSize ) {
		this.mForceSpriteSize = ForceSpriteSize;
	}

	public Vector<String> getActionString() {
		return mActionString;
	}

	public void setActionString( final Vector<String> ActionString ) {
		this.mActionString = ActionString;
	}

	public Vector<String> getImageSetName() {
		return mImageSetName;
	}

	public void setImageSetName( final Vector<String> ImageSetName ) {
		this.mImageSetName = ImageSetName;
	}

	public Vector<String> getActionDirectionImageName() {
		return mActionDirectionImageName;
	}

	public void setActionDirectionImageName( final Vector<String> ActionDirectionImageName ) {
		this.mActionDirectionImageName = ActionDirectionImageName;
	}

	public boolean getStepsAbsolut() {
		return mStepsAbsolut;
	}

	public void setStepsAbsolut( final boolean StepsAbsolut ) {
		this.mStepsAbsolut = StepsAbsolut;
	}

	public Vector<Integer> getActionDirectionAnimationStepDeltaX() {
		return mActionDirectionAnimationStepDeltaX;
	}

	public void setActionDirectionAnimationStepDeltaX( final Vector<Integer> ActionDirectionAnimationStepDeltaX ) {
		this.mActionDirectionAnimationStepDeltaX = ActionDirectionAnimationStepDeltaX;
	}

	public Vector<Integer> getActionDirectionAnimationStepDeltaY() {
		return mActionDirectionAnimationStepDeltaY;
	}

	public void setActionDirectionAnimationStepDeltaY( final Vector<Integer> ActionDirectionAnimationStepDeltaY ) {
		this.mActionDirectionAnimationStepDeltaY = ActionDirectionAnimationStepDeltaY;
	}

	public Vector<String> getSubsequentAction() {
		return mSubsequentAction;
	}

	public void setSubsequentAction( final Vector<String> SubsequentAction ) {
		this.mSubsequentAction = SubsequentAction;
	}

	public Vector<Boolean> getLoopAction() {
		return mLoopAction;
	}

	public void setLoopAction( final Vector<Boolean> LoopAction ) {
		this.mLoopAction = LoopAction;
	}

	public String getPoolName() {
		return mPoolName;
	}

	public void setPoolName( final String PoolName ) {
		this.mPoolName = PoolName;
	}

	public boolean getAutomaticMovment() {
		return mAutomaticMovment;
	}

	public void setAutomaticMovment( final boolean AutomaticMovment ) {
		this.mAutomaticMovment = AutomaticMovment;
	}

	public boolean getUpdateWhenNotInViewport() {
		return mUpdateWhenNotInViewport;
	}

	public void setUpdateWhenNotInViewport( final boolean UpdateWhenNotInViewport ) {
		this.mUpdateWhenNotInViewport = UpdateWhenNotInViewport;
	}

	public boolean getBackShadow() {
		return mBackShadow;
	}

	public void setBackShadow( final boolean BackShadow ) {
		this.mBackShadow = BackShadow;
	}

	public int getBackThickness() {
		return mBackThickness;
	}

	public void setBackThickness( final int BackThickness ) {
		this.mBackThickness = BackThickness;
	}

	public int getBackAntialiazing() {
		return mBackAntialiazing;
	}

	public void setBackAntialiazing( final int BackAntialiazing ) {
		this.mBackAntialiazing = BackAntialiazing;
	}

	public int getBack_R() {
		return mBack_R;
	}

	public void setBack_R( final int Back_R ) {
		this.mBack_R = Back_R;
	}

	public int getBack_G() {
		return mBack_G;
	}

	public void setBack_G( final int Back_G ) {
		this.mBack_G = Back_G;
	}

	public int getBack_B() {
		return mBack_B;
	}

	public void setBack_B( final int Back_B ) {
		this.mBack_B = Back_B;
	}

	/**
	 * Builds one indented SpriteData element as text, with fields in a fixed order. String values
	 * go through UtilityString.toXML, while ints and booleans are appended in their Java string
	 * form, so mForceSpriteSize set to true gives <ForceSpriteSize>true</ForceSpriteSize>.
	 */
	private String exportXML() {
		final StringBuffer s = new StringBuffer();

		s.append( "\t<SpriteData>\n" );
		s.append( "\t\t<Class>" + UtilityString.toXML( mClass ) + "</Class>\n" );
		s.append( "\t\t<Name>" + UtilityString.toXML( mName ) + "</Name>\n" );
		s.append( "\t\t<WIDTH>" + mWidth + "</WIDTH>\n" );
		s.append( "\t\t<HEIGHT>" + mHeight + "</HEIGHT>\n" );
		s.append( "\t\t<TYPE>" + mType + "</TYPE>\n" );
		s.append( "\t\t<ATTRIBUTNAMEs>\n" );
		// Each list sits inside a plural container element that is written even when the list is
		// empty, so an empty mAtrributeName yields only the opening and closing ATTRIBUTNAMEs
		// lines.
		for ( int i =0; i < mAtrributeName.size(); i++ ) {
			s.append( "\t\t\t<ATTRIBUTNAME>" + UtilityString.toXML( mAtrributeName.elementAt( i ) ) + "</ATTRIBUTNAME>\n" );
		}
		s.append( "\t\t</ATTRIBUTNAMEs>\n" );
		s.append( "\t\t<ATTRIBUTETYPEs>\n" );
		for ( int i =0; i < mAttributeType.size(); i++ ) {
			s.append( "\t\t\t<ATTRIBUTETYPE>" + UtilityString.toXML( mAttributeType.elementAt( i ) ) + "</ATTRIBUTETYPE>\n" );
		}
		s.append( "\t\t</ATTRIBUTETYPEs>\n" );
		s.append( "\t\t<ATTRIBUTEVALUEs>\n" );
		for ( int i =0; i < mAttributeValue.size(); i++ ) {
			s.append( "\t\t\t<ATTRIBUTEVALUE>" + UtilityString.toXML( mAttributeValue.elementAt( i ) ) + "</ATTRIBUTEVALUE>\n" );
		}
		s.append( "\t\t</ATTRIBUTEVALUEs>\n" );
		s.append( "\t\t<ID>" + UtilityString.toXML( mID ) + "</ID>\n" );
		s.append( "\t\t<DESCRIPTION>" + UtilityString.toXML( mDescription ) + "</DESCRIPTION>\n" );
		s.append( "\t\t<ForceSpriteSize>" + mForceSpriteSize + "</ForceSpriteSize>\n" );

		s.append( "\t\t<ActionStrings>\n" );
		for ( int i =0; i < mActionString.size(); i++ ) {
			s.append( "\t\t\t<ActionString>" + UtilityString.toXML( mActionString.elementAt( i ) ) + "</ActionString>\n" );
		}
		s.append( "\t\t</ActionStrings>\n" );
		s.append( "\t\t<ImageSetNames>\n" );
		for ( int i =0; i < mImageSetName.size(); i++ ) {
			s.append( "\t\t\t<ImageSetName>" + UtilityString.toXML( mImageSetName.elementAt( i ) ) + "</ImageSetName>\n" );
		}
		s.append( "\t\t</ImageSetNames>\n" );

		s.append( "\t\t<ActionDirectionImageNames>\n" );
		for ( int i =0; i < mActionDirectionImageName.size(); i++ ) {
			s.append( "\t\t\t<ActionDirectionImageName>" + UtilityString.toXML( mActionDirectionImageName.elementAt( i ) ) + "</ActionDirectionImageName>\n" );
		}
		s.append( "\t\t</ActionDirectionImageNames>\n" );
		s.append( "\t\t<StepsAbsolut>" + mStepsAbsolut + "</StepsAbsolut>\n" );
		s.append( "\t\t<ActionDirectionAnimationStepDeltaXs>\n" );
		// Integer values are appended without toXML, since their string form holds only digits and
		// a minus sign.
		for ( int i =0; i < mActionDirectionAnimationStepDeltaX.size(); i++ ) {
			s.append( "\t\t\t<ActionDirectionAnimationStepDeltaX>" + mActionDirectionAnimationStepDeltaX.elementAt( i ) + "</ActionDirectionAnimationStepDeltaX>\n" );
		}
		s.append( "\t\t</ActionDirectionAnimationStepDeltaXs>\n" );
		s.append( "\t\t<ActionDirectionAnimationStepDeltaYs>\n" );
		for ( int i =0; i < mActionDirectionAnimationStepDeltaY.size(); i++ ) {
			s.append( "\t\t\t<ActionDirectionAnimationStepDeltaY>" + mActionDirectionAnimationStepDeltaY.elementAt( i ) + "</ActionDirectionAnimationStepDeltaY>\n" );
		}
		s.append( "\t\t</ActionDirectionAnimationStepDeltaYs>\n" );

		s.append( "\t\t<SubsequentActions>\n" );
		for ( int i =0; i < mSubsequentAction.size(); i++ ) {
			s.append( "\t\t\t<SubsequentAction>" + UtilityString.toXML( mSubsequentAction.elementAt( i ) ) + "</SubsequentAction>\n" );
		}
		s.append( "\t\t</SubsequentActions>\n" );
		s.append( "\t\t<LoopActions>\n" );
		for ( int i =0; i < mLoopAction.size(); i++ ) {
			s.append( "\t\t\t<LoopAction>" + mLoopAction.elementAt( i ) + "</LoopAction>\n" );
		}
		s.append( "\t\t</LoopActions>\n" );

		s.append( "\t\t<PoolName>" + UtilityString.toXML( mPoolName ) + "</PoolName>\n" );
		s.append( "\t\t<AutomaticMovment>" + mAutomaticMovment + "</AutomaticMovment>\n" );
		s.append( "\t\t<UpdateWhenNotInViewport>" + mUpdateWhenNotInViewport + "</UpdateWhenNotInViewport>\n" );

		s.append( "\t\t<BackShadow>" + mBackShadow + "</BackShadow>\n" );
		s.append( "\t\t<BackThickness>" + mBackThickness + "</BackThickness>\n" );
		s.append( "\t\t<BackAntialiazing>" + mBackAntialiazing + "</BackAntialiazing>\n" );

		s.append( "\t\t<Back_R>" + mBack_R + "</Back_R>\n" );
		s.append( "\t\t<Back_G>" + mBack_G + "</Back_G>\n" );
		s.append( "\t\t<Back_B>" + mBack_B + "</Back_B>\n" );

		// The one-tab indent matches the item's place directly under the AllSpriteData root that
		// saveCollectionAsXML writes.
		s.append( "\t</SpriteData>\n" );
		return s.toString();
	}


	/**
	 * Returns the bare name, so a sprite whose name was never set shows as an empty string
	 * wherever it is turned into text.
	 */
	@Override
	public String toString() {
		return mName;
	}


	//	******************************************************************************************
	//	XML
	//	******************************************************************************************

	private static SpriteDataXMLHandler XMLHANDLER = new SpriteDataXMLHandler();


	/**
	 * Returns the single handler created when the class loads. Every caller gets the same
	 * instance, and getHashMapFromXML uses it for each load.
	 */
	public static SpriteDataXMLHandler getXMLParseHandler() {
		return XMLHANDLER;
	}


	/**
	 * Writes the whole collection in the collection's iteration order. Returns true only if
	 * opening, writing and closing raised no error. The path is Global.mBaseDir joined to filename
	 * by plain string concatenation, with no separator inserted between them. An empty collection
	 * still gives a file holding an empty AllSpriteData root.
	 */
	public static boolean saveCollectionAsXML( final String filename, final Collection<SpriteData> col ) {
		try {
			// This PrintWriter constructor creates or truncates the file and writes UTF-8. It
			// throws FileNotFoundException or UnsupportedEncodingException, and both are
			// IOExceptions caught below.
			final PrintWriter pw = new PrintWriter( Global.mBaseDir + filename, "UTF-8" );
			pw.print( "<?xml version=\"1.0\"?>\n" );
			pw.print( "<AllSpriteData>\n" );
			SpriteData item;
			for ( final Iterator<SpriteData> iter = col.iterator(); iter.hasNext(); ) {
				item = iter.next();
				pw.print( item.exportXML() );
			}
			pw.print( "</AllSpriteData>\n" );
			pw.close();
			// After close, checkError reports whether any print or the close itself failed.
			// PrintWriter swallows those IOExceptions and only sets this flag.
			if ( pw.checkError() ) return false;
		} catch ( final IOException e ) {
			System.err.println( e.toString() );
			// The file could not be opened; a failed write returns false through checkError above.
			return false;
		}
		return true;
	}


	/**
	 * Parses Global.mBaseDir + filename and returns the handler's map. Any Throwable is printed,
	 * shown in a dialog and answered with the empty map created below, whether it comes from
	 * parser setup, an unreadable file or malformed XML. filters is replaced only after parse
	 * returns normally, so a file cut off halfway gives the caller an empty map, not a partial
	 * one.
	 */
	public static HashMap<String, SpriteData> getHashMapFromXML( final String filename ) {
		HashMap<String, SpriteData> filters = new HashMap<String, SpriteData>();

		try {
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			// no external entities
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			// Both setFeature calls above throw SAXNotRecognizedException or
			// SAXNotSupportedException if the factory lacks the feature, and that also ends in the
			// catch below.
			final SAXParser saxParser = factory.newSAXParser();
			final SpriteDataXMLHandler h = getXMLParseHandler();
			saxParser.parse( Global.mBaseDir + filename, h );
			// The handler instance is shared, so its map is read right after this parse returns.
			// The object the handler returns is passed on as is, with no copy made here.
			filters = h.getLastHashMap();
		} catch ( final Throwable e ) {
			e.printStackTrace();
			// A null parent makes JOptionPane centre the dialog on the screen. The call blocks
			// until the user closes the dialog, and only then does the empty map go back to the
			// caller.
			JOptionPane.showMessageDialog( null, e.toString(), "SpriteData Load Error...", JOptionPane.INFORMATION_MESSAGE );
		}
		return filters;
	}


}

/*
 * Builds a map of ParticleData objects from a SAX parse of an XML document, keyed by each entry's
 * name. startDocument creates a fresh map. Each ParticleData start tag creates a new ParticleData
 * and empties the text buffers. characters appends element text either straight into the Class and
 * Name fields or into the buffer named after the current element. The ParticleData end tag
 * converts each buffer into its typed field and stores the object. Element names are matched
 * without regard to case, and the result is read through getLastHashMap once the parse has
 * finished.
 */
package csa.tiletools.particle;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Its fields carry state from one SAX callback to the next, so one instance serves one parse at a
 * time.
 */
public class ParticleDataXMLHandler extends DefaultHandler {
  // temporary storage
  private   ParticleData mCurrentData = null;
  /**
   * Holds the qualified name of the most recently opened element; it is set on every start tag and
   * reset to null on every end tag, so whitespace between tags matches no element and is not
   * appended anywhere.
   */
  private   String mCurrentElement = null;

  // mapping element data to particle data
  private String mGenerateEachTick = "";
  /**
   * Each buffer collects the raw text of the element with the matching name inside the current
   * ParticleData; they start empty and are emptied at every ParticleData start tag and again after
   * conversion.
   */
  private String mFade = "";
  private String mRotate = "";
  private String mEmitterName = "";
  private String mEmitterID = "";
  private String mPositionX = "";
  private String mPositionY = "";
  private String mWidth = "";
  private String mHeight = "";
  private String mLife = "";
  private String mLifeReduce = "";
  private String mEmitPositionX = "";
  private String mEmitPositionY = "";
  private String mEmitPositionXRandom = "";
  private String mEmitPositionYRandom = "";
  private String mUseTint = "";
  private String mstartColor = "";
  private String mendColor = "";
  private String mcolorAdditive = "";
  private String mParticleImageName = "";
  private String mParticleEmitterName = "";
  private String mStartVelocity1 = "";
  private String mStartVelocity2 = "";
  private String mStartAngle1 = "";
  private String mAccelerationX = "";
  private String mAccelerationY = "";
  private String mtangentialAcceleration = "";
  private String mradialAcceleration = "";
  private String mStartAngle2 = "";

  /**
   * Result of the latest parse, keyed by ParticleData.mName; a later entry with the same name
   * replaces the earlier one.
   */
  private HashMap<String,ParticleData> mParticleData;
  /**
   * Returns the map itself; each parse creates a new map, so a map obtained from an earlier parse
   * keeps its contents.
   */
  public HashMap<String,ParticleData> getLastHashMap() { return mParticleData; }

  public void startDocument() throws SAXException {
    // Creates an object up front so that Class or Name text seen before any ParticleData tag has
    // somewhere to go.
    mCurrentData = new ParticleData();
    mParticleData = new HashMap<String,ParticleData>();
  }

  public void endDocument() throws SAXException {
  }

  public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
    // Recorded for every element, including ParticleData itself, whose own text matches no branch
    // in characters.
    mCurrentElement=qName;
    if (qName.equalsIgnoreCase("ParticleData")) {
      // create new node
      mCurrentData = new ParticleData();

      // clear data
      {{ // Group= Clear All
        // Emptying the buffers here drops any text gathered outside a ParticleData element, which
        // would otherwise be prefixed to this entry's values.
        mGenerateEachTick = "";
        mFade = "";
        mRotate = "";
        mEmitterName = "";
        mEmitterID = "";
        mPositionX = "";
        mPositionY = "";
        mWidth = "";
        mHeight = "";
        mLife = "";
        mLifeReduce = "";
        mEmitPositionX = "";
        mEmitPositionY = "";
        mEmitPositionXRandom = "";
        mEmitPositionYRandom = "";
        mUseTint = "";
        mstartColor = "";
        mendColor = "";
        mcolorAdditive = "";
        mParticleImageName = "";
        mParticleEmitterName = "";
        mStartVelocity1 = "";
        mStartVelocity2 = "";
        mStartAngle1 = "";
        mAccelerationX = "";
        mAccelerationY = "";
        mtangentialAcceleration = "";
        mradialAcceleration = "";
        mStartAngle2 = "";
      }}
    }
  }

  /**
   * SAX may split one element's text over several calls, so every branch appends rather than
   * assigns; "12" arriving as "1" and then "2" still ends up as "12".
   */
  public void characters(char ch[], int start, int length) {
    // get all data
    String s = new String(ch,start,length);

    // check if set
    if (mCurrentElement==null) return;

    // Class and Name text goes directly into the ParticleData fields, not into a buffer, so it is
    // joined onto whatever value those fields hold when the object is created.
    if (mCurrentElement.equalsIgnoreCase("Class")) {
      mCurrentData.mClass = mCurrentData.mClass + s;
    }

    // The accumulated name becomes the map key at the ParticleData end tag.
    if (mCurrentElement.equalsIgnoreCase("Name")) {
      mCurrentData.mName = mCurrentData.mName + s;
    }

    if (mCurrentElement.equalsIgnoreCase("GenerateEachTick")) {
      mGenerateEachTick = mGenerateEachTick + s;
    }

    if (mCurrentElement.equalsIgnoreCase("Fade")) {
      mFade = mFade + s;
    }

    if (mCurrentElement.equalsIgnoreCase("Rotate")) {
      mRotate = mRotate + s;
    }

    if (mCurrentElement.equalsIgnoreCase("EmitterName")) {
      mEmitterName = mEmitterName + s;
    }

    if (mCurrentElement.equalsIgnoreCase("EmitterID")) {
      mEmitterID = mEmitterID + s;
    }

    if (mCurrentElement.equalsIgnoreCase("PositionX")) {
      mPositionX = mPositionX + s;
    }

    if (mCurrentElement.equalsIgnoreCase("PositionY")) {
      mPositionY = mPositionY + s;
    }

    if (mCurrentElement.equalsIgnoreCase("Width")) {
      mWidth = mWidth + s;
    }

    if (mCurrentElement.equalsIgnoreCase("Height")) {
      mHeight = mHeight + s;
    }

    if (mCurrentElement.equalsIgnoreCase("Life")) {
      mLife = mLife + s;
    }

    if (mCurrentElement.equalsIgnoreCase("LifeReduce")) {
      mLifeReduce = mLifeReduce + s;
    }

    if (mCurrentElement.equalsIgnoreCase("EmitPositionX")) {
      mEmitPositionX = mEmitPositionX + s;
    }

    if (mCurrentElement.equalsIgnoreCase("EmitPositionY")) {
      mEmitPositionY = mEmitPositionY + s;
    }

    if (mCurrentElement.equalsIgnoreCase("EmitPositionXRandom")) {
      mEmitPositionXRandom = mEmitPositionXRandom + s;
    }

    if (mCurrentElement.equalsIgnoreCase("EmitPositionYRandom")) {
      mEmitPositionYRandom = mEmitPositionYRandom + s;
    }

    if (mCurrentElement.equalsIgnoreCase("UseTint")) {
      mUseTint = mUseTint + s;
    }

    // Colour text is later read with Integer.parseInt, so only a decimal integer such as -16777216
    // takes effect; a hex form such as ff0000 fails to parse and is ignored.
    if (mCurrentElement.equalsIgnoreCase("startColor")) {
      mstartColor = mstartColor + s;
    }

    if (mCurrentElement.equalsIgnoreCase("endColor")) {
      mendColor = mendColor + s;
    }

    if (mCurrentElement.equalsIgnoreCase("colorAdditive")) {
      mcolorAdditive = mcolorAdditive + s;
    }

    if (mCurrentElement.equalsIgnoreCase("ParticleImageName")) {
      mParticleImageName = mParticleImageName + s;
    }

    if (mCurrentElement.equalsIgnoreCase("ParticleEmitterName")) {
      mParticleEmitterName = mParticleEmitterName + s;
    }

    if (mCurrentElement.equalsIgnoreCase("StartVelocity1")) {
      mStartVelocity1 = mStartVelocity1 + s;
    }

    if (mCurrentElement.equalsIgnoreCase("StartVelocity2")) {
      mStartVelocity2 = mStartVelocity2 + s;
    }

    if (mCurrentElement.equalsIgnoreCase("StartAngle1")) {
      mStartAngle1 = mStartAngle1 + s;
    }

    if (mCurrentElement.equalsIgnoreCase("AccelerationX")) {
      mAccelerationX = mAccelerationX + s;
    }

    if (mCurrentElement.equalsIgnoreCase("AccelerationY")) {
      mAccelerationY = mAccelerationY + s;
    }

    if (mCurrentElement.equalsIgnoreCase("tangentialAcceleration")) {
      mtangentialAcceleration = mtangentialAcceleration + s;
    }

    if (mCurrentElement.equalsIgnoreCase("radialAcceleration")) {
      mradialAcceleration = mradialAcceleration + s;
    }

    if (mCurrentElement.equalsIgnoreCase("StartAngle2")) {
      mStartAngle2 = mStartAngle2 + s;
    }

  }

  /**
   * Only the ParticleData end tag triggers conversion; every other end tag just clears
   * mCurrentElement at the bottom.
   */
  public void endElement(String uri, String localName, String qName) throws SAXException {
    if ("ParticleData".equalsIgnoreCase(qName)) {
      // write everything
      if (mCurrentData!=null) {
        // convert data
        {{ // Group= Write All
          // ParticleData.mGenerateEachTick
          try {
            // Each numeric conversion is wrapped, so a missing, empty or malformed value leaves
            // the field as the new ParticleData set it; an empty buffer makes Integer.parseInt
            // throw NumberFormatException, which is swallowed. Integer.parseInt also rejects
            // surrounding whitespace, so " 5" is ignored, while Float.parseFloat trims it.
            mCurrentData.mGenerateEachTick = Integer.parseInt(mGenerateEachTick); // do conversion
          } catch (Throwable t) {
          }
          // Each buffer is emptied right after use, so its text cannot carry over into the next
          // entry even if that entry lacks the element.
          mGenerateEachTick = ""; // clear

          // ParticleData.mFade
          try {
            mCurrentData.mFade = Float.parseFloat(mFade); // do conversion
          } catch (Throwable t) {
          }
          mFade = ""; // clear

          // ParticleData.mRotate
          try {
            mCurrentData.mRotate = Float.parseFloat(mRotate); // do conversion
          } catch (Throwable t) {
          }
          mRotate = ""; // clear

          {{ // ParticleData.mEmitterName
            // nope! (already string)
            mCurrentData.mEmitterName = mEmitterName; // copy
            // The string was copied unconverted on the line above, so a missing element leaves an
            // empty string in the field rather than its initial value.
            mEmitterName = ""; // clear
          }}

          // ParticleData.mEmitterID
          try {
            mCurrentData.mEmitterID = Integer.parseInt(mEmitterID); // do conversion
          } catch (Throwable t) {
          }
          mEmitterID = ""; // clear

          // ParticleData.mPositionX
          try {
            mCurrentData.mPositionX = Integer.parseInt(mPositionX); // do conversion
          } catch (Throwable t) {
          }
          mPositionX = ""; // clear

          // ParticleData.mPositionY
          try {
            mCurrentData.mPositionY = Integer.parseInt(mPositionY); // do conversion
          } catch (Throwable t) {
          }
          mPositionY = ""; // clear

          // ParticleData.mWidth
          try {
            mCurrentData.mWidth = Integer.parseInt(mWidth); // do conversion
          } catch (Throwable t) {
          }
          mWidth = ""; // clear

          // ParticleData.mHeight
          try {
            mCurrentData.mHeight = Integer.parseInt(mHeight); // do conversion
          } catch (Throwable t) {
          }
          mHeight = ""; // clear

          // ParticleData.mLife
          try {
            mCurrentData.mLife = Integer.parseInt(mLife); // do conversion
          } catch (Throwable t) {
          }
          mLife = ""; // clear

          // ParticleData.mLifeReduce
          try {
            mCurrentData.mLifeReduce = Float.parseFloat(mLifeReduce); // do conversion
          } catch (Throwable t) {
          }
          mLifeReduce = ""; // clear

          // ParticleData.mEmitPositionX
          try {
            mCurrentData.mEmitPositionX = Integer.parseInt(mEmitPositionX); // do conversion
          } catch (Throwable t) {
          }
          mEmitPositionX = ""; // clear

          // ParticleData.mEmitPositionY
          try {
            mCurrentData.mEmitPositionY = Integer.parseInt(mEmitPositionY); // do conversion
          } catch (Throwable t) {
          }
          mEmitPositionY = ""; // clear

          // ParticleData.mEmitPositionXRandom
          try {
            // Boolean.parseBoolean never throws; it yields true only for "true" in any letter case
            // and false otherwise, so a missing or empty element sets the flag to false instead of
            // keeping a default.
            mCurrentData.mEmitPositionXRandom = Boolean.parseBoolean(mEmitPositionXRandom); // do conversion
          } catch (Throwable t) {
          }
          mEmitPositionXRandom = ""; // clear

          // ParticleData.mEmitPositionYRandom
          try {
            mCurrentData.mEmitPositionYRandom = Boolean.parseBoolean(mEmitPositionYRandom); // do conversion
          } catch (Throwable t) {
          }
          mEmitPositionYRandom = ""; // clear

          // ParticleData.mUseTint
          try {
            mCurrentData.mUseTint = Boolean.parseBoolean(mUseTint); // do conversion
          } catch (Throwable t) {
          }
          mUseTint = ""; // clear

          // ParticleData.mstartColor
          try {
            mCurrentData.mstartColor = Integer.parseInt(mstartColor); // do conversion
          } catch (Throwable t) {
          }
          mstartColor = ""; // clear

          // ParticleData.mendColor
          try {
            mCurrentData.mendColor = Integer.parseInt(mendColor); // do conversion
          } catch (Throwable t) {
          }
          mendColor = ""; // clear

          {{ // ParticleData.mcolorAdditive
            // copy boolean
            try {
              // ParticleEngine.render checks this flag to decide whether the frame is drawn
              // through the additive plane.
              mCurrentData.mcolorAdditive = Boolean.parseBoolean(mcolorAdditive); // do conversion
            } catch (Throwable t) {
            }
            mcolorAdditive = ""; // clear
          }}

          {{ // ParticleData.mParticleImageName
            // nope! (already string)
            mCurrentData.mParticleImageName = mParticleImageName; // copy
            mParticleImageName = ""; // clear
          }}

          {{ // ParticleData.mParticleEmitterName
            // nope! (already string)
            mCurrentData.mParticleEmitterName = mParticleEmitterName; // copy
            mParticleEmitterName = ""; // clear
          }}

          // ParticleData.mStartVelocity1
          try {
            mCurrentData.mStartVelocity1 = Float.parseFloat(mStartVelocity1); // do conversion
          } catch (Throwable t) {
          }
          mStartVelocity1 = ""; // clear

          // ParticleData.mStartVelocity2
          try {
            mCurrentData.mStartVelocity2 = Float.parseFloat(mStartVelocity2); // do conversion
          } catch (Throwable t) {
          }
          mStartVelocity2 = ""; // clear

          // ParticleData.mStartAngle1
          try {
            // Start angles are parsed as integers, so text such as "45.0" fails and the field
            // keeps its initial value.
            mCurrentData.mStartAngle1 = Integer.parseInt(mStartAngle1); // do conversion
          } catch (Throwable t) {
          }
          mStartAngle1 = ""; // clear

          // ParticleData.mAccelerationX
          try {
            mCurrentData.mAccelerationX = Float.parseFloat(mAccelerationX); // do conversion
          } catch (Throwable t) {
          }
          mAccelerationX = ""; // clear

          // ParticleData.mAccelerationY
          try {
            mCurrentData.mAccelerationY = Float.parseFloat(mAccelerationY); // do conversion
          } catch (Throwable t) {
          }
          mAccelerationY = ""; // clear

          // ParticleData.mtangentialAcceleration
          try {
            mCurrentData.mtangentialAcceleration = Float.parseFloat(mtangentialAcceleration); // do conversion
          } catch (Throwable t) {
          }
          mtangentialAcceleration = ""; // clear

          // ParticleData.mradialAcceleration
          try {
            mCurrentData.mradialAcceleration = Float.parseFloat(mradialAcceleration); // do conversion
          } catch (Throwable t) {
          }
          mradialAcceleration = ""; // clear

          // ParticleData.mStartAngle2
          try {
            mCurrentData.mStartAngle2 = Integer.parseInt(mStartAngle2); // do conversion
          } catch (Throwable t) {
          }
          mStartAngle2 = ""; // clear

        }}
        // add to hashmap
        mParticleData.put(mCurrentData.mName,mCurrentData);
        // Clearing the reference ends this entry; the next ParticleData start tag supplies a fresh
        // object.
        mCurrentData = null;
      }
    }
    // unset current element
    mCurrentElement = null;
  }
}

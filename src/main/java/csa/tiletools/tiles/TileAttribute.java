/*
 * Holds one tile attribute as a name, a type and a value, where the value is kept in the field
 * that matches the type. It converts between this form and TileData's three parallel string
 * vectors. getVector parses each stored string through setSVal, and fillTile writes sVal back, so
 * a round trip turns an unparseable integer into "0" and any boolean other than "true" into
 * "false".
 */
package csa.tiletools.tiles;

import java.util.Vector;

//##############################################################################
//
//                            TileAttribute
//
//##############################################################################
/**
 * Transportklasse fuer Tileattribute.<BR/> 
 *  
 */
public class TileAttribute {
	public static final String INT = "Integer";
	public static final String BOOL = "Boolean";
	public static final String STRING = "String";
    public String name = "";
    public String type = "";
    boolean boolValue = false;
    public String stringValue = "";
    public int intValue = 0;

    public String toString() {
        return "(" + type + ")" + name + ":" + sVal();
    }

    /**
     * INT and BOOL select their typed field; any other type string returns stringValue. type must
     * be non-null.
     */
    public String sVal() {
        if (type.equals(INT))
            return "" + intValue;
        else if (type.equals(BOOL))
            return "" + boolValue;
        else
            return stringValue;
    }
    /**
     * A failed integer parse such as "12a" leaves intValue 0; parseBoolean gives true only for
     * "true" in any letter case. Only the field that matches t is written.
     */
    void setSVal(String s, String t) {
    	if (t.equals(INT)) {
            int I = 0;
			try {I = Integer.parseInt(s);}
			catch (Throwable E) {
			}
			intValue = I;
    	} else if (t.equals(BOOL)) {
            boolean b = false;
			try {b = Boolean.parseBoolean(s);				}
			catch (Throwable E) {
			}
			boolValue = b;	
    	} else stringValue = s;
    }

    /**
     * Replaces the record's three vectors with new ones filled in list order, so index i refers to
     * the same attribute in each vector.
     */
    public static void fillTile(Vector<TileAttribute> data, TileData tdata) {
        tdata.mAtrributeName = new Vector<String>();
        tdata.mAttributeType = new Vector<String>();
        tdata.mAttributeValue = new Vector<String>();
        TileAttribute tileAttribute = null;
        for (int i = 0; i < data.size(); i++) {
        	tileAttribute = data.elementAt(i);
            tdata.mAtrributeName.addElement(tileAttribute.name);
            tdata.mAttributeType.addElement(tileAttribute.type);
            tdata.mAttributeValue.addElement(tileAttribute.sVal());
        }
    }

    /**
     * Expects the type and value vectors to be at least as long as the name vector, since all
     * three are read at the same index.
     */
    public static Vector<TileAttribute> getVector(TileData tdata) {
        Vector<TileAttribute> data = new Vector<TileAttribute>();
        TileAttribute d = null;
        for (int i = 0; i < tdata.mAtrributeName.size(); i++) {
            d = new TileAttribute();
            d.name = tdata.mAtrributeName.elementAt(i);
            d.type = tdata.mAttributeType.elementAt(i);
            d.setSVal(tdata.mAttributeValue.elementAt(i), d.type);
            data.add(d);
        }
        return data;
    }

}

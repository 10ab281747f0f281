package csa.tiletools.map;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Plain holder of mouse and offset state passed to MapListener. Coordinates and offsets start at
 * -1.
 */
public class MapEvent
{

	MouseEvent orgMouseEvent=null;
	// Alte Offsets merken
	int oldMapXOffset = -1;
	int oldMapYOffset = -1;

	// Momentane Offsets speichern
	int mapXOffset = -1;
	int mapYOffset = -1;
				
	// Neue Mauskoordinaten speichern
	int mouseX = -1;
	int mouseY = -1;
	// Alte Mauskoordinaten speichern
	int oldMouseX = -1;
	int oldMouseY = -1;
	
	boolean draging=false;
	
	
	// Am nächsten daranliegender Bildpunkt
	Point nearestHotSpot=new Point(0,0);

}
